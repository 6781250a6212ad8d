/*
 * Runs delayed server checks that light a "new" indicator through the abstract onNewRed hook. When
 * PreferUtils.getGender returns 2, onCreate waits 1.5 s and then starts two requests: a reminder
 * list and a period-record list. Each response handler compares its dates against today and calls
 * onNewRed once for every entry that falls in its warning window, so a subclass may get several
 * calls from one check. Request handles go to the app-wide network handle manager, and the delayed
 * start uses the handler from BaseDialogActivity, so onDestroy there drops it if the activity
 * closes first.
 */
package com.elbelix.smartbra.activity.base;

import android.os.Bundle;

import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.DateUtils;
import com.elbelix.smartbra.utils.GDebug;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.bean.PeriodInfo;
import com.elbelix.smartbra.vo.bean.PeriodRecordInfo;
import com.elbelix.smartbra.vo.bean.RemindInfo;
import com.elbelix.smartbra.vo.period.DateInfo;
import com.elbelix.smartbra.vo.result.PeriodRecordResult;
import com.elbelix.smartbra.vo.result.PeriodResult;
import com.elbelix.smartbra.vo.result.RemindResult;
import com.loopj.android.http.RequestHandle;

import java.util.Calendar;

public abstract class BaseCheckNotifyActivity extends BaseDFUActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The 1500 ms delay runs on the shared handler, so if the activity is destroyed before it
        // fires, BaseDialogActivity.onDestroy removes it and neither request is sent.
        if (PreferUtils.getGender(mContext)==2){
            postDelayed(new Runnable() {
                @Override public void run() {
                    queryNotifyList();
                    queryPeriodRecord();
                }
            }, 1500);
        }

    }

    /**
     * Called from the network callbacks, possibly several times per response (once per matching
     * entry), so implementations should tolerate repeated calls.
     */
    public abstract void onNewRed();

    /*
    * 月经日程提醒(生理期)
    * */
    private void queryPeriodRecord(){
        RequestHandle periodHandle =  ApiUtils.queryPeriodRedcord(uId,new ResponseHandler<PeriodRecordResult>(this,PeriodRecordResult.class) {
            @Override
            public void onFailure(int statusCode) {

            }

            @Override
            public void onSuccess(PeriodRecordResult info) {
                // A null body means no record to check and nothing happens; a non-null body with a
                // null mensesRecord list would fail in the loop below.
                if (info.bodys != null){
                    DateInfo currentDayTime = new DateInfo();
                    currentDayTime.setYear(Calendar.getInstance().get(Calendar.YEAR));
                    // Calendar.MONTH is zero-based, so one is added to match the 1-based month
                    // that DateInfo values parsed from the server are compared against.
                    currentDayTime.setMonth(Calendar.getInstance().get(Calendar.MONTH)+1);
                    currentDayTime.setDay(Calendar.getInstance().get(Calendar.DATE));
                    for(PeriodRecordInfo periodRecordInfo : info.bodys.mensesRecord){
                        DateInfo dateInfo = Utils.getDateInfo(periodRecordInfo.mensesStime);
                        // Records whose start time Utils.getDateInfo cannot turn into a date are
                        // skipped silently.
                        if (dateInfo!= null){
                            int days = DateUtils.getDaysBetweenDate2(dateInfo,currentDayTime);
                            // Fires when the day count between the record's start and today is at
                            // most the record's "before" allowance, e.g. before = 3 and a computed
                            // gap of 2 days triggers onNewRed; the loop does not break, so each
                            // qualifying record triggers it again.
                            if (days<=periodRecordInfo.before){
                                onNewRed();
                            }
                        }
                    }
                }
            }
        });


        // Registered with the app together with this activity so the request can be tracked
        // against its owner.
        SmartBraApp.getApp().pushNetHandle(periodHandle,this);
    }

    /*
    *女性生理期，下次生理期提示
    * */
    private void getPeriods(){


        RequestHandle periodHandle = ApiUtils.queryPeriods(uId, new ResponseHandler<PeriodResult>(mContext,PeriodResult.class){

            @Override public void onFailure(int statusCode) {

            }

            @Override public void onSuccess(PeriodResult periodResult) {
                if (periodResult.bodys.menses == null) return;
                int monthOfCur;
                int curDate;
                int date;

                Calendar calendar = Calendar.getInstance();
                Calendar cal;
                for (PeriodInfo periodInfo : periodResult.bodys.menses) {
                    cal = Utils.getMonthAndDay(periodInfo.time);
                    monthOfCur = calendar.get(Calendar.MONTH) + 1;
                    int monthOfRemind = cal.get(Calendar.MONTH) + 1;
                    if (monthOfCur == monthOfRemind){


                        curDate = calendar.get(Calendar.DATE);
                        date = cal.get(Calendar.DATE);
                        if (curDate + periodInfo.before >= date && curDate <= date){
                            GDebug.e("BaseTitleActivity","show period red circle!!!!");
                            GDebug.e("BaseTitleActivity","m: "+(cal.get(Calendar.MONTH) + 1) +"d: "+cal.get(Calendar.DATE) + " before: "+periodInfo.before );
                            onNewRed();
                            break;
                        }

                    }
                }
            }
        });
        SmartBraApp.getApp().getNetHandleManager().push(periodHandle, getClass());

    }



    /**
     * 提醒功能
     */
    private void queryNotifyList() {
        RequestHandle notifyHandle = ApiUtils.queryBirthdayList(uId, new ResponseHandler<RemindResult>(mContext, RemindResult.class) {

            @Override
            public void onFailure(int statusCode) {

            }

            @Override
            public void onSuccess(RemindResult remindResult) {
                if (remindResult.bodys.reminds == null) return;
                int monthOfCur;
                int curDate;
                int date;

                Calendar calendar = Calendar.getInstance();
                for (RemindInfo remindInfo : remindResult.bodys.reminds) {
                    // md[0] is the reminder's month (1-based) and md[1] its day, as used by the
                    // comparisons below.
                    int[] md = Utils.getMD(remindInfo.time);
                    monthOfCur = calendar.get(Calendar.MONTH) + 1;
                    // Only reminders in the current calendar month are considered; a reminder on
                    // the 1st of next month is not matched even when today is the last day of this
                    // month.
                    if (monthOfCur == md[0]) {



                        curDate = calendar.get(Calendar.DATE);
                        date = md[1];
                        // Window is today <= reminder day <= today + before; with today = 10 and
                        // before = 3, a reminder on the 12th matches (13 >= 12 and 10 <= 12) while
                        // one on the 14th does not.
                        if (curDate + remindInfo.before >= date && curDate <= date) {
                            GDebug.e("BaseTitleActivity","show birthday notify red circle!!!");
                            GDebug.e("BaseTitleActivity","m: "+ md[0]+"d: "+md[1] + " before: "+remindInfo.before);
                            onNewRed();
                        }
                    }
                }
            }
        });

        // Tracked under the activity's class rather than the instance, unlike queryPeriodRecord.
        SmartBraApp.getApp().getNetHandleManager().push(notifyHandle, getClass());
    }

}
