/*
 * Tests of the bra connection flows. Each test registers a woman through the AppTest helpers,
 * switches on one or more StandInBra objects, and then drives the app in one of three ways: the
 * Home screen's connection text, the factory screen's scan menu, or Bluetooth and permission
 * events sent by hand. The tests assert on the bra's own state (isConnected, isOn) and on text the
 * screen shows. The helpers at the end hold the shared steps. openScanDialog grants location, taps
 * the connection text and waits for a "Kbra_" row. connect then picks a row by address and waits
 * for the connected text.
 */
package com.elbelix.smartbra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elbelix.smartbra.activity.FactoryActivity;
import com.elbelix.smartbra.activity.HomeActivity;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.DeviceType;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;


import cn.hugo.android.scanner.CaptureActivity;
import stub.bra.StandInBra;

/** The bra's connection jobs, driven from a woman's Home screen against the stand-in bra. */
public class BraTest extends AppTest {

    @Test
    public void aWomanScansAndConnectsHerBra() {
        Activity home = woman("13800000201");
        StandInBra bra = StandInBra.switchOn();
        Dialog scan = openScanDialog(home);
        // chooseDevice fails when no row holds the address text, so this checks first that the
        // scan has already listed the bra.
        assertTrue(texts(scan).contains(StandInBra.ADDRESS));
        chooseDevice(scan, StandInBra.ADDRESS);
        // until returns false on timeout rather than failing, so the assertions after it are what
        // report a connection that never came.
        until(() -> texts(home).contains(home.getString(R.string.text_device_connected)), 5000);
        assertTrue(bra.isConnected());
        assertTrue(texts(home).contains(home.getString(R.string.text_device_connected)));
    }

    @Test
    public void theNextStartReconnectsByItselfToTheLastBra() {
        Activity home = woman("13800000202");
        StandInBra bra = StandInBra.switchOn();
        // Connecting once first gives the app a bra it has connected before, which the later start
        // is expected to find again.
        connect(home, bra);
        // the user closes the app: Home goes away
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Pause, stop and destroy are called in the order the system uses when the app closes. The
        // bra must then read as disconnected, so any connection after the new start has to be a
        // fresh one.
        system.callActivityOnPause(home);
        system.callActivityOnStop(home);
        system.callActivityOnDestroy(home);
        run(1000);
        assertFalse(bra.isConnected());
        // No scan dialog is opened on this new Home, and the wait is 8 s rather than 5 s, so the
        // connected text has to come from the screen on its own.
        Activity again = start(HomeActivity.class);
        until(() -> texts(again).contains(again.getString(R.string.text_device_connected)), 8000);
        assertTrue(bra.isConnected());
        assertTrue(texts(again).contains(again.getString(R.string.text_device_connected)));
    }

    @Test
    public void aBraIsFoundByTheCodeTyped() {
        woman("13800000203");
        // A second bra with its own address and code is on as well. Only the bra whose code is
        // typed may connect, so merely picking the first device heard would fail the last
        // assertion.
        StandInBra other = StandInBra.switchOn("D0:B5:C2:4B:00:07", "Z9Y8X7W6");
        StandInBra bra = StandInBra.switchOn();
        Activity factory = scanMenu();
        // clickMenu reads the latest popup window, which scanMenu has just opened with the factory
        // screen's top menu.
        clickMenu(R.id.input_device_code);
        Dialog codeDialog = dialog();
        ((EditText) codeDialog.findViewById(R.id.editor)).setText(StandInBra.CODE);
        // Confirming the typed code starts the search. The wait allows 8 s because the app still
        // has to scan and connect.
        codeDialog.findViewById(R.id.confirm).performClick();
        until(bra::isConnected, 8000);
        assertTrue(bra.isConnected());
        assertFalse(other.isConnected());
    }

