/*
 * Runs the device-binding scenarios against StandInBra and BackendServer. Each test signs in its
 * own woman's account with woman(...), switches on a StandInBra and reaches it through the scan
 * dialog. It then follows one flow (bind, recovery, deletion, unbind push, power-off or firmware
 * update) and checks both the app's screens and toasts and the bra's own code, connection, power,
 * DFU mode and frames. Waiting goes through until(condition, ms) and run(ms) so the looper and
 * backend threads can progress. The helpers at the end bind over the app's API, open My devices
 * and tear a screen down.
 */
package com.elbelix.smartbra;

import static com.elbelix.smartbra.BraTest.clickMenu;
import static com.elbelix.smartbra.BraTest.connect;
import static com.elbelix.smartbra.BraTest.openScanDialog;
import static com.elbelix.smartbra.BraTest.woman;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elbelix.smartbra.activity.FactoryActivity;
import com.elbelix.smartbra.activity.setting.BindDeviceActivity;
import com.elbelix.smartbra.activity.setting.MyDeviceActivty;
import com.elbelix.smartbra.dialog.ScanMenuDialog;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.vo.Callback;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.robolectric.shadows.ShadowActivity;

import cn.jpush.android.api.JPushInterface;
import stub.backend.BackendServer;
import stub.bra.StandInBra;

/** Binding the bra to an account and the account's devices, against the stand-in bra and backend. */
public class DeviceTest extends AppTest {

    /**
     * An address that switchOn(NEW_BRA, null) starts with no code, so the first connect ends in
     * the bind prompt this test waits for.
     */
    private static final String NEW_BRA = "D0:B5:C2:4B:00:21";

