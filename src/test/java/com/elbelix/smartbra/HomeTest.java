package com.elbelix.smartbra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.elbelix.smartbra.activity.HomeActivity;
import com.elbelix.smartbra.activity.register.LoginActivity;
import com.elbelix.smartbra.fragment.CareFragment;
import com.elbelix.smartbra.fragment.HealthFragment;
import com.elbelix.smartbra.fragment.IntelligentFragment;
import com.elbelix.smartbra.fragment.MassageFragment;
import com.elbelix.smartbra.fragment.MineFragment;
import com.elbelix.smartbra.widget.care.CareImgView;
import com.elbelix.smartbra.widget.pnimate.LoveAnimView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import stub.bra.StandInBra;

/** Home's tabs for a woman and a man, and the hearts between partners on the Care tab. */
public class HomeTest extends AppTest {

    static final String WIFE = "13900000001";
    static final String HUSBAND = "13900000002";
    /** Their uIds (linkedCouple). */
    static int wife, husband;

    @Before
    public void phone() {
        phoneWithBluetooth();
    }

    @Test
    public void aWomansTabsShowSmartCareHealthAndMine() {
        Activity home = signUp(WIFE, true);
        assertEquals(IntelligentFragment.class, shown(home));
        click(home, R.id.tab_care);
        assertEquals(CareFragment.class, shown(home));
        click(home, R.id.tab_health);
        assertEquals(HealthFragment.class, shown(home));
        click(home, R.id.tab_mine);
        assertEquals(MineFragment.class, shown(home));
        click(home, R.id.tab_massage);
        assertEquals(IntelligentFragment.class, shown(home));
        assertEquals(View.GONE, home.findViewById(R.id.husband_bottom_bar).getVisibility());
    }

    @Test
    public void aMansTabsShowMassageHealthAndMine() {
        Activity home = linkedCouple();
        assertEquals(MassageFragment.class, shown(home));
        click(home, R.id.tab_husband_health);
        assertEquals(HealthFragment.class, shown(home));
        click(home, R.id.tab_husband_mine);
        assertEquals(MineFragment.class, shown(home));
        click(home, R.id.tab_husband_massage);
        assertEquals(MassageFragment.class, shown(home));
        assertEquals(View.GONE, home.findViewById(R.id.bottom_bar).getVisibility());
    }

    @Test
    public void heartsTheHusbandSendsWaitOnHisWifesCareTabUntilShePlaysThem() throws IOException {
        Activity husband = linkedCouple();
        View partner = husband.findViewById(R.id.connect_account_icon);
        for (int i = 0; i < 3; i++) {
            partner.performClick();
        }
        run(2500);
        for (int i = 0; i < 5; i++) {
            pause();
        }
        close(husband);

        Activity home = logIn(WIFE);
        click(home, R.id.tab_care);
        CareImgView centre = home.findViewById(R.id.care_center_menu);
        assertEquals(3, centre.getInfo().loveCount);
        ViewGroup root = home.findViewById(R.id.care_root);
        final int[] hearts = {0};
        root.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // a heart counts only when it shows its image
                hearts[0] += child instanceof LoveAnimView && ((LoveAnimView) child).getDrawable() != null ? 1 : 0;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        centre.performClick();
        run(1000);
        assertEquals(3, hearts[0]);
        assertTrue(post("userRelate/getRelateUsersList.do", "uId", wife).contains("\"loveCount\":0"));
    }

    @Test
    public void anotherAppsBroadcastDoesNotDriveTheBraButTheAppsOwnDoes() throws Exception {
        Activity home = signUp(WIFE, true);
        StandInBra bra = connect(home);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app().getPackageManager()).installPackage(other);
        Intent heat = new Intent("com.smrtbr.broadcast.ACTION_SEND_HEATING").putExtra("temperature", 80).putExtra("time", 5);
        app().createPackageContext(other.packageName, 0).sendBroadcast(heat);
        run(1000);
        assertNull(bra.getHeating());
        home.sendBroadcast(heat);
        run(1000);
        assertArrayEquals(new int[]{80, 5}, bra.getHeating());
    }

    // ---- the phone, the bra and the partner, shared by this area's tests ----

    /** The phone has BLE and plays sounds, and binding the app's Bluetooth service hands over its binder as a phone does. */
    static void phoneWithBluetooth() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLog.clear();
    }

    /** Switches the bra on and connects it from Home's connection title through the scan dialog. */
    static StandInBra connect(Activity home) {
        StandInBra bra = StandInBra.switchOn();
        BraTest.connect(home, bra);
        return bra;
    }

    /** A wife and a husband who linked her at his sign-up with the code sent to her phone; ends on his Home, showing her. */
    static Activity linkedCouple() {
        close(signUp(WIFE, true));
        wife = com.elbelix.smartbra.utils.PreferUtils.getUid(app());
        Activity link = signUp(HUSBAND, false);
        husband = com.elbelix.smartbra.utils.PreferUtils.getUid(app());
        type(link, R.id.phone_editor, WIFE);
        click(link, R.id.get_code);
        type(link, R.id.code_editor, code(WIFE));
        click(link, R.id.confirm_btn);
        Activity home = next();
        assertEquals(HomeActivity.class, home.getClass());
        // his Massage tab has loaded her as his partner
        CareImgView partner = home.findViewById(R.id.connect_account_icon);
        until(() -> partner.getInfo() != null, 10000);
        return home;
    }

    /** Logs the account in on the login screen (password of signUp); its Home. */
    static Activity logIn(String phone) {
        Activity login = start(LoginActivity.class);
        type(login, R.id.phone_editor, phone);
        type(login, R.id.pwd_editor, "abc123");
        click(login, R.id.login_btn);
        Activity home = next();
        assertEquals(HomeActivity.class, home.getClass());
        return home;
    }

    /** The screen goes away for good (pause, stop, destroy), as when another account takes the phone. */
    static void close(Activity activity) {
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
        run(200);
    }

    /** The partner's phone: a form POST to the backend as the app sends it; the answer's body. */
    static String post(String path, Object... keysAndValues) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(keysAndValues[i + 1]), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(ApiConstant.ADDRESS + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            String body = s.hasNext() ? s.next() : "";
            // the backend pushes after it has answered
            pause();
            run(500);
            return body;
        }
    }

    /** Lets the backend's threads answer for 100 ms of real time while the looper runs. */
    static void pause() {
        until(() -> false, 100);
    }

    /** The class of the tab's fragment the user sees in Home's container. */
    static Class<?> shown(Activity home) {
        Class<?> shown = null;
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden() && f.getView() != null
                    && f.getView().getParent() == home.findViewById(R.id.container)) {
                assertEquals("two tabs shown", null, shown);
                shown = f.getClass();
            }
        }
        assertNotNull(shown);
        return shown;
    }




}
