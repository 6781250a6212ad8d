/*
 * Shows a splash advertisement image passed in through the intent, then opens HomeActivity after
 * five seconds or as soon as the skip view is tapped. The bitmap is looked up in ImageLoader's
 * memory cache, then its disc cache; if neither yields one, the ad is skipped and HomeActivity
 * opens at once. The delayed runnable and the progress view start together, and the skip path
 * stops both before navigating.
 */
package com.elbelix.smartbra.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.activity.base.BaseDialogActivity;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.vo.bean.AdvInfo;
import com.elbelix.smartbra.widget.AdvProgressView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 开机启动页
 */
public class AdvActivity extends BaseDialogActivity implements View.OnClickListener {

    private AdvProgressView advProgressView;
    public final static String EXTRA_ADV_INFO = "extra_adv_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv);

        AdvInfo advInfo = (AdvInfo) getIntent().getSerializableExtra(EXTRA_ADV_INFO);
        DebugLog.e("advInfo:"+advInfo);

        // The memory cache is tried first, keyed by advImg; the disc file is decoded only when
        // that lookup misses.
        Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(advInfo.advImg);
        if(bitmap == null) {
            File file = ImageLoader.getInstance().getDiscCache().get(advInfo.advImg);
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        // A null bitmap here means neither cache held a decodable image, so returning early leaves
        // the views and the 5-second timer unset.
        if(bitmap == null) {
            DebugLog.e("bitmap is null");
            startActivity(new Intent(this,HomeActivity.class));
            finish();
            return;
        }

        advProgressView = (AdvProgressView) findViewById(R.id.adv_progress_view);
        View jump = findViewById(R.id.jump);
        ImageView img = (ImageView) findViewById(R.id.adv_img);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) jump.getLayoutParams();
        // Pushes the skip view down by the status bar height when tintManager exists, and by 0
        // otherwise, so it sits below the status bar area.
        lp2.setMargins(lp2.leftMargin,lp2.topMargin+(tintManager!= null ? tintManager.getConfig().getStatusBarHeight() : 0),lp2.rightMargin,lp2.bottomMargin);
        jump.setLayoutParams(lp2);
        jump.setOnClickListener(this);
        img.setOnClickListener(this);
        img.setImageBitmap(bitmap);
        postDelayed(mRunnable, 5000);
        advProgressView.start();
    }

    /**
     * Fires after the 5000 ms delay and uses the inherited mContext, since "this" would refer to
     * the Runnable.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(mContext,HomeActivity.class));
            finish();
        }
    };

    @Override
    public void onClick(View view) {
        // Only the skip view navigates; clicks on the image also arrive here but match no branch.
        if(view.getId() == R.id.jump) {
            advProgressView.stop();
            // Cancelling the pending runnable keeps the timeout from starting HomeActivity a
            // second time after this tap.
            removeCallback(mRunnable);
            startActivity(new Intent(this,HomeActivity.class));
            finish();
        }
    }
}
