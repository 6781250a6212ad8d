/*
 * Runs the factory app's flows against StandInBra and BackendServer: test mode with its report and
 * code writing, batch firmware upgrade with version and hardware choice, and batch power-off.
 * openFactoryApp stores sex 2, grants location and starts the package's launcher entry labelled as
 * the factory app, which opens a scan dialog. openTool builds on it to reach a tool screen through
 * FactoryToolActivity. Each test then checks screen texts and the bras' power, code, DFU mode and
 * frames after run or until waits.
 */
package com.elbelix.smartbra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elbelix.smartbra.activity.FactoryActivity;
import com.elbelix.smartbra.activity.FactoryToolActivity;
import com.elbelix.smartbra.bluetooth.protocol.base.AbstractProtocol.Cmd;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;

import stub.backend.BackendServer;
import stub.bra.StandInBra;
import stub.host.Phone;

/** The factory app (its own launcher entry): test mode with report and code writing, batch upgrade, batch power-off. */
public class FactoryTest extends AppTest {

    /**
     * A fresh bra: switchOn(FRESH, null) starts it with no code, so there is one to write.
     */
    private static final String FRESH = "D0:B5:C2:4B:00:11";

    @Test
    public void theFactoryTestsAFreshBraReportsItAndWritesItsCode() {
        StandInBra bra = StandInBra.switchOn(FRESH, null);
        Activity factory = openFactoryApp();
        assertEquals(FactoryActivity.class, factory.getClass());
        // The scan dialog opened on start is kept now, because dialog() later returns the newer
        // dialogs the mode switches bring up.
        Dialog scan = dialog();
        // The first toggle shows the mode-switch label without the report-upload entry; the second
        // toggles back before write-code mode is turned on.
        click(factory, R.id.tv_switch_mode);
        assertTrue(texts(factory).contains("切换测试模式"));
        assertFalse(texts(factory).contains("上传报告"));
        click(factory, R.id.tv_switch_mode);
        click(factory, R.id.tv_write_code_mode);
        assertTrue(texts(factory).contains("写码模式(已开启)"));

        chooseDevice(scan, FRESH);
        run(2000);
        // Two seconds in test mode leave the bra with a recorded massage value.
        assertNotNull(bra.getMassage());
        clickText(dialog(), "正常");
        // Marking the result as normal reports it, which shows up as a toast dialog.
        assertTrue(toastDialogs().contains("上报成功"));
        Dialog code = dialog();
        // a 1, i or l in second place is written as I, and the code in capitals
        ((EditText) find(code.getWindow().getDecorView(), EditText.class)).setText("a1b2c3d4");
        clickText(code, "确定");
        clickText(dialog(), "写入");
        run(2000);
        // Traced: "a1b2c3d4" has '1' in second place, which becomes 'I', and the rest is
        // capitalised, giving "AIB2C3D4".
        assertEquals("AIB2C3D4", bra.getCode());
        // Writing the code also switches the bra off.
        assertFalse(bra.isOn());
    }

    @Test
    public void aBatchUpgradeDownloadsTheFactoryFirmwareAndSendsEachBraIntoDfuMode() throws IOException {
        BackendServer.publish("factory", "1.0.6", "2.5", DeviceTest.dfuPackage("factory-1.0.6.zip"));
        // Two bras with codes, both expected in the upgrade screen's 3 s scan.
        StandInBra one = StandInBra.switchOn("D0:B5:C2:4B:00:21", "B1C2D3E4");
        StandInBra two = StandInBra.switchOn("D0:B5:C2:4B:00:31", "C1D2E3F4");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity upgrade = openTool(R.id.tv_batch_upgrade);
        run(3000);
        assertEquals(2, ((ListView) upgrade.findViewById(R.id.lv_device_list)).getCount());
        assertTrue(texts(upgrade).contains("重新扫描（已扫描2台）"));
        // The right-hand title action checks the backend for factory firmware and offers its
        // download.
        upgrade.findViewById(R.id.right_text).performClick();
        run(1500);
        assertTrue(texts(dialog()), texts(dialog()).contains("固件版本：1.0.6，硬件版本：2.5"));
        clickText(dialog(), "下载2.0");
        run(1500);
        assertTrue(texts(upgrade).contains("最新固件：1.0.6（硬件版本：2.5）"));
        // With the firmware downloaded, the same action now offers the upgrade.
        upgrade.findViewById(R.id.right_text).performClick();
        run(500);
        clickText(dialog(), "升级");
        // The bras are upgraded one after another, so the wait allows 15 s for both failures.
        until(() -> texts(upgrade).contains("失败：2台"), 15000);
        for (StandInBra bra : new StandInBra[]{one, two}) {
            List<byte[]> frames = bra.getFrames();
            // For each bra, UPGRADE_SHUT_DOWN in the second byte of the next-to-last frame, then
            // DFU in the first byte of the last frame: the order the upgrade sends them in; & 0xff
            // makes each byte unsigned.
            assertEquals(Cmd.UPGRADE_SHUT_DOWN, frames.get(frames.size() - 2)[1] & 0xff);
            assertEquals(Cmd.DFU, frames.get(frames.size() - 1)[0] & 0xff);
            assertTrue(bra.isInDfuMode());
        }
        // the Nordic library fails each upgrade here (see DeviceTest), and the batch moves on to the next bra
        assertTrue(texts(upgrade), texts(upgrade).contains("成功：0台　失败：2台"));
    }