    @Test
    public void aNewBraIsBoundOnItsFirstConnectAndShowsInMyDevices() {
        Activity home = woman("13800000301");
        StandInBra bra = StandInBra.switchOn(NEW_BRA, null);
        chooseDevice(openScanDialog(home), NEW_BRA);
        until(() -> texts(dialog()).contains("绑定提醒"), 5000);
        clickText(dialog(), "绑定");
        // Taken before the bind screen finishes: its result is later delivered to Home by hand
        // with receiveResult, matched to this request's intent.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        Activity bind = next();
        assertEquals(BindDeviceActivity.class, bind.getClass());
        type(bind, R.id.device_code_editor, "B7C6D5E4");
        click(bind, R.id.bind_device);
        // The bind screen asks for the same code a second time in a dialog; both entries must
        // carry the same eight characters.
        Dialog again = dialog();
        ((EditText) again.findViewById(R.id.editor)).setText("B7C6D5E4");
        again.findViewById(R.id.confirm).performClick();
        until(bind::isFinishing, 5000);
        // Hands the bind screen's result code and intent to Home; the code the bra ends up
        // holding, polled next, only comes from Home's handling of this result.
        shadowOf(home).receiveResult(request.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        // until only stops waiting, whether or not the condition became true; the assert after it
        // is what fails the test on a timeout.
        until(() -> "B7C6D5E4".equals(bra.getCode()), 5000);
        assertEquals("B7C6D5E4", bra.getCode());
        Activity devices = myDevices(home);
        assertTrue(texts(devices).contains("B7C6D5E4"));
    }

    @Test
    public void aBraBoundToAnotherAccountIsRecoveredWithAnSmsCode() {
        Activity first = woman("13800000302");
        // A first account binds the default bra over the API and is torn down, so the second
        // account finds the bra already owned.
        bindThroughTheApp(PreferUtils.getUid(app()), StandInBra.CODE, StandInBra.ADDRESS);
        leave(first);
        Activity home = woman("13800000303");
        StandInBra bra = StandInBra.switchOn();
        chooseDevice(openScanDialog(home), StandInBra.ADDRESS);
        until(() -> texts(dialog()).contains("此设备已经被其他人绑定"), 5000);
        // The ownership prompt appears without the app keeping its link to the bra.
        assertFalse(bra.isConnected());
        clickText(dialog(), "申请找回");
        Dialog find = dialog();
        ((EditText) find.findViewById(R.id.editor_phone)).setText("13800000303");
        ((EditText) find.findViewById(R.id.editor_msg)).setText("这是我的");
        // Submitting the recovery form makes the backend record an SMS code for this phone; the
        // wait needs both that code and the re-apply prompt.
        find.findViewById(R.id.tv_ok).performClick();
        until(() -> BackendServer.lastCode("13800000303") != null && texts(dialog()).contains(home.getString(R.string.layout_apply_again)), 5000);
        Dialog sms = dialog();
        ((EditText) sms.findViewById(R.id.editor_code)).setText(BackendServer.lastCode("13800000303"));
        sms.findViewById(R.id.tv_check).performClick();
        until(() -> shownToast().equals("成功找回，已成为我的设备"), 3000);
        assertEquals("成功找回，已成为我的设备", shownToast());
        // After recovery the app reconnects to the bra on its own, given up to 8 s.
        until(bra::isConnected, 8000);
        assertTrue(bra.isConnected());
    }

    @Test
    public void myDevicesListsTheBoundBrasAndDeletesOne() {
        Activity home = woman("13800000304");
        // Bound straight through the API, so the list shows StandInBra.CODE without any connect.
        bindThroughTheApp(PreferUtils.getUid(app()), StandInBra.CODE, StandInBra.ADDRESS);
        Activity devices = myDevices(home);
        assertTrue(texts(devices).contains(StandInBra.CODE));
        // Clicking the row's holder deletes the binding; the list must drop the code in place.
        devices.findViewById(R.id.holder).performClick();
        until(() -> shownToast().equals(devices.getString(R.string.cancel_bind_success)), 3000);
        assertEquals(devices.getString(R.string.cancel_bind_success), shownToast());
        assertFalse(texts(devices).contains(StandInBra.CODE));
        leave(devices);
        // Reopening My devices reloads the list, so this checks that the deletion was stored and
        // not only removed from the screen.
        assertFalse(texts(myDevices(home)).contains(StandInBra.CODE));
    }

    @Test
    public void anUnbindPushDropsTheBraInUse() {
        Activity home = woman("13800000305");
        StandInBra bra = StandInBra.switchOn();
        connect(home, bra);
        // A type 11 push with a mac in its data, sent to this account's uid through
        // JPushInterface.
        JPushInterface.pushMessage(String.valueOf(PreferUtils.getUid(app())), "您的设备已被其他账号找回",
                "{\"type\":11,\"data\":{\"mac\":\"D0B5C24B0001\"}}");
        run(4000);
        assertFalse(bra.isConnected());
        // The link is dropped while the bra itself stays powered.
        assertTrue(bra.isOn());
    }

    @Test
    public void theScanMenuPowersTheBraOff() {
        woman("13800000306");
        StandInBra bra = StandInBra.switchOn();
        // FactoryActivity scans on start only with coarse location granted; its scan dialog is
        // then the one that lists the bra.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity factory = start(FactoryActivity.class);
        until(() -> texts(dialog()).contains(StandInBra.ADDRESS), 5000);
        chooseDevice(dialog(), StandInBra.ADDRESS);
        until(bra::isConnected, 5000);
        run(1500);
        click(factory, R.id.wife_top_menu);
        // The power-off entry of the menu opened from the top menu button.
        clickMenu(R.id.device_off_layout);
        run(1000);
        assertFalse(bra.isOn());
    }

    @Test
    public void theScanMenuTakesAMessage() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity factory = start(FactoryActivity.class);
        // Built directly and shown anchored to the top menu button; setMessage is called while it
        // is showing.
        ScanMenuDialog menu = new ScanMenuDialog(factory);
        menu.show(factory.findViewById(R.id.wife_top_menu));
        menu.setMessage("设备已连接");
        assertTrue(menu.isShowing());
    }