    @Test
    public void aCodeTypedWithBluetoothOffAsksForLocationOnceBluetoothIsOn() {
        woman("13800000210");
        StandInBra bra = StandInBra.switchOn();
        Activity factory = scanMenu();
        // Location is denied and Bluetooth switched off before the code is confirmed, so the app
        // has both to deal with in turn.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        bluetooth(false);
        clickMenu(R.id.input_device_code);
        Dialog codeDialog = dialog();
        ((EditText) codeDialog.findViewById(R.id.editor)).setText(StandInBra.CODE);
        codeDialog.findViewById(R.id.confirm).performClick();
        // The result of this wait is not checked. bluetooth(true) then sends the STATE_ON
        // broadcast whatever the adapter reports, so the app always sees Bluetooth come on.
        until(() -> BluetoothAdapter.getDefaultAdapter().isEnabled(), 2000); // the app switches Bluetooth on
        bluetooth(true);
        run(1000);
        // Joining the requested permissions with commas makes the equality fail if anything beyond
        // coarse location was asked for in the same request.
        ShadowActivity.PermissionsRequest asked = shadowOf(factory).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, String.join(",", asked.requestedPermissions));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The grant in the shadow has no effect by itself. The test hands the result back with the
        // same request code, and 0 is PackageManager.PERMISSION_GRANTED.
        factory.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        until(bra::isConnected, 8000);
        assertTrue(bra.isConnected());
    }

    @Test
    public void aBraIsFoundByTheQrCodeScanned() throws Exception {
        woman("13800000204");
        StandInBra bra = StandInBra.switchOn();
        Activity factory = scanMenu();
        // The camera permission is granted before the menu is tapped, so the next thing started is
        // the capture screen itself, which the test reads right away.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        clickMenu(R.id.scan_code_menu);
        // The intent the factory screen started for a result is kept, because receiveResult below
        // needs that same intent to route the answer back.
        ShadowActivity.IntentForResult camera = shadowOf(factory).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), camera.intent.getComponent().getClassName());
        // the camera sees a picture of the code printed on the bra's label
        Intent shot = new Intent(camera.intent).setData(Uri.fromFile(qrPicture(StandInBra.CODE)));
        // CaptureActivity is built from a copy of the camera intent with the PNG's file URI as its
        // data. Whatever result code and intent it sets are passed back to the factory screen as
        // if the camera had returned.
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, shot).setup().get();
        shadowOf(factory).receiveResult(camera.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        until(bra::isConnected, 8000);
        assertTrue(bra.isConnected());
    }

    @Test
    public void loggingOutDisconnectsTheBraForGood() {
        Activity home = woman("13800000205");
        StandInBra bra = StandInBra.switchOn();
        connect(home, bra);
        click(home, R.id.tab_mine);
        click(home, R.id.login_out);
        // Logging out asks for confirmation. The dialog's button is found by its layout_ok text,
        // not by id.
        clickText(dialog(), home.getString(R.string.layout_ok));
        run(4000);
        assertFalse(bra.isConnected());
        // The bra is still on, so the disconnect came from the app, not from the bra going away.
        assertTrue(bra.isOn());
    }

    @Test
    public void theFactoryScreensDeviceInfoShowsTheConnectedBrasVersions() {
        // The "sex" preference is written directly and no account is registered here. The factory
        // screen is started straight away.
        app().getPreferences().edit().putInt("sex", 2).commit();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        StandInBra bra = StandInBra.switchOn();
        Activity factory = start(FactoryActivity.class);
        // The factory screen opens a scan dialog of its own when it starts. The wait lasts until
        // the bra's address shows in that dialog.
        until(() -> texts(dialog()).contains(StandInBra.ADDRESS), 5000);
        Dialog scan = dialog();
        click(factory, R.id.tv_switch_mode); // out of test-report mode, where device info is refused
        chooseDevice(scan, StandInBra.ADDRESS);
        until(bra::isConnected, 5000);
        // The extra 1.5 s after connecting lets the bra's answers reach the app before the device
        // info dialog is opened.
        run(1500);
        click(factory, R.id.tv_device_info);
        String info = texts(dialog());
        // The whole info text is the failure message, so a failed run shows exactly what the
        // dialog held.
        assertTrue(info, info.contains("Kbra_" + StandInBra.CODE) && info.contains("硬件版本：2.5.1") && info.contains("固件版本：1.0.5"));
    }

    @Test
    public void removingTheBraInUseFromMyDevicesDisconnectsIt() {
        Activity home = woman("13800000209");
        boolean[] bound = new boolean[1];
        // The bra is bound to the account through ApiUtils, not through the screens, so My Devices
        // has a row to remove. A one-element array carries the result out of the anonymous
        // handler.
        ApiUtils.bindDevice(PreferUtils.getUid(app()), StandInBra.CODE, StandInBra.ADDRESS, true,
                new ResponseHandler<Callback>(app(), Callback.class) {
                    @Override
                    public void onSuccess(Callback result) {
                        bound[0] = true;
                    }

                    @Override
                    public void onFailure(int code) {
                    }
                });
        // onFailure does nothing, so a failed bind shows up only as this wait timing out and the
        // later steps failing.
        until(() -> bound[0], 5000);
        StandInBra bra = StandInBra.switchOn();
        connect(home, bra);
        click(home, R.id.tab_mine);
        click(home, R.id.my_device_btn);
        Activity devices = next();
        run(1500);
        // The row's holder view opens the unbind dialog. Its text must mention disconnecting
        // before the unbind button is pressed.
        devices.findViewById(R.id.holder).performClick();
        run(500);
        assertTrue(texts(dialog()).contains(devices.getString(R.string.cancel_bind_and_disconnect)));
        clickText(dialog(), devices.getString(R.string.cancel_bind));
        until(() -> !bra.isConnected(), 5000);
        // The devices screen is finished and Home's massage tab selected. After 3 s the test
        // checks that Home shows the bra as not connected and that it stays disconnected.
        devices.finish();
        click(home, R.id.tab_massage);
        run(3000);
        assertFalse(bra.isConnected());
        assertTrue(texts(home).contains(home.getString(R.string.text_device_not_connected)));
    }

    @Test
    public void theBatteryAndItsChargingShowOnHome() {
        Activity home = woman("13800000206");
        StandInBra bra = StandInBra.switchOn();
        // The battery level and charge state are set before connecting. The assertions expect the
        // low battery text and a running AnimationDrawable on the battery view.
        bra.setBattery(8);
        bra.setChargeState(0x0C);
        connect(home, bra);
        ImageView battery = home.findViewById(R.id.battery_view);
        assertEquals(View.VISIBLE, battery.getVisibility());
        assertTrue(texts(home).contains(home.getString(R.string.layout_low_battery)));
        assertTrue(battery.getDrawable() instanceof AnimationDrawable);
        assertTrue(((AnimationDrawable) battery.getDrawable()).isRunning());
    }

    @Test
    public void theMineTabShowsTheConnectedBrasFirmware() {
        Activity home = woman("13800000207");
        StandInBra bra = StandInBra.switchOn();
        connect(home, bra);
        click(home, R.id.tab_mine);
        // This is the same firmware text the factory info test expects from the bra.
        assertTrue(texts(home).contains("1.0.5"));
    }

    @Test
    public void bluetoothOffShowsNotConnectedAndOnReconnects() {
        Activity home = woman("13800000208");
        StandInBra bra = StandInBra.switchOn();
        connect(home, bra);
        // bluetooth(false) disables the shadow adapter and broadcasts STATE_OFF. Within 1.5 s the
        // bra must be disconnected and Home must say so.
        bluetooth(false);
        run(1500);
        assertFalse(bra.isConnected());
        assertTrue(texts(home).contains(home.getString(R.string.text_device_not_connected)));
        bluetooth(true);
        // After STATE_ON the screen must get back to the connected text on its own, within 8 s.
        until(() -> texts(home).contains(home.getString(R.string.text_device_connected)), 8000);
        assertTrue(bra.isConnected());
    }

    @Test
    public void brasAdvertisingNoNameAreListedByTheirOwnNames() {
        Activity home = woman("13800000210");
        StandInBra.switchOn();
        Dialog scan = openScanDialog(home);
        // one heard with no advertisement record, one whose record holds its flags only
        ScanResult bare = heard("D0:B5:C2:4B:00:61", "Kbra_C1D2E3F4", null);
        ScanResult flagsOnly = heard("D0:B5:C2:4B:00:62", "Kbra_C2D3E4F5", new byte[]{2, 0x01, 0x06});
        // Both results are fed to every scan the app has running. activeScans returns a copy, so a
        // callback that stops or starts a scan does not change the list being walked.
        for (ShadowBluetoothLeScanner.ScanParams params : activeScans()) {
            params.scanCallback().onBatchScanResults(Arrays.asList(bare, flagsOnly));
        }
        run(1000);
        ListView list = scan.findViewById(R.id.device_type_list);
        StringBuilder seen = new StringBuilder();
        // A ListView lays out only the rows in view. Each row is selected to bring it into view,
        // and the texts seen at every step are added together, so rows below the fold are checked
        // too.
        for (int row = 0; row < list.getCount(); row++) {   // scrolled down row by row
            list.setSelection(row);
            run(200);
            seen.append(texts(scan));
        }
        String listed = seen.toString();
        assertTrue(listed, listed.contains("Kbra_C1D2E3F4") && listed.contains("D0:B5:C2:4B:00:61"));
        assertTrue(listed, listed.contains("Kbra_C2D3E4F5") && listed.contains("D0:B5:C2:4B:00:62"));
        // the one with no record can be chosen: the scan closes for the bind check
        for (int row = 0; find(scan.getWindow().getDecorView(), "D0:B5:C2:4B:00:61") == null; row++) {
            list.setSelection(row);
            run(200);
        }
        chooseDevice(scan, "D0:B5:C2:4B:00:61");
        run(1000);
        // The dialog closing after the choice shows that a result without a scan record can still
        // be picked.
        assertFalse(scan.isShowing());
    }

    @Test
    public void theBraLastConnectedIsListedFirstAmongTheNearbyOnes() {
        Activity home = woman("13800000211");
        StandInBra.switchOn("D0:B5:C2:4B:00:71", "A7B6C5D4");
        StandInBra.switchOn("D0:B5:C2:4B:00:81", "B8C7D6E5");
        // The second bra's address is saved as the last connected one before scanning, so it is
        // expected ahead of the bra switched on first.
        PreferUtils.saveConnectedDevice(app(), "D0:B5:C2:4B:00:81");
        ListView list = openScanDialog(home).findViewById(R.id.device_type_list);
        // The wait needs three entries and a device in the third, so both bras have been heard
        // before the order is read. Entry 0 is not checked.
        until(() -> list.getCount() == 3 && ((DeviceType) list.getItemAtPosition(2)).device != null, 5000);
        assertEquals("D0:B5:C2:4B:00:81", ((DeviceType) list.getItemAtPosition(1)).device.getDevice().getAddress());
        assertEquals("D0:B5:C2:4B:00:71", ((DeviceType) list.getItemAtPosition(2)).device.getDevice().getAddress());
    }

    // ---- helpers shared by the device tests ----

    /** A bra the phone hears with the given name and advertisement (null: none). */
    private static ScanResult heard(String address, String name, byte[] advertisement) {
        // The shadow's name is set on the device itself, so the app reads it from the device even
        // when the result has no scan record.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Each result has a fixed RSSI of -60 and the current time as its timestamp. A null
        // advertisement gives a result with no ScanRecord at all.
        return new ScanResult(device, advertisement == null ? null : ScanRecord.parseFromBytes(advertisement), -60,
                SystemClock.elapsedRealtimeNanos());
    }

    /** The scans the app has running. */
    private static java.util.List<ShadowBluetoothLeScanner.ScanParams> activeScans() {
        return new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans());
    }

    /** Scans from Home, chooses the bra and waits until the screen shows it connected and the bra has answered. */
    static void connect(Activity home, StandInBra bra) {
        // Uses StandInBra.ADDRESS, the address StandInBra.switchOn() gives when called with no
        // arguments.
        connect(home, bra, StandInBra.ADDRESS);
    }

    static void connect(Activity home, StandInBra bra, String address) {
        chooseDevice(openScanDialog(home), address);
        until(() -> texts(home).contains(home.getString(R.string.text_device_connected)), 5000);
        // The extra 1.5 s after the connected text appears lets the bra's replies come in before
        // the caller checks anything.
        run(1500);
        assertTrue(bra.isConnected());
    }

    /** The factory entry's screen (the second launcher icon) with its own scan dialog closed, and its scan menu open. */
    static Activity scanMenu() {
        // Location is granted before the screen starts, so the scan dialog it opens on start comes
        // up without a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity factory = start(FactoryActivity.class);
        run(500);
        // The scan dialog the factory screen opens on its own is closed with its cancel text
        // first. Only then does tapping the top menu show the popup that clickMenu expects.
        clickText(dialog(), factory.getString(R.string.layout_cancel));
        click(factory, R.id.wife_top_menu);
        return factory;
    }

    static void clickMenu(int id) {
        // The popup is taken from the application's shadow as the latest one shown. It must be
        // showing, or the tap would be on a closed menu.
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(id).performClick();
        run(1000);
    }

    /** The adapter turned off or on, as the system reports it. */
    static void bluetooth(boolean on) {
        // The shadow adapter's state is set first and the broadcast is sent after it. An app that
        // checks the adapter when the broadcast arrives then reads the same state.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    /** A PNG of the QR code of the text, as a phone camera would see it on a label. */
    static File qrPicture(String text) throws Exception {
        // The 240 by 240 matrix is copied pixel by pixel, with a set module black and an unset one
        // white, then written as a lossless PNG.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The file name in the cache directory is fixed, so each call overwrites the previous
        // picture.
        File png = new File(app().getCacheDir(), "label.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** A woman signed up through the register and profile screens, on Home; waits for each answer. */
    static Activity woman(String phone) {
        return signUp(phone, true);
    }

    /** Taps the connection text (the location permission granted as a user would) and returns the scan dialog once the bra is listed. */
    static Dialog openScanDialog(Activity home) {
        // Location is granted before the tap, as a user would allow it when asked. The dialog is
        // returned once any "Kbra_" name is listed, not a particular address.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        click(home, R.id.tv_connect_state);
        until(() -> texts(dialog()).contains("Kbra_"), 5000);
        return dialog();
    }
}
