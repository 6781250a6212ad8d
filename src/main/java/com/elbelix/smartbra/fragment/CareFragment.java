/*
 * Runs the care screen. It places up to six related accounts around a CareMenuLayout, with the
 * newest relation in the center, and shows red dots when a period or birthday reminder is due
 * soon. onViewCreated wires the click and long-click listeners and starts the period-record and
 * birthday queries. onResume and onAcceptLove reload the relations through getConnectAccount,
 * which stores the list in accountInfos and fills the slots. The click and long-click handlers
 * read that same list from its end. Each request is registered with the application's network
 * handle manager, except onNewCenter, which goes through the base fragment's pushHandle.
 */
package com.elbelix.smartbra.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.base.BaseTintActivity;
import com.elbelix.smartbra.activity.care.BirthdayNotifyActivity;
import com.elbelix.smartbra.activity.care.PeriodActivity;
import com.elbelix.smartbra.activity.setting.ConnectAccountActivity2;
import com.elbelix.smartbra.dialog.ConfirmDialog;
import com.elbelix.smartbra.fragment.base.BaseLoveMsgFragment;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.DateUtils;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.ImageUtils;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bean.ConnectAccountInfo;
import com.elbelix.smartbra.vo.bean.PeriodInfo;
import com.elbelix.smartbra.vo.bean.PeriodRecordInfo;
import com.elbelix.smartbra.vo.bean.RemindInfo;
import com.elbelix.smartbra.vo.period.DateInfo;
import com.elbelix.smartbra.vo.result.ConnectAccountResult;
import com.elbelix.smartbra.vo.result.PeriodRecordResult;
import com.elbelix.smartbra.vo.result.PeriodResult;
import com.elbelix.smartbra.vo.result.RemindResult;
import com.elbelix.smartbra.widget.care.CareMenuLayout;
import com.elbelix.smartbra.widget.pnimate.AnimateCreator;
import com.elbelix.smartbra.widget.pnimate.LoveAnimView;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.Calendar;

public class CareFragment extends BaseLoveMsgFragment implements View.OnClickListener, View.OnLongClickListener, CareMenuLayout.OnMenuListener {

    /**
     * Bound to the root layout with LoveAnimView, so each startAnim call plays that animation
     * inside the care root from the tapped view.
     */
    private AnimateCreator creator;

    /**
     * Red-dot indicators for the period and birthday entries. This class only ever makes them
     * visible; it never hides them again.
     */
    private View periodRed, notifyRed;

    private RelativeLayout root;

    private CareMenuLayout careMenuLayout;

    private ImageView centerImg, careOne, careTwo, careThree, careFour, careFive;
    /**
     * Relations from the last successful getConnectAccount, with the newest last. It is null until
     * that request succeeds, and it may stay null or empty when the server returns none. Slot
     * lookups index it from the end.
     */
    private ArrayList<ConnectAccountInfo> accountInfos;

    /**
     * Created in onViewCreated, and all its pending callbacks are cleared in onDestroy.
     */
    private Handler mHandler;

