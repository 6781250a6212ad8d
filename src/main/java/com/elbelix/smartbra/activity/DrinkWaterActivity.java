/*
 * Computes and records how much water the user drinks in a day. The suggested amount comes from
 * the chest water reading passed in the intent, looked up in the app config ranges. The progress
 * ring is capped at the configured daily total. On start, the last record is fetched from the
 * server to fill the drunk and remaining amounts and to animate the ring. Confirming the
 * suggestion uploads a new cumulative total, while the drunk-button dialog uploads a total the
 * user enters; each success updates the labels and replays the ring animation.
 */
package com.elbelix.smartbra.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;
import com.elbelix.smartbra.dialog.DrinkedWaterDialog;
import com.elbelix.smartbra.dialog.PromptConfirmDialog;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bean.DrinkWtater;
import com.elbelix.smartbra.vo.bodys.LastDrinkWaterBody;
import com.elbelix.smartbra.widget.MaskProgress;
import com.loopj.android.http.RequestHandle;

import java.util.Locale;

public class DrinkWaterActivity extends BaseTitleActivity {

    private Resources res;

    private Button btn_drinked;
    private Button btn_drink_water;
    private TextView tv_need_water;
    private MaskProgress maskProgress;
    private TextView tv_need_water_today;

    /**
     * Daily total from the app config. It is the ring's maximum and the cap checked before a
     * confirmed drink is uploaded.
     */
    private float mTotalWater;
    /**
     * Suggested amount in ml for the current reading, from getNeedDrinkWaterAtPresent.
     */
    private float mNeedDrink = 0;
    /**
     * Cumulative amount drunk today, as last fetched from the server or uploaded. Confirmed drinks
     * add to it.
     */
    private float mDrinked = 0;
    /**
     * Remaining amount for today. It starts from the server value and is adjusted locally after
     * each upload.
     */
    private float mNeedDrinkToday = 0;

    /**
     * Both dialogs are created lazily on first use, reused afterwards and dismissed in onDestroy.
     */
    private PromptConfirmDialog mConfirmDialog;
    private DrinkedWaterDialog mDrinkWaterDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithTop(R.layout.activity_drink_water);
        res = getResources();

