/*
 * Drives the Mine screen and the screens it opens for the signed-up user's profile: nickname and
 * signature, birthday and gender, an avatar picked from the gallery and cropped, about us, the
 * help and agreement web pages, the update check, and the crash handler. Most tests make changes
 * through the user interface, then call userInfo() to query the stub backend and confirm the
 * change was stored. Gallery, crop, permission and installer screens are not run; each one is
 * answered through Robolectric's shadow activity in the order the app starts them. Files are
 * fetched over HTTP with get() so that uploaded avatars, web pages and downloads can be compared
 * byte for byte or by image size.
 */
package com.elbelix.smartbra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.custom.widget.wheel.WheelView;
import com.elbelix.smartbra.activity.setting.AboutUsActivity;
import com.elbelix.smartbra.activity.setting.SetNickNameActivity;
import com.elbelix.smartbra.activity.setting.WebActivity;
import com.elbelix.smartbra.crash.CrashHandler;
import com.elbelix.smartbra.fragment.MineFragment;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.DirUtils;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.vo.result.UserInfoResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;

/** Mine's profile rows (nickname, signature, birthday, gender, avatar), about us, web pages, update check, crash log. */
public class ProfileTest extends AppTest {

    private static TextView row(MineFragment mine, int id) {
        return mine.getView().findViewById(id);
    }

    /** The user's details as a fresh query to the backend returns them. */
    private static UserInfoResult userInfo() {
        // A one-slot array, because the anonymous handler can only write to an effectively final
        // variable.
        final UserInfoResult[] answer = new UserInfoResult[1];
        ApiUtils.queryUserInfo(PreferUtils.getUid(app()), new ResponseHandler<UserInfoResult>(app(), UserInfoResult.class) {
            @Override
            public void onSuccess(UserInfoResult result) {
                answer[0] = result;
            }

            @Override
            public void onFailure(int code) {
                // Throwing here makes a refused query fail the test instead of leaving the answer
                // null.
                throw new AssertionError("user info refused: " + code);
            }
        });
        // Gives the asynchronous response time to arrive before the answer is read.
        run(1000);
        assertNotNull("no answer to the user-info query", answer[0]);
        return answer[0];
    }