    @Test
    public void aBatchUpgradeTakesFirmware1_0_5AsOlderThan1_0_10() throws IOException {
        // Versions compare by number per part: 10 > 5 in the third part puts 1.0.10 above the
        // bra's 1.0.5, though "1.0.10" sorts before "1.0.5" as text.
        BackendServer.publish("factory", "1.0.10", "2.5", DeviceTest.dfuPackage("factory-1.0.10.zip"));
        StandInBra bra = StandInBra.switchOn("D0:B5:C2:4B:00:61", "A1B2C3D4");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity upgrade = openTool(R.id.tv_batch_upgrade);
        run(3000);
        upgrade.findViewById(R.id.right_text).performClick();
        run(1500);
        clickText(dialog(), "下载2.0");
        run(1500);
        upgrade.findViewById(R.id.right_text).performClick();
        run(500);
        clickText(dialog(), "升级");
        until(() -> texts(upgrade).contains("失败：1台"), 15000);
        // the stand-in bra runs 1.0.5: sent into DFU mode, not switched off as up to date
        assertTrue(bra.isInDfuMode());
    }

    @Test
    public void factoryFirmwareForHardware10IsOfferedAsTheNewDevicesOne() throws IOException {
        // Firmware for hardware 10 alone is offered only under the 2.0 download button.
        BackendServer.publish("factory", "1.0.6", "10", DeviceTest.dfuPackage("factory-10.zip"));
        StandInBra.switchOn();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity upgrade = openTool(R.id.tv_batch_upgrade);
        upgrade.findViewById(R.id.right_text).performClick();
        run(1500);
        assertTrue(texts(dialog()), texts(dialog()).contains("下载2.0") && !texts(dialog()).contains("下载1.0"));
        clickText(dialog(), "取消下载");
        // and beside it one for hardware 9, the old devices' one
        BackendServer.publish("factory", "1.0.5", "9", DeviceTest.dfuPackage("factory-9.zip"));
        upgrade.findViewById(R.id.right_text).performClick();
        run(1500);
        clickText(dialog(), "下载2.0");
        run(1500);
        assertTrue(texts(upgrade), texts(upgrade).contains("最新固件：1.0.6（硬件版本：10）"));
    }

    @Test
    public void aBatchPowerOffSwitchesEachBraOffInTurn() {
        StandInBra one = StandInBra.switchOn("D0:B5:C2:4B:00:41", "D1E2F3A4");
        StandInBra two = StandInBra.switchOn("D0:B5:C2:4B:00:51", "E1F2A3B4");
        Activity powerOff = openTool(R.id.tv_batch_poweroff);
        click(powerOff, R.id.btn_batch_poweroff);
        run(1000);
        // The screen counts the bras switched off, and each bra reports itself off.
        assertTrue(texts(powerOff).contains("已关机2台"));
        assertFalse(one.isOn());
        assertFalse(two.isOn());
    }

    /**
     * The factory app from its own launcher icon, on a phone where a woman's account is kept (commands go to
     * a bra for gender 2) and location is allowed; it opens scanning.
     */
    private static Activity openFactoryApp() {
        // commit() writes the preference synchronously, so it is stored before the factory screen
        // reads it.
        app().getPreferences().edit().putInt("sex", 2).commit();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The package has more than one launcher entry; limiting the intent to this package and
        // matching by label picks the factory one.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        PackageManager pm = app().getPackageManager();
        for (ResolveInfo icon : pm.queryIntentActivities(launcher, 0)) {
            if (app().getString(R.string.factory_app_name).contentEquals(icon.loadLabel(pm))) {
                // setClassName pins the intent to the matched entry before it is started.
                Activity factory = Phone.start(launcher.setClassName(app(), icon.activityInfo.name));
                run(1500);
                return factory;
            }
        }
        throw new AssertionError("no launcher icon for the factory app");
    }

    /** Factory app, its scan closed, "more" -> factory tools -> the given tool. */
    private static Activity openTool(int tool) {
        Activity factory = openFactoryApp();
        // Closes the scan dialog the factory screen opens on start.
        clickText(dialog(), "取消");
        click(factory, R.id.tv_more_feature);
        Activity tools = next();
        assertEquals(FactoryToolActivity.class, tools.getClass());
        click(tools, tool);
        // The screen the chosen tool button opens.
        return next();
    }

    /** Picks the bra at this address in the scan dialog's list. */

    /** What the app's toast dialogs said, the latest of each. */
    private static String toastDialogs() {
        StringBuilder out = new StringBuilder();
        // Every dialog shown so far, kept where the class's simple name is ToastDialog, with their
        // texts joined by " | ".
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.getClass().getSimpleName().equals("ToastDialog")) {
                out.append(Phone.texts(d.getWindow().getDecorView())).append(" | ");
            }
        }
        return out.toString();
    }


    /**
     * Depth-first search from view for the first match, or null. A Class matches any instance of
     * it; anything else is cast to String and matches a TextView with exactly that text.
     */
    private static View find(View view, Object what) {
        if (what instanceof Class ? ((Class<?>) what).isInstance(view)
                : view instanceof TextView && ((String) what).contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