        initView();
        initData();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog windows from outliving the activity.
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
        }
        if (mDrinkWaterDialog != null) {
            mDrinkWaterDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initView() {
        setTitleText(res.getString(R.string.title_drink_water));
        setBgImage(R.mipmap.bg_water);
        maskProgress = (MaskProgress) findViewById(R.id.mask_progress);
        tv_need_water = (TextView) findViewById(R.id.tv_need_water);
        tv_need_water_today = (TextView) findViewById(R.id.tv_need_water_today);

        btn_drink_water = (Button) findViewById(R.id.btn_drink_water);
        btn_drinked = (Button) findViewById(R.id.btn_drinked);
    }

    private void initData() {
        mNeedDrink = getNeedDrinkWaterAtPresent();
        tv_need_water.setText(String.format(Locale.US, "%.0f ml", mNeedDrink));
        // The configured total is a string; Float.valueOf throws if it is not numeric.
        mTotalWater = Float.valueOf(SmartBraApp.getApp().getAppConfig(mContext).getTotalWtater());
        maskProgress.setMax(mTotalWater);
        maskProgress.setStartAngle(270f);
        // The ring starts empty at 270 degrees and fills only once requestLastDrinkWater succeeds.
        maskProgress.setProgress(0);

        requestLastDrinkWater();
    }

    private void setListener() {
        btn_drink_water.setOnClickListener(this);
        btn_drinked.setOnClickListener(this);

        maskProgress.setAnimateListener(new MaskProgress.AnimateListener() {

            @Override
            public void onAnimate(float progressRate) {
                // Each animation callback sets the ring to mDrinked rounded to whole ml,
                // regardless of progressRate.
                maskProgress.setProgress(Math.round(mDrinked));
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.btn_drink_water:
            // Both times are in seconds, because saveLastDrinkWaterTime stores currentTimeMillis /
            // 1000.
            long currentTime = System.currentTimeMillis() / 1000;
            String drinkTime = SmartBraApp.getApp().getAppConfig(mContext).getDrinkTime();
            long delta = currentTime - PreferUtils.getLastDrinkWaterTime(mContext);
            // For example, with drinkTime "3600" and a last drink 1800 s ago, delta is 1800 ≤
            // 3600, so only a toast appears. After 3601 s the confirm dialog opens instead.
            if (delta <= Long.parseLong(drinkTime)) {
                toast("此时不需要再喝水！");
            } else {
                showPromptConfirmDialog(mNeedDrink);
            }
            break;

        case R.id.btn_drinked:
            if (mDrinkWaterDialog == null) {
                mDrinkWaterDialog = new DrinkedWaterDialog(this);
                mDrinkWaterDialog.setDrinkedWaterListener(mDrinkedWaterListener);
            }
            mDrinkWaterDialog.show();
            break;
        }
    }

    private void showPromptConfirmDialog(final float needDrink) {
        // A second tap while the dialog is open does nothing. Otherwise the single instance is
        // reused with its message and listener replaced, so confirm uses this call's needDrink.
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            return;
        }
        if (mConfirmDialog == null) {
            mConfirmDialog = new PromptConfirmDialog(mContext);
        }
        mConfirmDialog.setMessage(String.format(res.getString(R.string.drink_water_tip), String.valueOf(needDrink)));
        mConfirmDialog.setConfirm("喝了");
        mConfirmDialog.setCancel("没喝");
        mConfirmDialog.setListener(new PromptConfirmDialog.OnConfirmListener() {

            @Override
            public void confirm() {
                mConfirmDialog.dismiss();
                if (!Utils.isNetworkAvailable(mContext)) {
                    toast("网络不给力哦！");
                    return;
                }

                // Uploads the new cumulative total, not the increment: with 500 ml drunk and 240
                // suggested it sends "740". With 1900 drunk against a 2000 total, 2140 exceeds the
                // cap and only a toast shows.
                if (needDrink + mDrinked <= mTotalWater) {
                    uploadUserDrinkWater(String.format(Locale.US, "%.0f", (needDrink + mDrinked)));
                } else {
                    toast("喝水已达上限！");
                }
            }

            @Override
            public void cancel() {
            }
        });
        mConfirmDialog.show();

    }

    /**
     * The dialog's value is sent as the full amount drunk today, replacing the running total
     * rather than adding to it.
     */
    private DrinkedWaterDialog.OnDrinkedWaterListener mDrinkedWaterListener = new DrinkedWaterDialog.OnDrinkedWaterListener() {

        @Override
        public void onCheck(String water) {
            DebugLog.e("water: " + water);
            if (!Utils.isNetworkAvailable(mContext)) {
                toast("网络不给力哦！");
                return;
            }

            uploadDrinkedWater(water);
        }
    };

    /**
     * The server's drinked and needDrink strings are shown in the labels and parsed into mDrinked
     * and mNeedDrinkToday. A null body or a failure leaves the starting zeros and skips the ring
     * animation.
     */
    private void requestLastDrinkWater() {
        RequestHandle requestHandle = ApiUtils.getLastDrinkWater(PreferUtils.getUid(mContext),
                new ResponseHandler<LastDrinkWaterBody>(this, LastDrinkWaterBody.class) {

                    @Override
                    public void onSuccess(LastDrinkWaterBody result) {
                        DebugLog.e("result.body:" + result.bodys);
                        if (result.bodys != null) {
                            btn_drinked.setText(String.format(res.getString(R.string.drinked_water), result.bodys.drinked));
                            tv_need_water_today.setText(String.format(res.getString(R.string.drink_water_unit),
                                    result.bodys.needDrink));
                            mDrinked = Float.valueOf(result.bodys.drinked);
                            mNeedDrinkToday = Float.valueOf(result.bodys.needDrink);

                            maskProgress.playAnimate();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {

                    }
                });
        SmartBraApp.getApp().getNetHandleManager().push(requestHandle, DrinkWaterActivity.class);
    }

    private void uploadUserDrinkWater(final String water) {
        RequestHandle requestHandle = ApiUtils.uploadUserDrinkWater(PreferUtils.getUid(mContext), water,
                new ResponseHandler<Callback>(this, Callback.class) {

                    @Override
                    public void onSuccess(Callback result) {
                        // Records the drink time that the interval check for btn_drink_water
                        // reads.
                        PreferUtils.saveLastDrinkWaterTime(mContext, System.currentTimeMillis() / 1000);
                        // Adds mNeedDrink, the same value passed to showPromptConfirmDialog, so
                        // mDrinked now equals the uploaded total. The suggestion label is then
                        // reset to 0.
                        mDrinked = mDrinked + mNeedDrink;
                        mNeedDrinkToday = mNeedDrinkToday - mNeedDrink;

                        btn_drinked.setText(String.format(Locale.US, "%.0f ml\n已喝", mDrinked));
                        tv_need_water_today.setText(String.format(Locale.US, "%.0f ml", mNeedDrinkToday));
                        tv_need_water.setText(String.format(res.getString(R.string.drink_water_unit), "0"));

                        maskProgress.playAnimate();

                    }

                    @Override
                    public void onFailure(int statusCode) {
                    }
                });

        SmartBraApp.getApp().getNetHandleManager().push(requestHandle, DrinkWaterActivity.class);
    }

    private void uploadDrinkedWater(final String water) {
        RequestHandle requestHandle = ApiUtils.uploadUserDrinkWater(PreferUtils.getUid(mContext), water,
                new ResponseHandler<Callback>(this, Callback.class) {

                    @Override
                    public void onSuccess(Callback result) {
                        // Remaining is recomputed from the daily total, not decremented: a 2000
                        // total with "1200" entered gives 800 ml.
                        mNeedDrinkToday = mTotalWater - Float.valueOf(water);
                        mDrinked = Float.valueOf(water);

                        tv_need_water_today.setText(String.format(Locale.US, "%.0f ml", mNeedDrinkToday));
                        btn_drinked.setText(String.format(res.getString(R.string.drinked_water), water));

                        maskProgress.playAnimate();
                    }

                    @Override
                    public void onFailure(int statusCode) {
                    }
                });

        SmartBraApp.getApp().getNetHandleManager().push(requestHandle, DrinkWaterActivity.class);
    }

    /**
     * Returns the text of the first config range that holds the reading inclusively, parsed as ml,
     * or 240 when none matches. The intent must carry a numeric braWaterContent extra;
     * BraWaterActivity passes the raw reading string and never "0.0".
     */
    private float getNeedDrinkWaterAtPresent() {
        Intent intent = getIntent();
        String braWaterContent = intent.getStringExtra("braWaterContent");
        float water = Float.valueOf(braWaterContent);
        for (DrinkWtater dw : SmartBraApp.getApp().getAppConfig(mContext).getDrinkWtater()) {
            float min = Float.valueOf(dw.getMin());
            float max = Float.valueOf(dw.getMax());
            if (water >= min && water <= max) {
                return Float.valueOf(dw.getText());
            }
        }
        return 240;
    }
}
