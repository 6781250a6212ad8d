package com.elbelix.smartbra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elbelix.smartbra.activity.HomeActivity;
import com.elbelix.smartbra.activity.register.LoginActivity;
import com.elbelix.smartbra.bluetooth.BluetoothLeService;
import com.elbelix.smartbra.fragment.CareFragment;
import com.elbelix.smartbra.fragment.HealthFragment;
import com.elbelix.smartbra.fragment.IntelligentFragment;
import com.elbelix.smartbra.fragment.MassageFragment;
import com.elbelix.smartbra.fragment.MineFragment;
import com.elbelix.smartbra.widget.care.CareImgView;
import com.elbelix.smartbra.widget.pnimate.LoveAnimView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import stub.backend.BackendServer;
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
        Activity home = signUpAs(WIFE, true);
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
                hearts[0] += child instanceof LoveAnimView ? 1 : 0;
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

    // ---- the phone, the bra and the partner, shared by this area's tests ----

    /** The phone has BLE and plays sounds, and binding the app's Bluetooth service hands over its binder as a phone does. */
    static void phoneWithBluetooth() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        Intent intent = new Intent(app(), BluetoothLeService.class);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app(), BluetoothLeService.class), service.onBind(intent));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // the phone plays any sound the app gives it (Robolectric's MediaPlayer.create needs its media known)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowLog.clear();
        warmUp();
    }

    /**
     * The app's first request in a fresh JVM can take longer than the second that AppTest.register
     * gives the SMS code to come; one request through the app's HTTP client first.
     */
    private static void warmUp() {
        final boolean[] done = {false};
        com.elbelix.smartbra.utils.ApiUtils.getAppConfig(0, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, org.apache.http.Header[] headers, byte[] body) {
                done[0] = true;
            }

            @Override
            public void onFailure(int status, org.apache.http.Header[] headers, byte[] body, Throwable error) {
                done[0] = true;
            }
        });
        for (int i = 0; i < 100 && !done[0]; i++) {
            run(50);
        }
    }

    /** Switches the bra on and connects it from Home's connection title through the scan dialog. */
    static StandInBra connect(Activity home) {
        StandInBra bra = StandInBra.switchOn();
        click(home, R.id.tv_connect_state);
        run(1500);
        ListView list = dialog().findViewById(R.id.device_type_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.info_layout);
            if (row.getVisibility() == View.VISIBLE) {
                row.performClick();
                break;
            }
        }
        await(bra::isConnected);
        run(2000);
        assertTrue("the bra is not connected", bra.isConnected());
        return bra;
    }

    /**
     * A user signed up as AppTest.signUp does, waiting for each answer of the backend: Home for a woman,
     * the partner link for a man. (AppTest's fixed looper runs give the backend only a fraction of their
     * length in real time; a slow answer there leaves no code or no next screen.)
     */
    static Activity signUpAs(String phone, boolean woman) {
        Activity register = start(com.elbelix.smartbra.activity.register.RegisterActivity.class);
        type(register, R.id.et_account, phone);
        click(register, R.id.get_code);
        type(register, R.id.code_editor, code(phone));
        type(register, R.id.pwd_editor, "abc123");
        click(register, R.id.register_btn);
        Activity profile = awaitNext();
        click(profile, woman ? R.id.women : R.id.man);
        type(profile, R.id.nick_name, woman ? "小红" : "小明");
        click(profile, R.id.birthday);
        clickText(dialog(), profile.getString(android.R.string.ok));
        click(profile, R.id.right_text);
        return awaitNext();
    }

    /** The SMS code the backend sent to the phone, once it has. */
    static String code(String phone) {
        for (int i = 0; i < 100 && BackendServer.lastCode(phone) == null; i++) {
            pause();
        }
        return BackendServer.lastCode(phone);
    }

    /** The next screen the app opens, once it has (up to about 10 s of real time). */
    static Activity awaitNext() {
        for (int i = 0; i < 100; i++) {
            Activity next = next();
            if (next != null) {
                return next;
            }
            pause();
        }
        throw new AssertionError("no next screen");
    }

    /** Lets the app and the backend run until the condition holds (up to about 10 s of real time). */
    static void await(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            pause();
        }
    }

    static void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        run(100);
    }

    /** A wife and a husband who linked her at his sign-up with the code sent to her phone; ends on his Home, showing her. */
    static Activity linkedCouple() {
        close(signUpAs(WIFE, true));
        wife = com.elbelix.smartbra.utils.PreferUtils.getUid(app());
        Activity link = signUpAs(HUSBAND, false);
        husband = com.elbelix.smartbra.utils.PreferUtils.getUid(app());
        type(link, R.id.phone_editor, WIFE);
        click(link, R.id.get_code);
        type(link, R.id.code_editor, code(WIFE));
        click(link, R.id.confirm_btn);
        Activity home = awaitNext();
        assertEquals(HomeActivity.class, home.getClass());
        // his Massage tab has loaded her as his partner
        CareImgView partner = home.findViewById(R.id.connect_account_icon);
        await(() -> partner.getInfo() != null);
        return home;
    }

    /** Logs the account in on the login screen (password of signUp); its Home. */
    static Activity logIn(String phone) {
        Activity login = start(LoginActivity.class);
        type(login, R.id.phone_editor, phone);
        type(login, R.id.pwd_editor, "abc123");
        click(login, R.id.login_btn);
        Activity home = awaitNext();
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

    /** The texts a user sees on a dialog. */
    static String texts(android.app.Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Clicks the first visible text on the screen. */
    static void tapText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no '" + text + "' on the screen", view);
        view.performClick();
        run(1000);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
