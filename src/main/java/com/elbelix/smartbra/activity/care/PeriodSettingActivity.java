/*
 * Screen where the user sets cycle length, period duration, days of advance reminder and, when
 * needed, the last period start date. Each value is picked in a blur dialog fragment whose
 * listener writes the choice into a row's TextView and into preferences. onCreate fills the rows
 * from preferences, then asks the server for stored parameters, which overwrite the rows and
 * preselect the pickers; a 501 failure instead marks the parameters as absent and reveals the
 * last-date row. The title's right-hand text runs setPeriodParams, which checks the rows,
 * validates the date, updates an open PeriodActivity and local JSON, and sends the values unless
 * the device is offline.
 */
package com.elbelix.smartbra.activity.care;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;
import com.elbelix.smartbra.dialog.NotifyDaysDialog;
import com.elbelix.smartbra.dialog.PeriodDurationDialog;
import com.elbelix.smartbra.dialog.PeroidDayDialog;
import com.elbelix.smartbra.dialog.PrePeriodDateDialog;
import com.elbelix.smartbra.dialog.blur.dialog.BaseSupportBlurDialogFragment;
import com.elbelix.smartbra.dialog.blur.dialog.PeriodDayFragment;
import com.elbelix.smartbra.dialog.blur.dialog.PeriodDurationFragment;
import com.elbelix.smartbra.dialog.blur.dialog.PeriodNotifyDialogFragment;
import com.elbelix.smartbra.dialog.blur.dialog.PrePeriodDateFragment;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.DateUtils;
import com.elbelix.smartbra.utils.GDebug;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.bean.PeriodParamsInfo;
import com.elbelix.smartbra.vo.bodys.PeriodParamsBodys;
import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The rows are given this activity as their click listener, so BaseTitleActivity must implement
 * View.OnClickListener; row taps arrive in onClick below.
 */
public class PeriodSettingActivity extends BaseTitleActivity{
    public static final String EXTRA_INFO = "extra_info";
    public static final String EXTRA_FIRST_FLAG = "extra_first_flag";
    public final static String TAG = "PeriodSettingActivity";
    private View averagePeriodDuration;
    private TextView averagePeriodDurationDays;
    private View averagePeriod;
    /**
     * Intent extra read into mode in onCreate; a missing extra yields ADD.
     */
    public static final String MODE = "extra_mode";
    public static final int EDIT = 1;
    public static final int ADD = 2;

    private PeriodDurationFragment periodDurationFragment;
    private PeriodDayFragment periodDayFragment;
    private PrePeriodDateFragment prePeriodDateFragment;
    private PeriodNotifyDialogFragment periodNotifyDayFragment;
    private TextView averagePeriodDays;
    private View lastPeriod;
    private TextView lastPeriodDate;
    private View notify;
    private TextView notifyDays;
    private View done;
    private int mode;