    @Test
    public void onlyANewerFirmwareIsOfferedAndItsDownloadSendsTheBraIntoDfuMode() throws IOException {
        // The connected bra runs 1.0.5, so publishing 1.0.5 for hardware 2.5 makes the update
        // check report it as current.
        BackendServer.publish("firmware", "1.0.5", "2.5", dfuPackage("bra-1.0.5.zip"));
        Activity home = woman("13800000307");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StandInBra bra = StandInBra.switchOn();
        connect(home, bra);
        click(home, R.id.tab_mine);
        click(home, R.id.firmware_update);
        until(() -> shownToast().equals("已是最新的固件升级包!"), 3000);
        assertEquals("已是最新的固件升级包!", shownToast());

        // Publishing 1.0.6 for the same hardware makes the same click offer an update dialog
        // instead.
        BackendServer.publish("firmware", "1.0.6", "2.5", dfuPackage("bra-1.0.6.zip"));
        click(home, R.id.firmware_update);
        assertTrue(texts(dialog()), texts(dialog()).contains("固件更新(1.0.6)"));
        clickText(dialog(), "去升级");
        until(() -> texts(dialog()).contains("固件升级失败"), 5000);
        assertTrue(bra.isInDfuMode());
        // & 0xff turns the signed byte into 0..255 so it compares with 0xB1.
        assertEquals(0xB1, bra.getFrames().get(bra.getFrames().size() - 1)[0] & 0xff);
        // DfuService ran, and the Nordic library gave up on the package: it names the zip's entries by their
        // canonical path less the leading "/", which is the bare name only where the working directory is "/"
        // (a phone's); here it finds no application image
        assertTrue(texts(dialog()), texts(dialog()).contains("固件升级失败(DFU FILE ERROR),请点击重试"));
    }

    /** A small DFU package (a zip with the application image) in the test's files. */
    static File dfuPackage(String name) throws IOException {
        // Kept in the app's cache dir; the method is package-visible because FactoryTest publishes
        // these packages too.
        File file = new File(app().getCacheDir(), name);
        // try-with-resources closes the stream, which writes the zip's central directory before
        // the file is returned.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("application.bin"));
            byte[] image = new byte[4096];
            // Seeding with name.hashCode() gives the same 4096 bytes for one file name on every
            // run, and different images for different names.
            new Random(name.hashCode()).nextBytes(image);
            zip.write(image);
            zip.closeEntry();
        }
        return file;
    }

    // ---- helpers ----

    /** Mine → My devices, with the list loaded. */
    private static Activity myDevices(Activity home) {
        click(home, R.id.tab_mine);
        click(home, R.id.my_device_btn);
        Activity devices = next();
        assertEquals(MyDeviceActivty.class, devices.getClass());
        // Lets the list load from the backend before callers read its texts.
        run(1500);
        return devices;
    }

    /** Binds the bra to the account through the app's own API call, as the bind screen does. */
    private static void bindThroughTheApp(int uId, String code, String mac) {
        // A one-element array, because the anonymous handler can only capture an effectively final
        // local; the callback flips its slot.
        boolean[] done = new boolean[1];
        ApiUtils.bindDevice(uId, code, mac, true, new ResponseHandler<Callback>(app(), Callback.class) {
            @Override
            public void onSuccess(Callback result) {
                done[0] = true;
            }

            @Override
            public void onFailure(int code) {
            }
        });
        until(() -> done[0], 5000);
        assertTrue("the backend did not bind the bra", done[0]);
    }

    /** The user leaves the screen: it pauses, stops and is destroyed. */
    private static void leave(Activity activity) {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Pause, stop and destroy in the order the platform calls them.
        system.callActivityOnPause(activity);
        system.callActivityOnStop(activity);
        system.callActivityOnDestroy(activity);
        // Lets work posted during teardown run before the next account signs in.
        run(500);
    }
}
