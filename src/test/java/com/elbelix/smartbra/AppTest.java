package com.elbelix.smartbra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;
import stub.host.Phone;

/** The app on the stand-in phone, with the backend stand-in on; a user's moves and what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void switchOnBackend() {
        BackendServer.start();
        BackendServer.reset();
    }

    protected static SmartBraApp app() {
        return (SmartBraApp) RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Class<T> type) {
        return (T) Phone.start(new Intent(app(), type));
    }

    /** Runs the main looper (and lets the backend answer) for the given milliseconds. */
    protected static void run(long millis) {
        Phone.run(millis);
    }

    /** The screen the app opens next, started; waits up to 20 s of real time for it (network answers). */
    protected static Activity next() {
        Activity[] next = new Activity[1];
        until(() -> (next[0] = Phone.next()) != null, 20000);
        return next[0];
    }

    /** Runs the main looper until the condition holds, for up to the given milliseconds of real time. */
    protected static boolean until(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            run(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        run(1000);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String texts(Activity activity) {
        return Phone.texts(activity);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts a user sees on the dialog; "" when it does not show. */
    protected static String texts(Dialog dialog) {
        return dialog == null || !dialog.isShowing() ? "" : Phone.texts(dialog.getWindow().getDecorView());
    }

    /** Clicks the first visible text on the screen. */
    protected static void tapText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no '" + text + "' on the screen");
        }
        view.performClick();
        run(1000);
    }

    /** Taps the scan dialog's row of the bra at the address. */
    protected static void chooseDevice(Dialog scan, String address) {
        View view = find(scan.getWindow().getDecorView(), address);
        while (view != null && view.getId() != R.id.info_layout) {
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new AssertionError("no row for " + address);
        }
        view.performClick();
        run(500);
    }

    /** The text of the app's toast (a ToastDialog) showing now, "" when none shows. */
    protected static String shownToast() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View content = shown.get(i).isShowing() ? shown.get(i).findViewById(R.id.toast_content) : null;
            if (content instanceof TextView) {
                return ((TextView) content).getText().toString();
            }
        }
        return "";
    }

    /** Clicks the first view of the dialog whose text is the given one. */
    protected static void clickText(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no '" + text + "' on the dialog");
        }
        view.performClick();
        run(1000);
    }

    /** The first visible text view showing the text, under root. */
    protected static View find(View view, String text) {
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

    /** The SMS code the backend sent to the phone, once it has. */
    protected static String code(String phone) {
        until(() -> BackendServer.lastCode(phone) != null, 20000);
        return BackendServer.lastCode(phone);
    }

    /** A new account made on the register screen with the code the backend sent; ends on the profile screen. */
    protected static Activity register(String phone, String password) {
        Activity register = start(com.elbelix.smartbra.activity.register.RegisterActivity.class);
        type(register, R.id.et_account, phone);
        click(register, R.id.get_code);
        type(register, R.id.code_editor, code(phone));
        type(register, R.id.pwd_editor, password);
        click(register, R.id.register_btn);
        return next();
    }

    /** Fills the profile screen (gender, nickname, birthday) and saves it; the screen it leads to. */
    protected static Activity completeProfile(Activity profile, boolean woman, String nickname) {
        click(profile, woman ? R.id.women : R.id.man);
        type(profile, R.id.nick_name, nickname);
        click(profile, R.id.birthday);
        clickText(dialog(), profile.getString(android.R.string.ok));
        click(profile, R.id.right_text);
        run(2000);
        return next();
    }

    /** A user signed up and on the app's next screen: Home for a woman, the partner link for a man. */
    protected static Activity signUp(String phone, boolean woman) {
        return completeProfile(register(phone, "abc123"), woman, woman ? "小红" : "小明");
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