    /**
     * True while the server is not known to hold parameters: it starts true, becomes false when
     * the query returns a body, and is set true again on a 501 failure. While true,
     * setPeriodParams validates the picked last date and sends it; while false, it sends null for
     * the date.
     */
    private boolean noPeriodParams = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.text_menstruation_reminder_settings));
        setContentViewWithTop(R.layout.activity_period_setting);

        setRightText(getResources().getString(R.string.btn_complete));
        setRightTextColor(R.color.full_red_color);
        setRightTextEnable(View.VISIBLE);
        // The title bar's right-hand text acts as the submit button for the whole form.
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPeriodParams();
            }
        });

        // Defaults to ADD when the caller passes no MODE extra.
        mode = getIntent().getIntExtra(MODE, ADD);

        periodDayFragment = PeriodDayFragment.newDefaultInstance();
        prePeriodDateFragment = PrePeriodDateFragment.newDefaultInstance();
        periodDurationFragment = PeriodDurationFragment.newDefaultInstance();
        periodNotifyDayFragment = PeriodNotifyDialogFragment.newDefaultInstance();

        // Each picker fragment is created once and reused for every later tap on its row; the
        // server query preselects and setPeriodParams reads these same instances.
        periodDayFragment.initial(this);
        prePeriodDateFragment.initial(this);
        periodDurationFragment.initial(this);
        periodNotifyDayFragment.initial(this);

        // Each listener copies a picked value into its row's TextView and into preferences (see
        // the listener fields at the end).
        periodDayFragment.setPeroidDayListener(peroidDayListener);
        periodNotifyDayFragment.setNotifyDayListener(notifyDayListener);
        prePeriodDateFragment.setPrePeroidDayListener(prePeroidDateListener);
        periodDurationFragment.setPeriodDurationDListener(periodDurationDListener);

        averagePeriodDuration = findViewById(R.id.average_period_duration);
        averagePeriodDurationDays = (TextView) findViewById(R.id.average_period_duration_days);

        averagePeriod = findViewById(R.id.average_period);
        averagePeriodDays = (TextView) findViewById(R.id.average_period_days);

        lastPeriod = findViewById(R.id.last_period);
        lastPeriodDate = (TextView) findViewById(R.id.last_period_date);

        notify = findViewById(R.id.notify);
        notifyDays = (TextView) findViewById(R.id.notify_days);

        done = findViewById(R.id.done);

        averagePeriodDuration.setOnClickListener(this);
        averagePeriod.setOnClickListener(this);
        lastPeriod.setOnClickListener(this);
        notify.setOnClickListener(this);
        done.setOnClickListener(this);

        // Rows start from the values the listeners last saved, so earlier picks show before the
        // server answers.
        averagePeriodDays.setText(PreferUtils.getAveragePeriod(this));
        String peroidNotify = PreferUtils.getPeriodNotify(this);
        // "".endsWith(x) is true only when x is empty, so an empty stored reminder leaves the row
        // blank; otherwise the number is shown between the text_advance and text_days_reminder
        // strings, the same form the notify listener uses.
        notifyDays.setText("".endsWith(peroidNotify) ? "" : getResources().getString(R.string.text_advance) + " " + peroidNotify + " "
                + getResources().getString(R.string.text_days_reminder));
        lastPeriodDate.setText(PreferUtils.getPeriodDate(this));
        averagePeriodDurationDays.setText(PreferUtils.getString(this, "period_duration"));

        // noPeriodParams is still true at this point, so the last-date row always starts hidden;
        // only a 501 answer in getPeriodParams shows it.
        lastPeriod.setVisibility((noPeriodParams) ? View.GONE : View.VISIBLE);
        // Asynchronous: the row texts set above may be replaced when the response arrives.
        getPeriodParams();
    }

    private void getPeriodParams() {
        ApiUtils.queryPeriodParams(uId, new ResponseHandler<PeriodParamsBodys>(this, PeriodParamsBodys.class, false) {
            @Override
            public void onSuccess(PeriodParamsBodys periodParamsBodys) {
                // A response without a body changes nothing: noPeriodParams stays true and the
                // last-date row stays hidden.
                if (periodParamsBodys.bodys != null) {
                    // the server has the parameters: the last date is neither asked for nor sent again
                    noPeriodParams = false;
                    // Server values replace those loaded from preferences above. Each picker index
                    // is the value minus the wheel's first value: 20 for the cycle, 1 for the others.
                    averagePeriodDays.setText("" + periodParamsBodys.bodys.cycle);
                    notifyDays.setText(getResources().getString(R.string.text_advance) +
                            " " + periodParamsBodys.bodys.before + " " + getResources().getString(R.string.text_days_reminder));
                    averagePeriodDurationDays.setText("" + periodParamsBodys.bodys.durationTime);

                    // preselect the pickers with the stored values
                    periodDayFragment.setCurrentItem(periodParamsBodys.bodys.cycle - 20);
                    periodNotifyDayFragment.setCurrentItem(periodParamsBodys.bodys.before - 1);
                    periodDurationFragment.setCurrentItem(periodParamsBodys.bodys.durationTime - 1);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                // Only status 501 counts as no stored parameters; other failures leave the row
                // hidden and the flag as it was.
                if (statusCode == 501) {
                    noPeriodParams = true;
                    lastPeriod.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; the switch then handles this screen's rows.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.done: {

                break;
            }

            case R.id.average_period_duration: {
                // Guarded so a quick second tap does not show a fragment that is already added, on
                // screen or being dismissed.
                if (isFragmentCanBeAdded(periodDurationFragment)) {
                    periodDurationFragment.show(getSupportFragmentManager().beginTransaction(), "period_duration_tag");
                }
                break;
            }
            case R.id.notify: {
                if (isFragmentCanBeAdded(periodNotifyDayFragment)) {
                    periodNotifyDayFragment.show(getSupportFragmentManager().beginTransaction(), "notify_tag");
                }
                break;
            }
            case R.id.last_period: {
                if (isFragmentCanBeAdded(prePeriodDateFragment)) {
                    prePeriodDateFragment.show(getSupportFragmentManager().beginTransaction(), "pre_period_tag");
                }

                break;
            }
            case R.id.average_period: {
                if (isFragmentCanBeAdded(periodDayFragment)) {
                    periodDayFragment.show(getSupportFragmentManager().beginTransaction(), "per_day_tag");
                }

                break;
            }
            default:
                break;
        }
    }

    private boolean isFragmentCanBeAdded(BaseSupportBlurDialogFragment fragment) {
        return !fragment.isAdded() && !fragment.isVisible() && !fragment.isRemoving();
    }

    /**
     * Reads the row texts for the required checks, which run in row order and stop at the first
     * empty row with a toast, but sends the picker values for duration and reminder days.
     */
    private void setPeriodParams() {
        String durationText = averagePeriodDurationDays.getText().toString();
        String averageDays = averagePeriodDays.getText().toString();
        String lastDate = lastPeriodDate.getText().toString();
        String notifyDays = this.notifyDays.getText().toString();

        if (TextUtils.isEmpty(durationText)) {
            toast(getResources().getString(R.string.text_set_days_of_menstruation));
            return;
        }

        if (TextUtils.isEmpty(averageDays)) {
            toast(getResources().getString(R.string.text_set_the_average_menstrual));
            return;
        }

        // An empty last date is rejected only while its row is shown (the server has no parameters).
        if (TextUtils.isEmpty(lastDate) && lastPeriod.getVisibility() == View.VISIBLE) {
            toast(getResources().getString(R.string.text_set_the_last_menstrual));
            return;
        }

        if (TextUtils.isEmpty(notifyDays)) {
            toast(getResources().getString(R.string.text_set_the_number_of_days_to_remind));
            return;
        }

        // A non-numeric cycle text falls back to 30 days instead of aborting the submit.
        int averageDaysValue = 0;
        try {
            averageDaysValue = Integer.parseInt(averageDays);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            averageDaysValue = 30;
        }

        int ya = 0, ma = 0, da = 0;
        // The date is checked only when it will be sent, i.e. while the server has no parameters.
        if (noPeriodParams) {
            try {
                ya = prePeriodDateFragment.getYear();
                ma = prePeriodDateFragment.getMonth();
                da = prePeriodDateFragment.getDay();
                Calendar c = Calendar.getInstance();
                int yb = c.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, hence +1 to match the 1-based month from the date
                // picker.
                int mb = c.get(Calendar.MONTH) + 1;
                int db = c.get(Calendar.DAY_OF_MONTH);

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // Both dates are rebuilt as yyyy-MM-dd strings and parsed, which drops the time of
                // day so the difference counts whole days.
                String sb = yb + "-" + String.format("%02d", mb) + "-" + String.format("%02d", db);
                String sa = ya + "-" + String.format("%02d", ma) + "-" + String.format("%02d", da);

                // Milliseconds divided down to days: a last start 10 days ago gives d = 10, a date
                // in the future gives a negative d.
                Long d = (format.parse(sb).getTime() - format.parse(sa).getTime()) / 1000 / 60 / 60 / 24L;

                GDebug.e(TAG, "d: " + d);
                // Accepted range is 0 to 35 days before today, both ends included.
                if (d < 0) {
                    toast(getResources().getString(R.string.text_last_menstrual_period_not_earlier));
                    return;
                } else {
                    if (d > 35) {
                        toast(getResources().getString(R.string.text_menstrual_period_no_more_than_35));
                        return;
                    }
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            } catch (ParseException e) {
                e.printStackTrace();
                return;
            }
        }

        GDebug.e(TAG, "lastPeriodY: " + ya + " \n lastPeriodM:" + ma + " \n lastPeriodD: " + da);
        // When noPeriodParams is false the date block above is skipped, so ya, ma and da are still
        // 0 here and are passed as they are.
        int lastMonthDays = DateUtils.getDaysWithMonthAndYear(ya, ma);

        // next period start = last start + cycle length, rolled over into the next month/year
        if (ma == 12 && (da + averageDaysValue) > lastMonthDays) {
            ya += 1;
        }
        // Example: a start on the 25th of month 12 in a 31-day month with a 28-day cycle gives
        // time 53 > 31, so the year advances, the month becomes 1 and the day 53 - 31 = 22. A
        // start on the 3rd gives 31, not past the month's end, so the day is 31 of the same month.
        int time = da + averageDaysValue;
        if (time > lastMonthDays) {
            if (ma + 1 > 12) {
                ma = 1;
            } else {
                ma += 1;
            }
        }
        // A single month of rollover is applied: the new day is time minus the start month's
        // length.
        int overflow = time - lastMonthDays;

        if (time > lastMonthDays) {
            da = (overflow == 0) ? 1 : overflow;
        } else {
            da = time;
        }

        String mon = ya + "-" + String.format("%02d", ma);
        String beginTime = ya + "-" + String.format("%02d", ma) + "-" + String.format("%02d", da);
        GDebug.e(TAG, "mon: " + mon + " \n time:" + beginTime + "averageDaysValue: " + averageDaysValue);

        // Pushes the new settings straight into an existing PeriodActivity through its static
        // instance; when there is no instance or adapter, nothing is written to period_info
        // either.
        if (PeriodActivity.instance != null) {
            if (PeriodActivity.instance.pagerAdapter != null) {

                PeriodParamsInfo info = new PeriodParamsInfo();
                // before and durationTime come from the pickers' getters, while the cycle is the
                // row text parsed above.
                info.before = periodNotifyDayFragment.getNotifyDay();
                info.cycle = averageDaysValue;
                info.durationTime = periodDurationFragment.getDuration();

                // Written before the network check, so this local copy changes even when the
                // request below is never sent or fails.
                PreferUtils.saveString(mContext, "period_info", new Gson().toJson(info));

                PeriodActivity.instance.pagerAdapter.setPeriodParamsInfo(info);
            }
        }

        // Offline, the screen reports success and closes without sending, so the values are kept
        // only locally.
        if (!Utils.isNetworkAvailable(mContext)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PeriodSettingActivity.this,getResources().getString(R.string.text_add_success), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            return;
        }

        // The last date is sent only while the server has no parameters; otherwise null goes in
        // its place.
        RequestHandle requestHandle = ApiUtils.setPeriodParams(uId, (noPeriodParams) ? lastDate : null,
                averageDaysValue, periodDurationFragment.getDuration(), periodNotifyDayFragment.getNotifyDay(),
                new ResponseHandler<com.elbelix.smartbra.vo.Callback>(this, com.elbelix.smartbra.vo.Callback.class) {
                    @Override
                    public void onSuccess(com.elbelix.smartbra.vo.Callback callback) {
                        // is_set_period is written only after the server accepts the values.
                        PreferUtils.saveBoolean(mContext, "is_set_period", true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PeriodSettingActivity.this,getResources().getString(R.string.text_add_success), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }

                    // A failed request leaves the screen open with the values still in the rows.
                    @Override
                    public void onFailure(int statusCode) {
                    }
                });

        // The request handle is registered with the application object together with this
        // activity.
        SmartBraApp.getApp().pushNetHandle(requestHandle, this);
    }

    /**
     * Submits a period start and a reminder as two separate requests. Unlike setPeriodParams it
     * takes the cycle from the picker, always requires the last date, allows at most 31 days back,
     * and sends the computed next start rather than the raw settings.
     */
    private void addPeriod() {
        String averageDays = averagePeriodDays.getText().toString();
        String lastDate = lastPeriodDate.getText().toString();
        String notifyDays = this.notifyDays.getText().toString();

        if (TextUtils.isEmpty(averageDays)) {
            toast("请设置平均周期天数");
            return;
        }

        if (TextUtils.isEmpty(lastDate)) {
            toast("请设置上次月经时间");
            return;
        }

        if (TextUtils.isEmpty(notifyDays)) {
            toast("请设置提前提醒天数");
            return;
        }

        // Cycle length comes from the picker here, not from the row text.
        int averageDaysValue = periodDayFragment.getPeriodDays();

        int ya = 0, ma = 0, da = 0;
        try {
            ya = prePeriodDateFragment.getYear();
            ma = prePeriodDateFragment.getMonth();
            da = prePeriodDateFragment.getDay();

            Calendar c = Calendar.getInstance();
            int yb = c.get(Calendar.YEAR);
            int mb = c.get(Calendar.MONTH) + 1;
            int db = c.get(Calendar.DAY_OF_MONTH);

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String sb = yb + "-" + String.format("%02d", mb) + "-" + String.format("%02d", db);
            String sa = ya + "-" + String.format("%02d", ma) + "-" + String.format("%02d", da);

            Long d = (format.parse(sb).getTime() - format.parse(sa).getTime()) / 1000 / 60 / 60 / 24L;

            GDebug.e(TAG, "d: " + d);
            if (d < 0) {
                toast("上次月经时间不能早于当前时间");
                return;
            } else {
                // The limit here is 31 days, not the 35 used by setPeriodParams.
                if (d > 31) {
                    toast("上次月经时间相距当前时间不能超过31天");
                    return;
                }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }

        GDebug.e(TAG, "lastPeriodY: " + ya + " \n lastPeriodM:" + ma + " \n lastPeriodD: " + da);
        int lastMonthDays = DateUtils.getDaysWithMonthAndYear(ya, ma);

        // next period start = last start + cycle length, rolled over into the next month/year
        if (ma == 12 && (da + averageDaysValue) > lastMonthDays) {
            ya += 1;
        }
        int time = da + averageDaysValue;
        if (time > lastMonthDays) {
            if (ma + 1 > 12) {
                ma = 1;
            } else {
                ma += 1;
            }
        }
        int overflow = time - lastMonthDays;

        if (time > lastMonthDays) {
            da = (overflow == 0) ? 1 : overflow;
        } else {
            da = time;
        }

        // mon is the next start's yyyy-MM and beginTime its full yyyy-MM-dd, both sent to
        // addPeriod.
        String mon = ya + "-" + String.format("%02d", ma);
        String beginTime = ya + "-" + String.format("%02d", ma) + "-" + String.format("%02d", da);
        GDebug.e(TAG, "mon: " + mon + " \n time:" + beginTime);

        // Each callback of the first request dismisses this loading indicator; the second request
        // does not touch it.
        showLoading();

        RequestHandle addPeriodHandle = ApiUtils.addPeriod(uId, mon, beginTime, periodNotifyDayFragment.getNotifyDay(),
                new ResponseHandler<com.elbelix.smartbra.vo.Callback>(this, com.elbelix.smartbra.vo.Callback.class) {
            @Override
            public void onSuccess(com.elbelix.smartbra.vo.Callback callback) {
                dismissLoading();
                toast("添加成功");
                PreferUtils.saveBoolean(mContext, "is_set_period", true);
                // The screen closes 1000 ms after the success toast is shown.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }

            @Override
            public void onFailure(int statusCode) {
                dismissLoading();
            }
        });

        // The computed next start is reused as MM-dd, without a year, for the reminder request,
        // which is sent at once without waiting for addPeriod's result; its callbacks do nothing.
        String birthDay = String.format("%02d", ma) + "-" + String.format("%02d", da);
        RequestHandle addNotifyHandle = ApiUtils.addBirthdayNotify(uId, 2, periodNotifyDayFragment.getNotifyDay(), birthDay, -1,
                new ResponseHandler<com.elbelix.smartbra.vo.Callback>(this, com.elbelix.smartbra.vo.Callback.class) {
            @Override
            public void onSuccess(com.elbelix.smartbra.vo.Callback callback) {

            }

            @Override
            public void onFailure(int statusCode) {

            }
        });

        // Both handles are registered under this class with the app's network handle manager.
        getApp().getNetHandleManager().push(addPeriodHandle, getClass());
        getApp().getNetHandleManager().push(addNotifyHandle, getClass());
    }

    /**
     * Stored under period_duration, the same key onCreate reads to refill the row.
     */
    private PeriodDurationDialog.PeriodDurationDListener periodDurationDListener = new PeriodDurationDialog.PeriodDurationDListener() {
        @Override
        public void onCheck(String days) {
            averagePeriodDurationDays.setText(days);
            PreferUtils.saveString(mContext, "period_duration", days);
        }
    };

    /**
     * Saved with savePeriodDate, matching getPeriodDate in onCreate; the text set here is what
     * setPeriodParams sends as lastDate.
     */
    private PrePeriodDateDialog.PrePeroidDateListener prePeroidDateListener = new PrePeriodDateDialog.PrePeroidDateListener() {
        @Override
        public void onCheck(String date) {
            GDebug.e(TAG, "averagePeriodDays: " + date);
            lastPeriodDate.setText(date);
            PreferUtils.savePeriodDate(mContext, date);
        }
    };
    /**
     * The row shows the raw days, which setPeriodParams parses as the cycle length.
     */
    private PeroidDayDialog.PeroidDayListener peroidDayListener = new PeroidDayDialog.PeroidDayListener() {
        @Override
        public void onCheck(String days) {
            GDebug.e(TAG, "averageDays: " + days);
            averagePeriodDays.setText(days);
            PreferUtils.saveAveragePeriod(mContext, days);
        }
    };
    /**
     * Preferences keep the bare number while the row shows the wrapped text, matching how onCreate
     * rebuilds the row from getPeriodNotify.
     */
    private NotifyDaysDialog.NotifyDayListener notifyDayListener = new NotifyDaysDialog.NotifyDayListener() {
        @Override
        public void onCheck(String days) {
            GDebug.e(TAG, "averagePeriodDays: " + days);
            notifyDays.setText(getResources().getString(R.string.text_advance) +
                    " " + days + " " + getResources().getString(R.string.text_days_reminder));
            PreferUtils.savePeroidNotify(PeriodSettingActivity.this.mContext, days);
        }
    };
}
