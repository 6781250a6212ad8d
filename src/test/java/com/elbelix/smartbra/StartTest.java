/*
 * Drives the app's start route on a simulated phone. The splash either waits for the day's ad or
 * skips it, then leads to login, home or the ad screen. The ad screen moves on by Skip, by
 * timeout, or when its picture fails to load. The permission screen broadcasts done only when
 * every permission is granted. The guide pager is swiped page by page with synthetic touch drags.
 * The splash helper holds the choreographer's frames while the network answer arrives in real
 * time, then releases them and lets the animation finish before the next activity is read.
 */
package com.elbelix.smartbra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elbelix.smartbra.activity.AdvActivity;
import com.elbelix.smartbra.activity.GuideActivity;
import com.elbelix.smartbra.activity.HomeActivity;
import com.elbelix.smartbra.activity.LaunchActivity;
import com.elbelix.smartbra.activity.RequestPermissionActivity;
import com.elbelix.smartbra.activity.register.LoginActivity;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.bean.AdvInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;

import stub.host.Phone;

/** The start route: splash, guide and launch ad. */
public class StartTest extends AppTest {

    /**
     * Starts the splash of an install whose guide has been seen and lets its animation end; the screen it
     * leads to. Online, the frames are held (here they would otherwise run the animation out at once) until
     * the splash has the day's ad and its picture, as a phone's network answers within the animation.
     */
    private static Activity splash() {
        PreferUtils.saveIsOpenFirstTime(app(), true);
        ShadowChoreographer.setPaused(true);
        LaunchActivity launch = start(LaunchActivity.class);
        // Capped at 250 passes of 20 ms, about 5 s of real time. The loop ends at once when
        // offline or as soon as the splash's ad flag is set.
        for (int i = 0; i < 250 && Utils.isNetworkAvailable(app()) && !adReady(launch); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            run(20);
        }
        // Drops any activity the splash started while the frames were held, so only the one it
        // starts after the animation is queued.
        shadowOf(app()).clearNextStartedActivities();
        ShadowChoreographer.setPaused(false);
        // With frames running again, 2500 ms lets the splash animation end and start its next
        // screen.
        run(2500);
        return next();
    }

    /** Whether the splash has loaded the ad's picture (only waited on, never asserted). */
    private static boolean adReady(LaunchActivity launch) {
        try {
            // Reads the splash's private flag by reflection; if the field is renamed, the test
            // fails with an AssertionError instead of waiting forever.
            Field done = LaunchActivity.class.getDeclaredField("isLoadAdvDone");
            done.setAccessible(true);
            return done.getBoolean(launch);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A drag across the view from fromX to toX (pixels), as a finger does it. */
    private static void drag(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Ten moves 20 ms apart, evenly spaced. From 560 to 70 on a 700 px view, x falls by 49 px
        // each step and the last move lands on toX.
        for (int i = 1; i <= 10; i++) {
            float x = fromX + (toX - fromX) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up event comes 220 ms after down, 20 ms after the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, toX, y, 0));
        // the frames that follow let the pager settle on its page
        for (int frame = 0; frame < 20; frame++) {
            run(50);
            // computeScroll advances the pager's scroller on each frame; without it the page
            // change could stay unfinished.
            view.computeScroll();
        }
    }

    @Test
    public void aLoggedOutUserWhoHasSeenTheGuideGoesFromTheSplashToLogin() {
        assertEquals(LoginActivity.class, splash().getClass());
    }

    @Test
    public void aLoggedInWomanOfflineGoesFromTheSplashStraightHome() {
        signUp("13800000101", true);
        // With no active network, the splash loop exits at once and no ad is fetched.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(HomeActivity.class, splash().getClass());
    }

    @Test
    public void theSplashShowsTheDaysAdAndSkipLeadsHome() {
        signUp("13800000102", true);
        Activity ad = splash();
        assertEquals(AdvActivity.class, ad.getClass());
        ImageView img = ad.findViewById(R.id.adv_img);
        assertTrue(img.getDrawable() instanceof BitmapDrawable);
        click(ad, R.id.jump);
        assertEquals(HomeActivity.class, next().getClass());
        // Skip finishes the ad screen as well as opening Home.
        assertTrue(ad.isFinishing());
    }

    @Test
    public void theAdMovesOnHomeByItself() {
        signUp("13800000103", true);
        Activity ad = splash();
        assertEquals(AdvActivity.class, ad.getClass());
        // Nothing is clicked: 5000 ms lets the ad screen time out by itself.
        run(5000);
        assertEquals(HomeActivity.class, next().getClass());
    }

    @Test
    public void anAdWhosePictureIsNotLoadedOpensHomeOnce() {
        AdvInfo info = new AdvInfo();
        info.advImg = "http://app.example/adv/missing.png";
        Activity ad = Phone.start(new Intent(app(), AdvActivity.class).putExtra(AdvActivity.EXTRA_ADV_INFO, info));
        // The picture cannot load, so the screen must still move on within 6000 ms.
        run(6000);
        assertTrue(ad.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // A second queued start would mean Home was opened twice, once by the load failure and
        // once by the timer.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void thePermissionScreenOfTheSdkStartReportsDoneOnlyWhenEveryPermissionIsGranted() {
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (int second : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            // Cleared on each round, so a done broadcast from the granted round cannot be counted
            // in the denied round.
            shadowOf(app()).clearBroadcastIntents();
            Activity ask = Phone.start(new Intent(app(), RequestPermissionActivity.class)
                    .putExtra(RequestPermissionActivity.EXTRA_PERMISSION, asked)
                    .putExtra(RequestPermissionActivity.EXTRA_PERMISSION_REQUEST_FLAG, 7));
            // the system's answer: the first granted, the second as the user chose
            ask.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED, second});
            boolean done = false;
            for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
                done |= RequestPermissionActivity.ACTION_PERMISSION_REQUEST_DONE.equals(sent.getAction());
            }
            // Done must be broadcast only when both results are granted.
            assertEquals(second == PackageManager.PERMISSION_GRANTED, done);
        }
    }

    @Test
    public void swipingThroughTheGuideAndPastItsLastPageLeadsToLogin() {
        GuideActivity guide = start(GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        View enter = guide.findViewById(R.id.button);
        int width = pager.getWidth();
        // The enter button stays hidden on the first three pages. A drag from 80 % to 10 % of the
        // width moves one page forward.
        for (int page = 1; page < 4; page++) {
            assertEquals(View.GONE, enter.getVisibility());
            drag(pager, width * 0.8f, width * 0.1f);
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(View.VISIBLE, enter.getVisibility());
        // The last page shows the button but starts nothing yet.
        assertEquals(null, next());
        // One more swipe past the last page is what opens Login.
        drag(pager, width * 0.8f, width * 0.1f);
        Activity login = next();
        assertNotNull(login);
        assertEquals(LoginActivity.class, login.getClass());
    }
}