    /**
     * Collects every view of the given type, including the root, in depth-first pre-order. Callers
     * pick wheels by their position in that order.
     */
    private static List<View> all(View view, Class<?> type, List<View> out) {
        if (type.isInstance(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
        return out;
    }

    @Test
    public void theNicknameAndSignatureAreEditedFromMine() {
        Activity home = signUp("13800000301", true);
        MineFragment mine = AccountFlowTest.mine(home);
        int[] rows = {R.id.nick_name, R.id.sign};
        String[] values = {"小兰", "每天都开心"};
        for (int i = 0; i < rows.length; i++) {
            // The nickname row and the signature row both open the same edit screen. returnResult
            // hands its result back to Home, and that is what updates the row on Mine.
            row(mine, rows[i]).performClick();
            Activity edit = next();
            assertEquals(SetNickNameActivity.class, edit.getClass());
            type(edit, R.id.editor, values[i]);
            click(edit, R.id.right_text);
            run(500);
            assertTrue(edit.isFinishing());
            AccountFlowTest.returnResult(home, edit);
            assertEquals(values[i], row(mine, rows[i]).getText().toString());
        }
        // Only the signature is checked against the backend, because it was the last value saved.
        assertEquals("每天都开心", userInfo().bodys.signature);
    }

    @Test
    public void theBirthdayAndGenderAreChangedFromMine() {
        Activity home = signUp("13800000311", true);
        MineFragment mine = AccountFlowTest.mine(home);
        row(mine, R.id.birthday).performClick();
        Dialog picker = dialog();
        List<View> wheels = all(picker.getWindow().getDecorView(), WheelView.class, new ArrayList<View>());
        ((WheelView) wheels.get(1)).setCurrentItem(5);
        ((WheelView) wheels.get(2)).setCurrentItem(14);
        clickText(picker, home.getString(android.R.string.ok));
        run(1000);
        String birthday = row(mine, R.id.birthday).getText().toString();
        assertTrue(birthday, birthday.endsWith("-06-15"));
        assertEquals(birthday, userInfo().bodys.birthday);

        row(mine, R.id.gender).performClick();
        // Confirming the gender dialog as it opens sets gender 1. The check on the bottom bar
        // shows that Home switches to the husband's layout at once.
        dialog().findViewById(R.id.confirm).performClick();
        run(2000);
        assertEquals(1, PreferUtils.getGender(app()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.husband_bottom_bar).getVisibility());
        assertEquals(1, userInfo().bodys.sex);
    }

    @Test
    public void aPhotoFromTheGalleryIsCroppedShownAndUploadedAsTheAvatar() throws IOException {
        Activity home = signUp("13800000321", true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Reading storage is denied at first so that choosing a photo makes the app ask for it.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MineFragment mine = AccountFlowTest.mine(home);
        // the user has closed the permission screen Home opened at its start
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ImageView header = mine.getView().findViewById(R.id.header);
        header.performClick();
        dialog().findViewById(R.id.photo).performClick();
        // and grants reading the pictures when asked for them
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // The request also starts a permission screen. Taking it off the queue leaves the gallery
        // as the next screen.
        shadowOf(home).getNextStartedActivityForResult(); // the permission screen
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A result of 0 is PERMISSION_GRANTED.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});

        // the gallery hands back a picture on the phone
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
        photo.getParentFile().mkdirs();
        // The picked photo is 64 pixels square and red, while the crop output below is 48 and
        // blue. Seeing 48 pixels of blue in the header and at the uploaded URL proves that the
        // cropped image, not the original, was shown and uploaded.
        writePng(photo, 64, Color.RED);
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        run(500);

        // the crop writes its square where it was asked to
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written to the file the crop request named, because the app reads it back
        // from there.
        writePng(new File(output.getPath()), 48, Color.BLUE);
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        run(2000);

        Bitmap shown = ((BitmapDrawable) header.getDrawable()).getBitmap();
        assertEquals(48, shown.getWidth());
        assertEquals(Color.BLUE, shown.getPixel(10, 10));
        String headerUrl = userInfo().bodys.headerUrl;
        assertTrue(headerUrl, headerUrl.startsWith("https://"));
        assertEquals(48, android.graphics.BitmapFactory.decodeStream(get(headerUrl)).getWidth());
    }

    @Test
    public void anAvatarCroppedOnTheNewProfileIsUploadedWithIt() throws IOException {
        Activity profile = register("13800000322", "abc123");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // All three permissions are granted in advance, so no permission screen comes before the
        // gallery here.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        profile.findViewById(R.id.header).performClick();
        dialog().findViewById(R.id.photo).performClick();
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
        photo.getParentFile().mkdirs();
        writePng(photo, 64, Color.RED);
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        run(500);
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        writePng(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 48, Color.BLUE);
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        run(2000);
        // The avatar is only checked after the profile is completed, because it is expected to be
        // uploaded as part of saving the profile.
        completeProfile(profile, true, "小红");
        String headerUrl = userInfo().bodys.headerUrl;
        assertTrue(headerUrl, headerUrl != null && headerUrl.startsWith("http"));
        assertEquals(48, android.graphics.BitmapFactory.decodeStream(get(headerUrl)).getWidth());
    }

    @Test
    public void aboutUsShowsTheCompanyTheBackendNames() {
        signUp("13800000331", true);
        // The activity needs the DID extra. The three fields checked must match what the stub
        // backend serves, because nothing in the app supplies them.
        Activity about = stub.host.Phone.start(new Intent(app(), AboutUsActivity.class).putExtra(AboutUsActivity.DID, "1"));
        run(1000);
        assertEquals("Elbelix", ((TextView) about.findViewById(R.id.company)).getText().toString());
        assertEquals("+00 000 000 000", ((TextView) about.findViewById(R.id.phone_num)).getText().toString());
        assertEquals("service@api.example", ((TextView) about.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void helpAndTheUserAgreementAreTheBackendsPages() throws IOException {
        Activity home = signUp("13800000341", true);
        MineFragment mine = AccountFlowTest.mine(home);
        int[] rows = {R.id.suggestion, R.id.user_agreement};
        String[] titles = {home.getString(R.string.help_and_feedback), home.getString(R.string.mine_user_protocol)};
        for (int i = 0; i < rows.length; i++) {
            mine.getView().findViewById(rows[i]).performClick();
            Activity web = next();
            assertEquals(WebActivity.class, web.getClass());
            assertTrue(texts(web).contains(titles[i]));
            // The page's URL is read from the WebView and then fetched separately, because
            // Robolectric does not render it. An HTTPS address and an h3 heading show that it is
            // the backend's page.
            String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
            assertTrue(url, url.startsWith("https://"));
            String page = new String(readAll(get(url)), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<h3>"));
        }
    }

    @Test
    public void theUpdateCheckOffersOnlyANewerAppAndDownloadsItForTheInstaller() throws IOException {
        // The first release has the installed version code, so the check must say the app is
        // current. The second release has a code one higher, so it must be offered.
        File same = release("smartbra-271.apk", 3000);
        BackendServer.publish("app", String.valueOf(BuildConfig.VERSION_CODE), BuildConfig.VERSION_NAME, same);
        Activity home = signUp("13800000351", true);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MineFragment mine = AccountFlowTest.mine(home);
        mine.getView().findViewById(R.id.version_update).performClick();
        run(1000);
        assertTrue(toast(), toast().contains("latest") || toast().contains("最新"));
        assertEquals(home.getString(R.string.text_no_new_version), row(mine, R.id.apk_version).getText().toString());

        File newer = release("smartbra-272.apk", 200000);
        BackendServer.publish("app", String.valueOf(BuildConfig.VERSION_CODE + 1), "2.7.2", newer);
        mine.getView().findViewById(R.id.version_update).performClick();
        run(1000);
        assertTrue(texts(dialog()), texts(dialog()).contains("检测到新版本"));
        assertEquals(home.getString(R.string.text_find_new_version), row(mine, R.id.apk_version).getText().toString());
        // Accepting the dialog starts the download. The installer only opens once the download
        // finishes, hence the wait of up to 10 seconds.
        clickText(dialog(), home.getString(R.string.layout_ok));
        Intent[] installer = new Intent[1];
        until(() -> (installer[0] = shadowOf(app()).getNextStartedActivity()) != null, 10000);
        assertNotNull("the installer was not opened", installer[0]);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // from Android 7 on the installer gets the file through the app's FileProvider, with leave to read it
        assertEquals("content", installer[0].getData().getScheme());
        assertTrue((installer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the file back through the content resolver, and comparing it with the published
        // bytes, shows the download arrived whole and that the provider serves it.
        File got = new File(app().getCacheDir(), "installer-read.apk");
        try (InputStream in = app().getContentResolver().openInputStream(installer[0].getData())) {
            Files.copy(in, got.toPath());
        }
        assertArrayEquals(Files.readAllBytes(newer.toPath()), Files.readAllBytes(got.toPath()));
    }

    /** A release file of the given size, with bytes that differ from place to place. */
    private static File release(String name, int size) throws IOException {
        byte[] bytes = new byte[size];
        // Seeding with the size makes each release's bytes the same from run to run, while the two
        // sizes give different content.
        new java.util.Random(size).nextBytes(bytes);
        File file = new File(app().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void anUncaughtExceptionIsWrittenToTheCrashLogAndHandedOn() throws Exception {
        // what the app installed at its start (Bugly's handler over the app's own), with a recorder put
        // beneath the app's handler as the one it found there
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        // CrashHandler keeps the handler it found when init ran in this field. The value is saved
        // so it can be put back, and replaced so that handing on can be observed.
        Field previous = CrashHandler.class.getDeclaredField("mDefaultHandler");
        previous.setAccessible(true);
        Object found = previous.get(CrashHandler.getInstance());
        final List<Throwable> handedOn = new ArrayList<>();
        // A recorder is made the default just while init runs, so CrashHandler takes it as the
        // handler it hands on to. Then the handlers the app installed are put back as the default.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        CrashHandler.getInstance().init(app());
        Thread.setDefaultUncaughtExceptionHandler(installed);
        // The names already in the log directory are noted so that only the file this crash writes
        // is counted.
        List<String> before = names(new File(DirUtils.LOG_DIR).list());
        try {
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("the bra went away");
            }, "crashing");
            crashing.start();
            // join waits until the thread ends. The uncaught-exception handlers run on that thread
            // before it ends, so the log and the recorder are complete here.
            crashing.join();
        } finally {
            // Puts back the handler found before, so later crashes in the same process are handed
            // on as before.
            previous.set(CrashHandler.getInstance(), found);
        }

        List<String> logs = names(new File(DirUtils.LOG_DIR).list());
        logs.removeAll(before);
        // Exactly one new log file must hold the exception and the thread name given when the
        // thread was built. The recorder must have got that exception exactly once.
        assertEquals(1, logs.size());
        String log = new String(Files.readAllBytes(new File(DirUtils.LOG_DIR, logs.get(0)).toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("java.lang.IllegalStateException: the bra went away"));
        assertTrue(log, log.contains("thread=crashing"));
        assertEquals(1, handedOn.size());
        assertSame(IllegalStateException.class, handedOn.get(0).getClass());
    }

    private static List<String> names(String[] files) {
        // File.list returns null when the directory does not exist yet. Copying into an ArrayList
        // makes the list resizable, which removeAll needs.
        return files == null ? new ArrayList<String>() : new ArrayList<>(java.util.Arrays.asList(files));
    }

    private static void writePng(File file, int size, int color) throws IOException {
        // A square of one colour, so any pixel and the width are enough to tell images apart. PNG
        // is lossless and ignores the quality argument.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static InputStream get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Any answer other than 200 fails with the URL in the message. The caller gets the open
        // body stream.
        assertEquals(url, 200, connection.getResponseCode());
        return connection.getInputStream();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // Try-with-resources closes the stream after it has been read to the end.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
