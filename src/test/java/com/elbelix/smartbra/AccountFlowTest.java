/*
 * Robolectric tests that drive the account screens by typing and clicking, then check which screen
 * opens next, the toasts shown, the stored preferences, and the partner list read back from the
 * backend. The helpers open the Mine tab and fetch its fragment, hand a finished screen's result
 * back to its caller, and query linked phones through the app's own ApiUtils call. Each test uses
 * its own phone numbers. The failure tests also check that no further screen is started.
 */
package com.elbelix.smartbra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elbelix.smartbra.activity.HomeActivity;
import com.elbelix.smartbra.activity.LaunchActivity;
import com.elbelix.smartbra.activity.register.ConnectAccountActivity;
import com.elbelix.smartbra.activity.register.CountryCodeActivity;
import com.elbelix.smartbra.activity.register.ForgetPwdActivity;
import com.elbelix.smartbra.activity.register.LoginActivity;
import com.elbelix.smartbra.activity.register.PinyinComparator;
import com.elbelix.smartbra.activity.register.RegisterActivity;
import com.elbelix.smartbra.activity.register.SetNewPwdActivity;
import com.elbelix.smartbra.activity.register.model.SortLetter;
import com.elbelix.smartbra.activity.setting.ConnectAccountActivity2;
import com.elbelix.smartbra.fragment.MineFragment;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.SharePref;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.bean.ConnectAccountInfo;
import com.elbelix.smartbra.vo.result.ConnectAccountResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import stub.host.Phone;

/** Account flows beyond AccountTest: country code, forgotten password, partner link, log out, and the mistakes. */
public class AccountFlowTest extends AppTest {