    /**
     * Saves a picked image path under a per-slot preference key and shows it in the matching view,
     * with a default head image for the placeholder. Positions 0, 2, 3 and 4 map to care_one,
     * care_two, care_three and the center view. Any other position, or an empty or null path, does
     * nothing.
     */
    public void setCareImg(String imgPath, int position) {
        if (TextUtils.isEmpty(imgPath)) {
        } else if (position == 2) {
            PreferUtils.saveString(mContext, "care_img2", imgPath);
            ImageUtils.displayLocalImg(careTwo, R.mipmap.head_03, imgPath);
        } else if (position == 3) {
            PreferUtils.saveString(mContext, "care_img3", imgPath);
            ImageUtils.displayLocalImg(careThree, R.mipmap.head_04, imgPath);
        } else if (position == 4) {
            PreferUtils.saveString(mContext, "care_center", imgPath);
            ImageUtils.displayLocalImg(centerImg, R.mipmap.head_01, imgPath);
        } else if (position == 0) {
            PreferUtils.saveString(mContext, "care_img1", imgPath);
            ImageUtils.displayLocalImg(careOne, R.mipmap.head_02, imgPath);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so the fragment manager attaches it to the
        // container later.
        return inflater.inflate(R.layout.fragment_care, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The views must be looked up before the queries below start, because their callbacks
        // change periodRed and notifyRed.
        super.onViewCreated(view, savedInstanceState);
        root = (RelativeLayout) view.findViewById(R.id.care_root);
        // The animation creator needs the root layout, so it can only be built once the view
        // exists.
        creator = new AnimateCreator(root, LoveAnimView.class);
        periodRed = view.findViewById(R.id.period_red_circle);
        notifyRed = view.findViewById(R.id.notify_red_circle);
        view.findViewById(R.id.birthday_notify).setOnClickListener(this);
        view.findViewById(R.id.period).setOnClickListener(this);
        view.findViewById(R.id.menu_period).setOnClickListener(this);
        view.findViewById(R.id.menu_birthday_notify).setOnClickListener(this);
        careMenuLayout = (CareMenuLayout) view.findViewById(R.id.care_menu);
        careMenuLayout.setOnMenuListener(this);
        centerImg = (ImageView) view.findViewById(R.id.care_center_menu);
        careOne = (ImageView) view.findViewById(R.id.care_one);
        careTwo = (ImageView) view.findViewById(R.id.care_two);
        careThree = (ImageView) view.findViewById(R.id.care_three);
        careFour = (ImageView) view.findViewById(R.id.care_four);
        careFive = (ImageView) view.findViewById(R.id.care_five);
        // The six slot views get both listeners. A long press returns true in onLongClick, so it
        // never also fires onClick.
        centerImg.setOnLongClickListener(this);
        careOne.setOnLongClickListener(this);
        careTwo.setOnLongClickListener(this);
        careThree.setOnLongClickListener(this);
        careFour.setOnLongClickListener(this);
        careFive.setOnLongClickListener(this);
        centerImg.setOnClickListener(this);
        careOne.setOnClickListener(this);
        careTwo.setOnClickListener(this);
        careThree.setOnClickListener(this);
        careFour.setOnClickListener(this);
        careFive.setOnClickListener(this);

        mHandler = new Handler();

        // Both reminder queries run once per view creation. The relations are loaded in onResume
        // instead, so they refresh every time the screen returns.
        queryPeriodRecord();
        queryNotifyList();
    }

    /**
     * Fetches the user's period records and shows the period red dot when any record starts within
     * its own lead time.
     */
    private void queryPeriodRecord() {
        RequestHandle requestHandle = ApiUtils.queryPeriodRedcord(PreferUtils.getUid(mContext), new ResponseHandler<PeriodRecordResult>(mContext, PeriodRecordResult.class) {
            @Override
            public void onFailure(int errorCode) {

            }

            @Override
            public void onSuccess(PeriodRecordResult periodRecordResult) {
                // Neither a missing body nor a missing record list is treated as an error. The dot
                // is simply left alone.
                if (periodRecordResult.bodys != null && periodRecordResult.bodys.mensesRecord != null) {
                    DateInfo todayInfo = new DateInfo();
                    todayInfo.setYear(Calendar.getInstance().get(Calendar.YEAR));
                    // Calendar.MONTH is zero-based, so one is added to match the one-based months
                    // that DateInfo holds.
                    todayInfo.setMonth(Calendar.getInstance().get(Calendar.MONTH) + 1);
                    todayInfo.setDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                    for (PeriodRecordInfo info : periodRecordResult.bodys.mensesRecord) {
                        DateInfo dateInfo = Utils.getDateInfo(info.mensesStime);
                        if (dateInfo != null) {
                            // The day count between the record's start date and today is compared
                            // with the record's "before" value. For example, a start date that
                            // gives 2 days with before = 3 shows the dot. Records whose date
                            // cannot be parsed are skipped.
                            int days = DateUtils.getDaysBetweenDate2(dateInfo, todayInfo);
                            if (days <= info.before) {
                                periodRed.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
        // Registered with the application so the request is tied to this context.
        SmartBraApp.getApp().pushNetHandle(requestHandle,mContext);
    }

    /**
     * An older way to decide the period dot from the period list. It matches on month and day only
     * and stops at the first match.
     */
    private void getPeriods() {
        RequestHandle requestHandle = ApiUtils.queryPeriods(PreferUtils.getUid(mContext), new ResponseHandler<PeriodResult>(mContext, PeriodResult.class) {
            @Override
            public void onFailure(int errorCode) {

            }

            @Override
            public void onSuccess(PeriodResult periodResult) {
                // Only a null list returns early. bodys itself is dereferenced without a check.
                if (periodResult.bodys.menses == null) {
                    return;
                }
                Calendar currentCalendar = Calendar.getInstance();
                for (PeriodInfo p : periodResult.bodys.menses) {
                    Calendar calendar = Utils.getMonthAndDay(p.time);
                    // Both sides add one to the month, so this is a plain same-month test. The day
                    // test keeps today ≤ target ≤ today + before. With today the 10th and before =
                    // 3, a target of the 12th shows the dot and the 14th does not. The window
                    // never crosses a month end, so today the 30th with a target of the 2nd of
                    // next month does not match.
                    if (currentCalendar.get(Calendar.MONTH) + 1 == calendar.get(Calendar.MONTH) + 1
                            && currentCalendar.get(Calendar.DAY_OF_MONTH) + p.before >= calendar.get(Calendar.DAY_OF_MONTH)
                            && currentCalendar.get(Calendar.DAY_OF_MONTH) <= calendar.get(Calendar.DAY_OF_MONTH)
                            ) {
                        DebugLog.e("show period red circle!!!!");
                        DebugLog.e("m: " + (calendar.get(Calendar.MONTH) + 1) + "d: " + calendar.get(Calendar.DAY_OF_MONTH) + " before: " + p.before);
                        periodRed.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        });
        // The request is keyed by the hosting activity's class, so mContext must be a
        // BaseTintActivity or this cast throws.
        SmartBraApp.getApp().getNetHandleManager().push(requestHandle, ((BaseTintActivity) mContext).getClass());
    }


    /**
     * Fetches the birthday reminders and shows the notify red dot when any reminder falls within
     * its lead days.
     */
    private void queryNotifyList() {
        RequestHandle requestHandle = ApiUtils.queryBirthdayList(PreferUtils.getUid(mContext), new ResponseHandler<RemindResult>(mContext, RemindResult.class) {
            @Override
            public void onFailure(int errorCode) {

            }

            @Override
            public void onSuccess(RemindResult remindResult) {
                if (remindResult.bodys.reminds == null) {
                    return;
                }
                for (RemindInfo r : remindResult.bodys.reminds) {
                    // Utils.getMD's result is read as a month in [0] and a day in [1], compared
                    // against today's one-based month.
                    int[] mds = Utils.getMD(r.time);
                    Calendar currentCalendar = Calendar.getInstance();
                    // This uses the same window as the period check: same month, and a day from
                    // today through today + before. There is no break, so every matching reminder
                    // logs and sets the dot again.
                    if (currentCalendar.get(Calendar.MONTH) + 1 == mds[0]
                            && currentCalendar.get(Calendar.DAY_OF_MONTH) + r.before >= mds[1]
                            && currentCalendar.get(Calendar.DAY_OF_MONTH) <= mds[1]
                            ) {
                        DebugLog.e("show birthday notify red circle!!!");
                        DebugLog.e("m: " + mds[0] + "d: " + mds[1] + " before: " + r.before);
                        notifyRed.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        SmartBraApp.getApp().getNetHandleManager().push(requestHandle, ((BaseTintActivity) mContext).getClass());
    }

    @Override
    public void onAcceptLove() {
        // Accepting a love message reloads the relations so the slots reflect any new link.
        getConnectAccount();
    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        if (id == R.id.care_center_menu) {
            DebugLog.e("long click care_center_menu");
            if (accountInfos == null || accountInfos.size() == 0) {
                if (accountInfos == null || accountInfos.size() == 0) {
                    startActivity(new Intent(mContext, ConnectAccountActivity2.class));
                    return true;
                }
            }
            // The center relation is the newest, so it is read from the last index of
            // accountInfos.
            final int relateId = accountInfos.get(accountInfos.size() - 1).uId;
            final ConfirmDialog dialog = new ConfirmDialog(mContext);
            dialog.setMessage("确定要取消关爱吗？");
            dialog.setListner(new ConfirmDialog.OnConfirmListner() {
                @Override
                public void confirm() {
                    // The relation was taken when the dialog opened, so a refresh before the
                    // confirm cannot make it point to another relation.
                    delRelate(relateId);
                }

                @Override
                public void cancel() {

                }
            });
            dialog.show();
        } else if (id == R.id.care_one) {
            DebugLog.e("long click left");
            if (accountInfos == null || accountInfos.size() < 2) {
                if (accountInfos == null || accountInfos.size() < 2) {
                    startActivity(new Intent(mContext, ConnectAccountActivity2.class));
                    return true;
                }
            }
            // care_one holds the second-newest relation. With [A, B, C], that is index 1, which is
            // B.
            final int relateId = accountInfos.get(accountInfos.size() - 2).uId;
            final ConfirmDialog dialog = new ConfirmDialog(mContext);
            dialog.setMessage("确定要取消关爱吗？");
            dialog.setListner(new ConfirmDialog.OnConfirmListner() {
                @Override
                public void confirm() {
                    delRelate(relateId);
                }

                @Override
                public void cancel() {

                }
            });
            dialog.show();
        } else if (id == R.id.care_two) {
            DebugLog.e("long click double_action");
            if (accountInfos == null || accountInfos.size() < 3) {
                if (accountInfos == null || accountInfos.size() < 3) {
                    startActivity(new Intent(mContext, ConnectAccountActivity2.class));
                    return true;
                }
            }
            // care_two takes the third from the end, which exists only when there are at least
            // three relations.
            final int relateId = accountInfos.get(accountInfos.size() - 3).uId;
            final ConfirmDialog dialog = new ConfirmDialog(mContext);
            dialog.setMessage("确定要取消关爱吗？");
            dialog.setListner(new ConfirmDialog.OnConfirmListner() {
                @Override
                public void confirm() {
                    delRelate(relateId);
                }

                @Override
                public void cancel() {

                }
            });
            dialog.show();
        } else if (id == R.id.care_three) {
            DebugLog.e("long click right");
            if (accountInfos == null || accountInfos.size() < 4) {
                if (accountInfos == null || accountInfos.size() < 4) {
                    startActivity(new Intent(mContext, ConnectAccountActivity2.class));
                    return true;
                }
            }
            // care_three maps to size − 4, matching what getConnectAccount passed to setThree.
            final int relateId = accountInfos.get(accountInfos.size() - 4).uId;
            final ConfirmDialog dialog = new ConfirmDialog(mContext);
            dialog.setMessage("确定要取消关爱吗？");
            dialog.setListner(new ConfirmDialog.OnConfirmListner() {
                @Override
                public void confirm() {
                    delRelate(relateId);
                }

                @Override
                public void cancel() {

                }
            });
            dialog.show();
        } else if (id == R.id.care_four) {
            DebugLog.e("long click right");
            if (accountInfos == null || accountInfos.size() < 5) {
                if (accountInfos == null || accountInfos.size() < 5) {
                    startActivity(new Intent(mContext, ConnectAccountActivity2.class));
                    return true;
                }
            }
            // care_four maps to size − 5, matching what getConnectAccount passed to setFour.
            final int relateId = accountInfos.get(accountInfos.size() - 5).uId;
            final ConfirmDialog dialog = new ConfirmDialog(mContext);
            dialog.setMessage("确定要取消关爱吗？");
            dialog.setListner(new ConfirmDialog.OnConfirmListner() {
                @Override
                public void confirm() {
                    delRelate(relateId);
                }

                @Override
                public void cancel() {

                }
            });
            dialog.show();
        } else if (id == R.id.care_five) {
            DebugLog.e("long click right");
            if (accountInfos == null || accountInfos.size() < 6) {
                if (accountInfos == null || accountInfos.size() < 6) {
                    startActivity(new Intent(mContext, ConnectAccountActivity2.class));
                    return true;
                }
            }
            // care_five maps to size − 6, the oldest slot, matching setFive.
            final int relateId = accountInfos.get(accountInfos.size() - 6).uId;
            final ConfirmDialog dialog = new ConfirmDialog(mContext);
            dialog.setMessage("确定要取消关爱吗？");
            dialog.setListner(new ConfirmDialog.OnConfirmListner() {
                @Override
                public void confirm() {
                    delRelate(relateId);
                }

                @Override
                public void cancel() {

                }
            });
            dialog.show();
        }


        // Returning true consumes every long press, including ones on views with no branch here.
        return true;
    }

    /**
     * Plays the menu's playRate(360) effect. The null check covers calls made before onViewCreated
     * has assigned careMenuLayout.
     */
    public void playRotate() {
        if (careMenuLayout != null) {
            careMenuLayout.playRate(360);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up relations added in ConnectAccountActivity2 or removed
        // elsewhere.
        getConnectAccount();
        careMenuLayout.playRate(360);
    }

    @Override
    public void onDestroy() {
        // A null token clears every callback and message queued on this handler.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Loads the relation list, keeps it in accountInfos, and broadcasts the newest account's
     * phone. It then assigns each slot its relation counted from the list's end, clearing any slot
     * the list is too short for. The loading indicator is dismissed on both success and failure.
     */
    private void getConnectAccount() {
        RequestHandle requestHandle = ApiUtils.queryConnect(PreferUtils.getUid(mContext), new ResponseHandler<ConnectAccountResult>(mContext, ConnectAccountResult.class) {
            @Override
            public void onFailure(int errorCode) {
                dismissLoading();
            }

            @Override
            public void onSuccess(ConnectAccountResult connectAccountResult) {
                dismissLoading();
                if (connectAccountResult.bodys != null) {
                    // The list is stored before the empty check, so an empty or null result makes
                    // every tap lead to the account-linking screen.
                    accountInfos = connectAccountResult.bodys.relates;
                    if (connectAccountResult.bodys.relates == null
                            || connectAccountResult.bodys.relates.size() == 0) {
                        // With no relations, the menu images are reset. The broadcast then goes
                        // out without the latest-account extra, so receivers can tell that no
                        // account is linked.
                        careMenuLayout.flushImg();
                        mContext.sendBroadcast(new Intent("com.smrtbr.broadcast.ACTION_MESSAGE_RALETIVE"));
                        return;
                    } else {
                        // The newest relation is the last element. Its phone is sent as the
                        // latest-account extra.
                        int index = connectAccountResult.bodys.relates.size() - 1;
                        ConnectAccountInfo info = connectAccountResult.bodys.relates.get(index);
                        DebugLog.e("最近关联的账号：" + info.phone);
                        Intent broadCast = new Intent("com.smrtbr.broadcast.ACTION_MESSAGE_RALETIVE");
                        broadCast.putExtra("com.smrtbr.action.extra.KEY_LATEST_ACCOUNT", info.phone);
                        mContext.sendBroadcast(broadCast);
                    }

                    // The latest relation goes to the center, older ones fill the surrounding slots
                    if (connectAccountResult.bodys.relates.size() >= 6) {
                        // The slots are filled from oldest to newest. Six or more relations fill
                        // care_five with index size − 6. With four relations, setFive and setFour
                        // get null, and setThree through setCenter get indices 0 through 3.
                        int index = connectAccountResult.bodys.relates.size() - 6;
                        ConnectAccountInfo info = connectAccountResult.bodys.relates.get(index);
                        careMenuLayout.setFive(info);
                    } else {
                        careMenuLayout.setFive(null);
                    }

                    if (connectAccountResult.bodys.relates.size() >= 5) {
                        int index = connectAccountResult.bodys.relates.size() - 5;
                        ConnectAccountInfo info = connectAccountResult.bodys.relates.get(index);
                        careMenuLayout.setFour(info);
                    } else {
                        careMenuLayout.setFour(null);
                    }

                    if (connectAccountResult.bodys.relates.size() >= 4) {
                        int index = connectAccountResult.bodys.relates.size() - 4;
                        ConnectAccountInfo info = connectAccountResult.bodys.relates.get(index);
                        careMenuLayout.setThree(info);
                    } else {
                        careMenuLayout.setThree(null);
                    }

                    if (connectAccountResult.bodys.relates.size() >= 3) {
                        int index = connectAccountResult.bodys.relates.size() - 3;
                        ConnectAccountInfo info = connectAccountResult.bodys.relates.get(index);
                        careMenuLayout.setTwo(info);
                    } else {
                        careMenuLayout.setTwo(null);
                    }
                    if (connectAccountResult.bodys.relates.size() >= 2) {
                        int index = connectAccountResult.bodys.relates.size() - 2;
                        ConnectAccountInfo info = connectAccountResult.bodys.relates.get(index);
                        careMenuLayout.setOne(info);
                    } else {
                        careMenuLayout.setOne(null);
                    }

                    if (connectAccountResult.bodys.relates.size() >= 1) {
                        // The newest relation goes to the center. This branch is always taken
                        // here, because an empty list has already returned above.
                        int index = connectAccountResult.bodys.relates.size() - 1;
                        ConnectAccountInfo info = connectAccountResult.bodys.relates.get(index);
                        careMenuLayout.setCenter(info);
                    } else {
                        careMenuLayout.setCenter(null);
                    }
                } else {
                    // When the response has no body, the images are reset but accountInfos keeps
                    // its previous value.
                    careMenuLayout.flushImg();
                }
            }
        });
        SmartBraApp.getApp().getNetHandleManager().push(requestHandle, ((BaseTintActivity) mContext).getClass());
    }

    /**
     * Asks the server to remove the given relation for the current user. On success it reloads the
     * relations so the slots and accountInfos drop it. A failure leaves the screen unchanged.
     */
    private void delRelate(final int receiveRelateId) {
        RequestHandle requestHandle = ApiUtils.delRelate(PreferUtils.getUid(mContext), receiveRelateId, new ResponseHandler<Callback>(mContext, Callback.class) {
            @Override
            public void onFailure(int errorCode) {
            }

            @Override
            public void onSuccess(Callback callback) {
                getConnectAccount();
            }
        });
        SmartBraApp.getApp().getNetHandleManager().push(requestHandle, ((BaseTintActivity) mContext).getClass());
    }

    @Override
    public void onNewCenter(ConnectAccountInfo info) {
        if (info == null) {
            return;
        }
        pushHandle(ApiUtils.moveCareToCenter(PreferUtils.getUid(mContext), info.uId, new ResponseHandler<Callback>(mContext, Callback.class, false) {
            @Override
            public void onFailure(int errorCode) {
            }

            @Override
            public void onSuccess(Callback callback) {
            }
        }));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.care_center_menu) {
            if (accountInfos == null || accountInfos.size() == 0) {
                startActivity(new Intent(mContext, ConnectAccountActivity2.class));
                return;
            }
            creator.startAnim(v);
        } else if (id == R.id.care_one) {
            if (accountInfos == null || accountInfos.size() < 2) {
                startActivity(new Intent(mContext, ConnectAccountActivity2.class));
                return;
            }
            creator.startAnim(v);
        } else if (id == R.id.care_two) {
            if (accountInfos == null || accountInfos.size() < 3) {
                startActivity(new Intent(mContext, ConnectAccountActivity2.class));
                return;
            }
            creator.startAnim(v);
        } else if (id == R.id.care_three) {
            if (accountInfos == null || accountInfos.size() < 4) {
                startActivity(new Intent(mContext, ConnectAccountActivity2.class));
                return;
            }
            creator.startAnim(v);
        } else if (id == R.id.care_four) {
            if (accountInfos == null || accountInfos.size() < 5) {
                startActivity(new Intent(mContext, ConnectAccountActivity2.class));
                return;
            }
            creator.startAnim(v);
        } else if (id == R.id.care_five) {
            if (accountInfos == null || accountInfos.size() < 6) {
                startActivity(new Intent(mContext, ConnectAccountActivity2.class));
                return;
            }
            creator.startAnim(v);
        } else if (id == R.id.menu_period || id == R.id.period) {
            // Both the menu entry and the standalone button lead to PeriodActivity.
            startActivity(new Intent(getContext(), PeriodActivity.class));
        } else if (id == R.id.menu_birthday_notify || id == R.id.birthday_notify) {
            // Both birthday entries open BirthdayNotifyActivity.
            startActivity(new Intent(getContext(), BirthdayNotifyActivity.class));
        }
    }
}