    /** Opens the Mine tab of Home; its fragment, after its first queries have been answered. */
    static MineFragment mine(Activity home) {
        // The tab id depends on the stored gender: 2 selects tab_mine, and any other value selects
        // tab_husband_mine.
        click(home, PreferUtils.getGender(app()) == 2 ? R.id.tab_mine : R.id.tab_husband_mine);
        run(2500);
        // Searches every fragment of the activity, because the tab's fragment is reachable only
        // through the fragment manager.
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return (MineFragment) f;
            }
        }
        throw new AssertionError("no Mine tab");
    }

    /** Hands the result the last screen set back to the screen that started it for a result, as the system does. */
    static void returnResult(Activity caller, Activity callee) {
        // The caller must have started the callee for a result. receiveResult pairs the callee's
        // result code and intent with the intent taken from the caller's queue.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        ShadowActivity result = shadowOf(callee);
        shadowOf(caller).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
        run(1000);
    }

    /** The phones of the accounts linked with the logged-in user, as the backend lists them. */
    private static List<String> linkedPhones() {
        final List<String> phones = new ArrayList<>();
        // phones is filled only inside the callback, so it is returned after run(1000) has let the
        // response arrive.
        ApiUtils.queryConnect(PreferUtils.getUid(app()), new ResponseHandler<ConnectAccountResult>(app(), ConnectAccountResult.class) {
            @Override
            public void onSuccess(ConnectAccountResult result) {
                for (ConnectAccountInfo info : result.bodys.relates) {
                    phones.add(info.phone);
                }
            }

            @Override
            public void onFailure(int code) {
                // A refused query fails the calling test instead of returning an empty list.
                throw new AssertionError("relation list refused: " + code);
            }
        });
        run(1000);
        return phones;
    }

    @Test
    public void theCountryCodeIsChosenFromAListSortedByInitialWithALetterBar() {
        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.tv_country_code);
        CountryCodeActivity countries = (CountryCodeActivity) next();
        ListView list = countries.findViewById(R.id.lv_country);
        // Letters must never decrease, starting from A. '#' is always accepted and sets previous
        // to Z, so once a '#' appears only Z or '#' may follow, which puts '#' entries last.
        String previous = "A";
        int firstM = -1;
        for (int i = 0; i < list.getCount(); i++) {
            String letter = ((SortLetter) list.getItemAtPosition(i)).getSortLetters();
            assertTrue(letter + " after " + previous, letter.compareTo(previous) >= 0 || letter.equals("#"));
            // Records the first M row, the position the letter bar is expected to scroll to.
            if (firstM < 0 && letter.equals("M")) {
                firstM = i;
            }
            previous = letter.equals("#") ? "Z" : letter;
        }

        View bar = countries.findViewById(R.id.slidebar_letter);
        // Touches 12.5/27 of the way down the bar's padded height. The asserts below require that
        // point to select M.
        float y = bar.getPaddingTop() + (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) * 12.5f / 27;
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent before the checks, so the bar must show the letter and scroll
        // the list on the down event alone. The later ACTION_UP ends the gesture.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        idle();
        assertEquals("M", ((TextView) countries.findViewById(R.id.tv_prefix_letter)).getText().toString());
        assertEquals(firstM, list.getFirstVisiblePosition());
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));

        SortLetter chosen = (SortLetter) list.getItemAtPosition(firstM);
        // After the scroll, the first visible child holds row firstM, so it is passed as the
        // clicked view.
        list.performItemClick(list.getChildAt(0), firstM, firstM);
        assertTrue(countries.isFinishing());
        // The country screen finishes itself, so its result is handed back by hand before checking
        // the register screen's code field.
        returnResult(register, countries);
        assertEquals(chosen.getCountryCode(), ((TextView) register.findViewById(R.id.tv_country_code)).getText().toString());
    }

    @Test
    public void theCountryOrderHoldsEqualInitialsEqualAndPutsAtFirstAndHashLast() {
        PinyinComparator order = new PinyinComparator();
        for (String letter : new String[]{"@", "#", "M"}) {
            // Each initial, the special @ and # included, must compare equal to itself.
            assertEquals(letter, 0, order.compare(initial(letter), initial(letter)));
        }
        // @ must sort before A and # after Z. Both argument orders are checked so the comparator's
        // sign is consistent for these pairs.
        assertTrue(order.compare(initial("@"), initial("A")) < 0 && order.compare(initial("A"), initial("@")) > 0);
        assertTrue(order.compare(initial("#"), initial("Z")) > 0 && order.compare(initial("Z"), initial("#")) < 0);
    }

    private static SortLetter initial(String letter) {
        SortLetter entry = new SortLetter();
        entry.setSortLetters(letter);
        return entry;
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeSentAndTheNewOneLogsIn() {
        signUp("13800000201", true);
        Activity login = start(LoginActivity.class);
        click(login, R.id.forget_pwd);
        Activity forget = next();
        assertEquals(ForgetPwdActivity.class, forget.getClass());
        // The forgotten-password screen must open with the signed-up phone already filled in.
        assertEquals("13800000201", ((EditText) forget.findViewById(R.id.phone_editor)).getText().toString());
        click(forget, R.id.get_code);
        type(forget, R.id.code_editor, code("13800000201"));
        click(forget, R.id.save_btn);
        Activity newPwd = next();
        assertEquals(SetNewPwdActivity.class, newPwd.getClass());
        type(newPwd, R.id.pwd_editor1, "new456");
        type(newPwd, R.id.pwd_editor2, "new456");
        click(newPwd, R.id.save_btn);
        // Saving finishes the new-password screen. The login screen started earlier is then reused
        // with the new password.
        assertTrue(newPwd.isFinishing());

        type(login, R.id.phone_editor, "13800000201");
        type(login, R.id.pwd_editor, "new456");
        click(login, R.id.login_btn);
        assertEquals(HomeActivity.class, next().getClass());
    }

    @Test
    public void aManCompletingHisProfileLinksHisPartnerWithTheCodeSentToHerPhone() {
        // The partner's account is registered first so there is an existing number to link to.
        register("13800000211", "abc123");
        // With false, signUp must end on the link screen instead of Home, as the next assertion
        // requires.
        Activity link = signUp("13800000212", false);
        assertEquals(ConnectAccountActivity.class, link.getClass());
        type(link, R.id.phone_editor, "13800000211");
        click(link, R.id.get_code);
        type(link, R.id.code_editor, code("13800000211"));
        click(link, R.id.confirm_btn);
        run(1000);
        assertEquals(HomeActivity.class, next().getClass());
        // The backend must now list exactly the partner's number for this user.
        assertEquals(List.of("13800000211"), linkedPhones());
    }

    @Test
    public void aPartnerIsLinkedFromMineAndShownThere() {
        register("13800000221", "abc123");
        Activity home = signUp("13800000222", true);
        MineFragment mine = mine(home);
        // The reference is kept so the same TextView can be checked after the link screen's result
        // comes back.
        TextView linked = mine.getView().findViewById(R.id.connect_account);
        linked.performClick();
        Activity link = next();
        assertEquals(ConnectAccountActivity2.class, link.getClass());
        type(link, R.id.phone_editor, "13800000221");
        click(link, R.id.get_code);
        type(link, R.id.code_editor, code("13800000221"));
        click(link, R.id.confirm_btn);
        run(1500);
        assertTrue(link.isFinishing());
        // The connect_account text is checked only after the link screen's result has been handed
        // back to Home.
        returnResult(home, link);
        assertEquals("13800000221", linked.getText().toString());
    }

    @Test
    public void loggingOutFromMineLeadsToLoginNowAndAtTheNextStart() {
        Activity home = signUp("13800000231", true);
        // A head image path is stored first so the test can show that logging out clears it.
        SharePref.put(app(), "head_path", "/sdcard/IMG_1_crop.jpg");
        MineFragment mine = mine(home);
        mine.getView().findViewById(R.id.login_out).performClick();
        clickText(dialog(), home.getString(R.string.layout_ok));
        assertEquals(LoginActivity.class, next().getClass());
        assertTrue(home.isFinishing());
        // After logging out, the stored uid must be -1.
        assertEquals(-1, PreferUtils.getUid(app()));
        assertEquals("", SharePref.get(app(), "head_path", ""));

        // With the first-open flag saved as true, a restarted LaunchActivity must lead to Login,
        // not to the guide a fresh install shows.
        PreferUtils.saveIsOpenFirstTime(app(), true);
        start(LaunchActivity.class);
        run(2000);
        assertEquals(LoginActivity.class, next().getClass());
    }

    @Test
    public void anEmptyPhoneIsAskedForBeforeLoggingIn() {
        Activity login = start(LoginActivity.class);
        type(login, R.id.phone_editor, "");
        type(login, R.id.pwd_editor, "abc123");
        click(login, R.id.login_btn);
        // The empty phone is refused with the input-phone hint, and Phone.next() stays null.
        assertEquals(login.getString(R.string.login_hint_input_phone), shownToast());
        assertNull(Phone.next());
    }

    @Test
    public void aWrongPasswordIsRefusedAndCleared() {
        register("13800000241", "abc123");
        Activity login = start(LoginActivity.class);
        type(login, R.id.phone_editor, "13800000241");
        type(login, R.id.pwd_editor, "abc124");
        click(login, R.id.login_btn);
        // The refusal comes back from the server, so the test waits (limit 20000) for a toast to
        // appear. Either message wording is accepted.
        until(() -> toast() != null, 20000);
        assertTrue(toast(), toast().contains("密码错误") || toast().contains("Wrong password"));
        // A refused login must also empty the password field.
        assertEquals("", ((EditText) login.findViewById(R.id.pwd_editor)).getText().toString());
        assertNull(Phone.next());
    }

    @Test
    public void aWrongCodeIsRefusedAtRegistration() {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.et_account, "13800000251");
        click(register, R.id.get_code);
        String code = code("13800000251");
        // Types a code guaranteed to differ from the one issued: 000001 if the issued code is
        // 000000, otherwise 000000.
        type(register, R.id.code_editor, code.equals("000000") ? "000001" : "000000");
        type(register, R.id.pwd_editor, "abc123");
        click(register, R.id.register_btn);
        // The code-sent toast appears first, so the wait skips it and stops at the next toast.
        until(() -> toast() != null && !toast().equals(register.getString(R.string.forget_pwd_code_sended)), 20000);
        assertTrue(toast(), toast().contains("验证码错误") || toast().contains("Wrong or expired"));
        assertNull(Phone.next());
    }

    @Test
    public void aPasswordIsSixToTwentyLettersOrDigits() {
        // Lengths 6 and 20 are the accepted bounds, in any mix of letters and digits.
        for (String good : new String[]{"abc123", "ABCDEF", "123456", "abcdefghij0123456789"}) {
            assertTrue(good, Utils.matchsNumbersOrLetters(good));
        }
        // Lengths 5 and 21 are rejected, as are spaces, hyphens, non-ASCII characters and the
        // empty string.
        for (String bad : new String[]{"abc12", "abcdefghij0123456789x", "abc 123", "abc-123", "密码abcdef", ""}) {
            assertTrue(bad, !Utils.matchsNumbersOrLetters(bad));
        }
    }

    @Test
    public void differingNewPasswordsAreRefusedOnTheSpot() {
        // Started directly with a uid extra, skipping the code step, so only the mismatch check
        // runs.
        Activity newPwd = Phone.start(new Intent(app(), SetNewPwdActivity.class).putExtra(SetNewPwdActivity.EXTRA_UID, 1));
        type(newPwd, R.id.pwd_editor1, "new456");
        type(newPwd, R.id.pwd_editor2, "new457");
        click(newPwd, R.id.save_btn);
        assertEquals(newPwd.getString(R.string.reset_pwd_differ), shownToast());
        // A mismatch must leave the screen open so the user can retype.
        assertTrue(!newPwd.isFinishing());
    }
}
