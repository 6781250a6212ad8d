/*
 * Stand-in for the app's backend, which can't be had here: a small in-process HTTPS server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1 at the port of ApiConstant.ADDRESS, answering the calls of
 * ApiUtils and the WebView pages under /app/html, on its own in-memory store (it lives as long as the JVM).
 * Fields that ApiUtils encrypts with AESUtil are decrypted with AESUtil.KEY / AESUtil.IV; md5Code is
 * ignored. Pushes to a partner go through the JPush stand-in (alias = the partner's uId).
 * The host names the app uses point here through a hosts file: -Djdk.net.hosts.file=stubs/hosts.
 * Its certificate and key (self-signed for those names) are in stubs/backend.p12, which the JVM is given
 * as -Djavax.net.ssl.trustStore so that the app's HTTP clients trust it.
 */
package stub.backend;

import com.elbelix.smartbra.ApiConstant;
import com.elbelix.smartbra.utils.AESUtil;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each request goes through handle: Req.read strips the path prefix of ApiConstant.ADDRESS, picks
 * Chinese or English text from the lang or Accept-Language header and gathers query, form and
 * multipart fields. dispatch then runs the handler for that path under the class lock, so handlers
 * share the static maps and one seq counter that numbers users, files, devices, records and
 * reminders alike. A Refusal becomes status 0 with its errorCode, a map is wrapped by ok as status
 * 1, null gives 404 and a Raw goes out as is. Queued pushes are sent after the answer. SMS codes
 * are only stored, read back with lastCode.
 */
public final class BackendServer {

    // error codes: 301 and 501 are the ones the app tells apart (utils.ErrorCode); the rest only need to be non-zero
    private static final int BAD_PARAM = 101, WRONG_CODE = 102, PHONE_TAKEN = 103, NO_SUCH_USER = 104,
            WRONG_PASSWORD = 105, NOT_RELATED = 201, NO_NEW_VERSION = 301, DEVICE_TAKEN = 401,
            NO_SUCH_DEVICE = 402, NO_PERIOD_PARAMS = 501, NO_SUCH_RECORD = 502;
    private static final long CODE_LIFE_MS = 10 * 60 * 1000L;
    private static final int TOTAL_WATER = 2000;     // ml a day, sent as totalWtater

    private static final URI BASE = URI.create(ApiConstant.ADDRESS);
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpsServer server;
    private static ExecutorService executor;
    private static File fileDir;

    // ---- store ----
    private static int seq;
    private static final Map<Integer, User> users = new HashMap<>();
    private static final Map<String, Code> codes = new HashMap<>();           // phone -> last code issued
    private static final List<Integer> resetAllowed = new ArrayList<>();      // uIds that passed the forgot-password code
    private static final Map<Integer, List<Integer>> relations = new HashMap<>(); // uId -> partners, newest last
    private static final Map<String, Integer> loves = new HashMap<>();        // "from>to" -> unseen hearts
    private static final Map<Integer, int[]> interacts = new HashMap<>();     // id -> {from, to, status}
    private static final Map<String, Device> devices = new LinkedHashMap<>(); // MAC (upper case) -> device
    private static final Map<String, String> retrievals = new HashMap<>();    // "uId/MAC" -> phone the code went to
    private static final Map<Integer, Menses> menses = new HashMap<>();
    private static final Map<Integer, List<Record>> records = new HashMap<>();
    private static final Map<Integer, Remind> reminds = new LinkedHashMap<>();
    private static final Map<Integer, Drink> drinks = new HashMap<>();
    private static final Map<Integer, List<Object[]>> waterReadings = new HashMap<>(); // uId -> {date, val}
    private static final Map<Integer, File> files = new HashMap<>();
    private static final List<String> feedbacks = new ArrayList<>();
    private static final List<Map<String, String>> factoryReports = new ArrayList<>();
    private static final List<Release> releases = new ArrayList<>();          // published, oldest first

    private BackendServer() {
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            fileDir = Files.createTempDirectory("backend-files").toFile();
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", BASE.getPort()), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("backend stand-in cannot start: " + e, e);
        }
        server.createContext("/", BackendServer::handle);
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        // the dispatcher thread takes the daemon flag of the thread that starts it: a server left running
        // must not keep the JVM alive
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** TLS with the key in the key store the JVM trusts (javax.net.ssl.trustStore, default stubs/backend.p12). */
    public static SSLContext tls() throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/backend.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /** Empties the store; it otherwise lasts as long as the JVM (users, codes, relations, devices, periods, reminders, water, files...). */
    public static synchronized void reset() {
        seq = 0;
        users.clear();
        codes.clear();
        resetAllowed.clear();
        relations.clear();
        loves.clear();
        interacts.clear();
        devices.clear();
        retrievals.clear();
        menses.clear();
        records.clear();
        reminds.clear();
        drinks.clear();
        waterReadings.clear();
        for (File f : files.values()) f.delete();
        files.clear();
        feedbacks.clear();
        factoryReports.clear();
        releases.clear();
    }

    /**
     * Publishes a release that the version checks offer when it is newer than the caller's, its file served
     * at a download URL: kind "app" (version = the versionCode, label = the version name shown), "firmware"
     * (version as the bra reports it, e.g. "1.0.6"; label = the hardware version it is for, null for any) or
     * "factory" (factory firmware: version as for "firmware", label = the hardware version it fits).
     */
    public static synchronized void publish(String kind, String version, String label, File file) {
        if (!Arrays.asList("app", "firmware", "factory").contains(kind) || kind.equals("factory") && label == null) {
            throw new IllegalArgumentException(kind + " " + label);
        }
        Release release = new Release();
        release.kind = kind;
        release.version = version;
        release.label = label;
        release.time = now();
        try {
            File copy = new File(fileDir, ++seq + "_" + file.getName().replaceAll("[^A-Za-z0-9._-]", "_"));
            Files.copy(file.toPath(), copy.toPath());
            files.put(seq, copy);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        release.url = BASE + "/upload/file/" + seq;
        releases.add(release);
    }

    /** The SMS code last issued to this phone and not used yet, or null. */
    public static synchronized String lastCode(String phone) {
        Code c = codes.get(phone);
        return c == null ? null : c.code;
    }

    // ---- transport ----

    private static void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        Object result;
        try {
            r.read(ex);
            synchronized (BackendServer.class) {
                result = dispatch(r);
            }
        } catch (Refusal e) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("status", 0);
            m.put("errorCode", e.code);
            m.put("errorMsg", e.getMessage());
            result = m;
        } catch (RuntimeException e) {
            e.printStackTrace();
            result = new Raw(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        Raw raw = result instanceof Raw ? (Raw) result : result == null
                ? new Raw(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8))
                : new Raw(200, "application/json; charset=UTF-8", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.body);
        }
        // pushes go out after the answer, each to the partner's alias (its uId)
        for (String[] p : r.pushes) {
            try {
                cn.jpush.android.api.JPushInterface.pushMessage(p[0], p[1], p[2]);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private static Object dispatch(Req r) throws IOException {
        switch (r.path) {
            case "user/getPhoneCodeLang.do": return getCode(r);
            case "user/register.do": return register(r);
            case "user/login.do": return login(r);
            case "user/phoneActivationPwd.do": return checkFindPwdCode(r);
            case "user/phoneUpdatePassword.do": return findChangePwd(r);
            case "user/edit.do": return editUser(r);
            case "user/detail.do": return ok(view(user(r.decInt("uId"), r)));
            case "loginInfo/updateAndriod.do": return loginTokenUpdate(r);
            case "loginInfo/logout.do": return logout(r);
            case "upload/fileUpload.do": return upload(r);
            case "userRelate/relate.do": return relate(r);
            case "userRelate/getRelateUsersList.do": return relateList(r);
            case "userRelate/unRelate.do": return unrelate(r);
            case "userRelate/updateUserRelateDoType.do": return moveToCentre(r);
            case "interact/request.do": return interact(r);
            case "interact/interactStatus.do": return interactStatus(r);
            case "knead/nead.do": return massage(r);
            case "sendLove/sendLove.do": return sendLove(r);
            case "sendLove/updateRelateStatus.do": return cleanLove(r);
            case "usersDevice/checkBondedDevices.do": return checkBound(r);
            case "usersDevice_v2/bindingDevice.do": return bind(r, true);
            case "usersDevice_v2/oldBindingDevice.do": return bind(r, false);
            case "usersDevice_v2/unbind.do": return unbind(r);
            case "usersDevice/getUserBondedDevices.do": return deviceList(r);
            case "SMS/sendCodeForFindDevice.do": return sendCodeForFindDevice(r);
            case "usersDevice/getBackDevice.do": return getBackDevice(r);
            case "mensesI/getMenses.do": return ok(periodParams(r, user(r.i("uId"), r).uId));
            case "mensesI/addMenses.do": return setPeriodParams(r);
            case "mensesRecord/getMensesRecord.do": return periodRecords(r);
            case "mensesRecord/editMensesRecord.do": return editPeriod(r);
            case "remind/add.do": return addRemind(r);
            case "remind/list.do": return remindList(r);
            case "remind/edit.do": return editRemind(r);
            case "remind/del.do": return delRemind(r);
            case "drinkWater/saveDrinkWater.do": return saveDrink(r);
            case "drinkWater/getLastDrinkWater.do": return lastDrink(r);
            case "waterContent/saveWaterContent.do": return saveWater(r);
            case "waterContent/getWaterContents.do": return waterDays(r);
            case "appConfig/config.do": return appConfig(r);
            case "appVersion/getLatestVersion.do": return appRelease(r);
            case "deviceVersion/getNewFirmwarePackage.do": return firmwareRelease(r);
            case "factory/getLatestVersions.do": return factoryReleases(r);
            case "factory/uploadReport.do": return factoryReport(r);
            case "factory/uploadReportFile.do": return factoryReportFile(r);
            case "about/getAbout.do": return about(r);
            case "default/userAgreement.do": return ok(map("content", agreementText(r)));
            case "default/operating.do": return ok(map("content", r.t("Operated by Elbelix.", "本服务由 Elbelix 运营。")));
            case "feedback/saveFeedback.do": user(r.i("uId"), r); feedback(r); return ok(map());
            case "adv/getTodayStartingAdv.do":
                return ok(map("link", BASE + "/html/helpLang.do", "advImg", BASE + "/img/adv-" + day(0).replace("-", "") + ".png", "cmpId", 1));
            case "html/helpLang.do": return helpPage(r);
            case "html/agreementLang.do": return page(r.t("User agreement", "用户协议"), "<p>" + esc(agreementText(r)) + "</p>");
            case "html/feedback.do": feedback(r); return page(r.t("Feedback", "意见反馈"), "<p>" + r.t("Thank you for your feedback.", "感谢您的反馈。") + "</p>");
            default:
                if (r.path.startsWith("upload/file/")) return servedFile(r.path.substring("upload/file/".length()));
                if (r.path.startsWith("img/") && r.path.endsWith(".png")) return image(r.path.substring(4, r.path.length() - 4));
                return null;
        }
    }

    // ---- account ----

    private static Object getCode(Req r) {
        String phone = r.need(r.dec("phone"), "phone");
        boolean forRegister = r.has("CountryCode");
        User u = byPhone(phone);
        if (forRegister && u != null) throw new Refusal(PHONE_TAKEN, r.t("This phone number is already registered", "该手机号已注册"));
        if (!forRegister && u == null) throw new Refusal(NO_SUCH_USER, r.t("This phone number is not registered", "该手机号未注册"));
        codes.put(phone, new Code(String.format("%06d", RANDOM.nextInt(1000000))));
        return ok(map());
    }

    /** Checks and uses up the code sent to phone. */
    private static void useCode(Req r, String phone, String code) {
        Code c = codes.get(phone);
        if (c == null || code == null || !c.code.equals(code.trim()) || System.currentTimeMillis() - c.time > CODE_LIFE_MS) {
            throw new Refusal(WRONG_CODE, r.t("Wrong or expired verification code", "验证码错误或已过期"));
        }
        codes.remove(phone);
    }

    private static Object register(Req r) {
        String phone = r.need(r.dec("phone"), "phone");
        String pwd = r.need(r.dec("loginPwd"), "loginPwd");
        if (byPhone(phone) != null) throw new Refusal(PHONE_TAKEN, r.t("This phone number is already registered", "该手机号已注册"));
        useCode(r, phone, r.dec("code"));
        User u = new User();
        u.uId = ++seq;
        u.phone = phone;
        u.userName = r.dec("userName") != null ? r.dec("userName") : phone;
        u.countryCode = r.dec("CountryCode");
        u.pwd = hash(pwd);
        users.put(u.uId, u);
        return ok(map("uId", u.uId));
    }

    private static Object login(Req r) {
        String name = r.need(r.dec("userName"), "userName");
        User u = byPhone(name);
        if (u == null) {
            for (User x : users.values()) if (name.equals(x.userName)) u = x;
        }
        if (u == null) throw new Refusal(NO_SUCH_USER, r.t("This account does not exist", "该账号不存在"));
        if (!u.pwd.equals(hash(r.dec("loginPwd")))) throw new Refusal(WRONG_PASSWORD, r.t("Wrong password", "密码错误"));
        u.online = true;
        return ok(view(u));
    }

    private static Object checkFindPwdCode(Req r) {
        String phone = r.need(r.dec("phone"), "phone");
        User u = byPhone(phone);
        if (u == null) throw new Refusal(NO_SUCH_USER, r.t("This phone number is not registered", "该手机号未注册"));
        useCode(r, phone, r.dec("code"));
        if (!resetAllowed.contains(u.uId)) resetAllowed.add(u.uId);
        return ok(map("uId", u.uId));
    }

    private static Object findChangePwd(Req r) {
        User u = user(r.decInt("uId"), r);
        String pwd = r.need(r.dec("newPwd"), "newPwd");
        if (!resetAllowed.remove((Integer) u.uId)) throw new Refusal(WRONG_CODE, r.t("Verify the code sent to your phone first", "请先验证手机验证码"));
        u.pwd = hash(pwd);
        return ok(map());
    }

    private static Object editUser(Req r) {
        User u = user(r.decInt("uId"), r);
        String sex = r.dec("sex");
        if (sex != null) {
            int s = r.toInt(sex, "sex");
            if (s != 1 && s != 2) throw new Refusal(BAD_PARAM, r.t("Bad parameter: sex", "参数错误：sex"));
            if ((u.sex == 1 || u.sex == 2) && s != u.sex) {
                // gender may be changed once after it was first set
                if (u.updateSex != 1) throw new Refusal(BAD_PARAM, r.t("Gender can no longer be changed", "性别不能再修改"));
                u.updateSex = 0;
            }
            u.sex = s;
        }
        if (r.has("headerUrl")) u.headerUrl = fileUrl(r, r.toInt(r.dec("headerUrl"), "headerUrl"));
        if (r.has("nickName")) u.nickName = r.dec("nickName");
        if (r.has("birthday")) u.birthday = r.dec("birthday");
        if (r.has("signature")) u.signature = r.dec("signature");
        if (r.has("address")) u.address = r.s("address");
        return ok(view(u));
    }

    private static Object loginTokenUpdate(Req r) {
        User u = user(r.i("uId"), r);
        u.token = r.s("token");
        u.appVersion = r.s("appVersion");
        u.clientName = r.s("clientName");
        if (r.has("locaton")) u.location = r.s("locaton");
        if (r.has("city")) u.city = r.s("city");
        if (r.has("lat")) u.lat = r.s("lat");
        if (r.has("lon")) u.lon = r.s("lon");
        u.online = true;
        return ok(map());
    }

    private static Object logout(Req r) {
        User u = user(r.i("uId"), r);
        u.online = false;
        u.token = null;
        return ok(map());
    }

    private static Object upload(Req r) throws IOException {
        Part p = r.parts.get("file");
        if (p == null || p.fileName == null) throw new Refusal(BAD_PARAM, r.t("No file was sent", "未收到文件"));
        int id = ++seq;
        String name = p.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        File f = new File(fileDir, id + "_" + name);
        Files.write(f.toPath(), p.data);
        files.put(id, f);
        return ok(map("fileId", id));
    }

    // ---- relations and what goes between partners ----

    private static Object relate(Req r) {
        User u = user(r.i("uId"), r);
        String phone = r.need(r.s("phone"), "phone");
        User p = byPhone(phone);
        if (p == null) throw new Refusal(NO_SUCH_USER, r.t("This phone number is not registered", "该手机号未注册"));
        if (p == u) throw new Refusal(NOT_RELATED, r.t("You cannot link your own account", "不能关联自己的账号"));
        useCode(r, phone, r.s("code"));
        link(u.uId, p.uId);
        link(p.uId, u.uId);
        r.push(p.uId, 2, r.t(name(u) + " linked accounts with you", name(u) + "与您关联了账号"), null);
        return ok(map());
    }

    private static void link(int a, int b) {
        List<Integer> l = partners(a);
        l.remove((Integer) b);
        l.add(b);
    }

    private static List<Integer> partners(int uId) {
        List<Integer> l = relations.get(uId);
        if (l == null) relations.put(uId, l = new ArrayList<>());
        return l;
    }

    private static User partner(Req r, User u, String key) {
        int to = r.i(key);
        if (!partners(u.uId).contains(to)) throw new Refusal(NOT_RELATED, r.t("This account is not linked with you", "该账号未与您关联"));
        return user(to, r);
    }

    private static Object relateList(Req r) {
        User u = user(r.i("uId"), r);
        List<Object> list = new ArrayList<>();
        for (int id : partners(u.uId)) {
            User p = users.get(id);
            Integer love = loves.get(p.uId + ">" + u.uId);
            list.add(map("uId", p.uId, "nickName", p.nickName, "headerurl", p.headerUrl, "phone", p.phone,
                    "sex", p.sex, "loginStatus", p.online ? 1 : 0, "loveCount", love == null ? 0 : love));
        }
        return ok(map("relates", list));
    }

    private static Object unrelate(Req r) {
        User u = user(r.i("uId"), r);
        User p = partner(r, u, "relateId");
        partners(u.uId).remove((Integer) p.uId);
        partners(p.uId).remove((Integer) u.uId);
        loves.remove(u.uId + ">" + p.uId);
        loves.remove(p.uId + ">" + u.uId);
        return ok(map());
    }

    private static Object moveToCentre(Req r) {
        User u = user(r.i("uId"), r);
        link(u.uId, partner(r, u, "touId").uId);
        return ok(map());
    }

    private static Object interact(Req r) {
        User u = user(r.i("uId"), r);
        User to = partner(r, u, "to");
        int type = r.i("type");
        if (type != 2 && type != 3) throw new Refusal(BAD_PARAM, r.t("Bad parameter: type", "参数错误：type"));
        int id = ++seq;
        interacts.put(id, new int[]{u.uId, to.uId, 0});
        String msg = r.t(name(u) + " sends you care", name(u) + "向您发送了关爱");
        // request type 2 (partner offline, "mi") -> push MI 3; type 3 (online, "bo") -> push BO 4
        r.push(to.uId, type + 1, msg, map("id", id, "nickName", u.nickName, "headerUrl", u.headerUrl, "content", msg));
        return ok(map("id", id));
    }

    private static Object interactStatus(Req r) {
        User u = user(r.i("uId"), r);
        int id = r.i("id");
        int status = r.i("status");
        int[] it = interacts.get(id);
        if (it == null || (it[0] != u.uId && it[1] != u.uId)) throw new Refusal(NO_SUCH_RECORD, r.t("No such care request", "关爱请求不存在"));
        if (status != 1 && status != 2) throw new Refusal(BAD_PARAM, r.t("Bad parameter: status", "参数错误：status"));
        it[2] = status;
        int other = it[0] == u.uId ? it[1] : it[0];
        r.push(other, status == 1 ? 5 : 6, status == 1 ? r.t(name(u) + " accepted your care", name(u) + "接受了您的关爱")
                : r.t(name(u) + " ended the care", name(u) + "结束了关爱"), null);
        return ok(map("id", id));
    }

    private static Object massage(Req r) {
        User u = user(r.i("uId"), r);
        User to = partner(r, u, "to");
        String data = r.need(r.s("data"), "data");
        r.push(to.uId, 1, r.t(name(u) + " sent a massage", name(u) + "发送了按摩"), map("content", data));
        return ok(map());
    }

    private static Object sendLove(Req r) {
        User u = user(r.i("uId"), r);
        User to = partner(r, u, "touId");
        int love = r.i("love");
        if (love < 1) throw new Refusal(BAD_PARAM, r.t("Bad parameter: love", "参数错误：love"));
        String key = u.uId + ">" + to.uId;
        loves.put(key, (loves.containsKey(key) ? loves.get(key) : 0) + love);
        r.push(to.uId, 9, r.t(name(u) + " sent you " + love + " hearts", name(u) + "给您发送了" + love + "颗爱心"), null);
        return ok(map());
    }

    private static Object cleanLove(Req r) {
        User u = user(r.i("uId"), r);
        loves.remove(partner(r, u, "touId").uId + ">" + u.uId);
        return ok(map());
    }

    // ---- devices ----

    private static Object checkBound(Req r) {
        int uId = r.i("uId");
        Device d = devices.get(r.need(r.s("mac"), "mac").toUpperCase());
        return ok(map("isBonded", d != null && d.uId != uId));
    }

    private static Object bind(Req r, boolean isNew) {
        User u = user(r.decInt("uId"), r);
        String mac = r.need(r.dec("mac"), "mac");
        String code = r.dec("deviceCode");
        Device d = devices.get(mac.toUpperCase());
        if (d != null && d.uId != u.uId) throw new Refusal(DEVICE_TAKEN, r.t("This device is bound to another account", "此设备已经被其他人绑定"));
        if (isNew && (code == null || code.isEmpty())) throw new Refusal(BAD_PARAM, r.t("The device code is missing", "缺少设备码"));
        if (d == null) {
            d = new Device();
            d.dId = String.valueOf(++seq);
            d.mac = mac;
            devices.put(mac.toUpperCase(), d);
        }
        d.uId = u.uId;
        if (code != null && !code.isEmpty()) d.deviceCode = code;
        if (d.deviceCode == null) d.deviceCode = newDeviceCode();
        return ok(map("deviceCode", d.deviceCode));
    }

    private static String newDeviceCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        while (sb.length() < 8) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    private static Object unbind(Req r) {
        User u = user(r.decInt("uId"), r);
        String dId = r.dec("dId");
        for (Iterator<Device> it = devices.values().iterator(); it.hasNext(); ) {
            Device d = it.next();
            if (d.dId.equals(dId) && d.uId == u.uId) {
                it.remove();
                return ok(map());
            }
        }
        throw new Refusal(NO_SUCH_DEVICE, r.t("No such device among yours", "未找到该设备"));
    }

    private static Object deviceList(Req r) {
        User u = user(r.i("uId"), r);
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) if (d.uId == u.uId) list.add(d);
        return ok(map("usersDevices", list));
    }

    private static Object sendCodeForFindDevice(Req r) {
        User u = user(r.i("uId"), r);
        String phone = r.need(r.s("phone"), "phone");
        Device d = devices.get(r.need(r.s("mac"), "mac").toUpperCase());
        if (d == null || d.uId == u.uId) throw new Refusal(NO_SUCH_DEVICE, r.t("This device is not bound to another account", "该设备未被其他人绑定"));
        codes.put(phone, new Code(String.format("%06d", RANDOM.nextInt(1000000))));
        retrievals.put(u.uId + "/" + d.mac.toUpperCase(), phone);
        return ok(map());
    }

    private static Object getBackDevice(Req r) {
        User u = user(r.i("uId"), r);
        String mac = r.need(r.s("mac"), "mac").toUpperCase();
        Device d = devices.get(mac);
        String phone = retrievals.get(u.uId + "/" + mac);
        if (d == null || phone == null) throw new Refusal(NO_SUCH_DEVICE, r.t("Apply to retrieve this device first", "请先申请找回该设备"));
        useCode(r, phone, r.s("code"));
        retrievals.remove(u.uId + "/" + mac);
        int previous = d.uId;
        d.uId = u.uId;
        if (previous != u.uId) {
            r.push(previous, 11, r.t("Your device was taken back by another account", "您的设备已被其他账号找回"), map("mac", d.mac));
        }
        return ok(map());
    }

    // ---- periods ----

    private static Menses periodParams(Req r, int uId) {
        Menses m = menses.get(uId);
        if (m == null) throw new Refusal(NO_PERIOD_PARAMS, r.t("Period settings have not been made yet", "尚未设置经期参数"));
        return m;
    }

    private static Object setPeriodParams(Req r) {
        User u = user(r.i("uId"), r);
        Menses m = menses.get(u.uId);
        if (m == null && !r.has("durationTime")) throw new Refusal(BAD_PARAM, r.t("Bad parameter: durationTime", "参数错误：durationTime"));
        int cycle = r.i("cycle");
        int duration = r.has("durationTime") ? r.i("durationTime") : m.durationTime;
        int before = r.i("before");
        if (cycle < 1 || duration < 1 || before < 0) throw new Refusal(BAD_PARAM, r.t("Bad period settings", "经期参数错误"));
        if (m == null) {
            m = new Menses();
            m.id = ++seq;
            m.uId = u.uId;
            m.createTime = now();
            menses.put(u.uId, m);
        }
        m.cycle = cycle;
        m.durationTime = duration;
        m.before = before;
        if (r.has("lastMenses")) {
            String start = r.date("lastMenses");
            Record rec = newRecord(u.uId, start);
            rec.mensesEtime = plusDays(start, duration - 1);
            rec.before = before;
            m.lastMenses = start;
        }
        return ok(map());
    }

    private static Record newRecord(int uId, String start) {
        Record rec = new Record();
        rec.id = ++seq;
        rec.uId = uId;
        rec.mensesStime = start;
        rec.createTime = rec.updateTime = now();
        userRecords(uId).add(rec);
        return rec;
    }

    private static List<Record> userRecords(int uId) {
        List<Record> l = records.get(uId);
        if (l == null) records.put(uId, l = new ArrayList<>());
        l.sort((a, b) -> a.mensesStime.compareTo(b.mensesStime));
        return l;
    }

    private static Object periodRecords(Req r) {
        User u = user(r.i("uId"), r);
        return ok(map("menses", menses.get(u.uId), "mensesRecord", userRecords(u.uId)));
    }

    private static Object editPeriod(Req r) {
        User u = user(r.i("uId"), r);
        Menses m = periodParams(r, u.uId);
        int id = r.i("id");
        String start = r.has("mensesStime") ? r.date("mensesStime") : null;
        String end = r.has("mensesEtime") ? r.date("mensesEtime") : null;
        if (start == null && end == null) throw new Refusal(BAD_PARAM, r.t("Bad parameter: mensesStime", "参数错误：mensesStime"));
        Record rec = null;
        for (Record x : userRecords(u.uId)) if (x.id == id) rec = x;
        if (rec == null && start == null) {
            // an end for no known record closes the latest period that began on or before it
            for (Record x : userRecords(u.uId)) if (x.mensesStime.compareTo(end) <= 0) rec = x;
            if (rec == null) throw new Refusal(NO_SUCH_RECORD, r.t("No period begins before this day", "此日期前没有经期记录"));
        }
        if (rec == null) {
            for (Record x : userRecords(u.uId)) if (x.mensesStime.equals(start)) rec = x;
        }
        if (rec == null) {
            rec = newRecord(u.uId, start);
            rec.before = m.before;
        }
        if (start != null) {
            rec.mensesStime = start;
            // a start alone (or with the same day as end) runs for the usual duration
            rec.mensesEtime = end == null || end.equals(start) ? plusDays(start, m.durationTime - 1) : end;
        } else {
            rec.mensesEtime = end;
        }
        if (rec.mensesEtime.compareTo(rec.mensesStime) < 0) throw new Refusal(BAD_PARAM, r.t("The period cannot end before it begins", "结束日期不能早于开始日期"));
        rec.updateTime = now();
        List<Record> l = userRecords(u.uId);
        m.lastMenses = l.get(l.size() - 1).mensesStime;
        return ok(map());
    }

    // ---- birthday and anniversary reminders ----

    private static Object addRemind(Req r) {
        User u = user(r.i("uId"), r);
        Remind rm = new Remind();
        rm.id = ++seq;
        rm.uid = u.uId;
        rm.type = r.has("type") ? r.i("type") : 1;
        rm.nickName = "";
        rm.content = "";
        fillRemind(r, rm);
        reminds.put(rm.id, rm);
        return ok(map("id", rm.id));
    }

    private static void fillRemind(Req r, Remind rm) {
        rm.time = r.need(r.s("time"), "time");
        rm.before = r.i("before");
        if (rm.before < 0) throw new Refusal(BAD_PARAM, r.t("Bad parameter: before", "参数错误：before"));
        if (r.has("headerUrl")) rm.headerUrl = fileUrl(r, r.i("headerUrl"));
    }

    private static Remind ownRemind(Req r, User u) {
        Remind rm = reminds.get(r.i("id"));
        if (rm == null || rm.uid != u.uId) throw new Refusal(NO_SUCH_RECORD, r.t("No such reminder", "提醒不存在"));
        return rm;
    }

    private static Object remindList(Req r) {
        User u = user(r.i("uId"), r);
        List<Remind> list = new ArrayList<>();
        for (Remind rm : reminds.values()) if (rm.uid == u.uId) list.add(rm);
        return ok(map("reminds", list));
    }

    private static Object editRemind(Req r) {
        User u = user(r.i("uId"), r);
        fillRemind(r, ownRemind(r, u));
        return ok(map());
    }

    private static Object delRemind(Req r) {
        User u = user(r.i("uId"), r);
        reminds.remove(ownRemind(r, u).id);
        return ok(map());
    }

    // ---- water ----

    private static Object saveDrink(Req r) {
        User u = user(r.i("uId"), r);
        int ml = r.i("drinked");
        if (ml < 0) throw new Refusal(BAD_PARAM, r.t("Bad parameter: drinked", "参数错误：drinked"));
        Drink d = new Drink();
        d.date = day(0);
        d.drinked = ml;
        d.time = now();
        drinks.put(u.uId, d);
        return ok(map());
    }

    private static Object lastDrink(Req r) {
        User u = user(r.i("uId"), r);
        Drink d = drinks.get(u.uId);
        int drinked = d != null && d.date.equals(day(0)) ? d.drinked : 0;
        return ok(map("drinked", String.valueOf(drinked), "time", d == null ? "" : d.time,
                "needDrink", String.valueOf(Math.max(0, TOTAL_WATER - drinked))));
    }

    private static Object saveWater(Req r) {
        User u = user(r.i("uId"), r);
        double val;
        try {
            val = Double.parseDouble(r.need(r.s("val"), "val"));
        } catch (NumberFormatException e) {
            val = -1;
        }
        if (!(val >= 0 && val <= 100)) throw new Refusal(BAD_PARAM, r.t("Bad parameter: val", "参数错误：val"));
        List<Object[]> l = waterReadings.get(u.uId);
        if (l == null) waterReadings.put(u.uId, l = new ArrayList<>());
        l.add(new Object[]{day(0), val});
        return ok(map());
    }

    /** The daily averages of the last 7 days, oldest first (0 on a day without readings). */
    private static Object waterDays(Req r) {
        User u = user(r.i("uId"), r);
        List<Object[]> l = waterReadings.get(u.uId);
        List<Object> out = new ArrayList<>();
        for (int i = -6; i <= 0; i++) {
            String date = day(i);
            double sum = 0;
            int n = 0;
            if (l != null) for (Object[] w : l) if (date.equals(w[0])) { sum += (Double) w[1]; n++; }
            out.add(map("id", i + 7, "uId", u.uId, "date", date, "val", n == 0 ? 0 : Math.round(sum / n * 10) / 10.0));
        }
        return ok(out);
    }

    private static Object appConfig(Req r) {
        // flat: the app parses the whole answer as AppConfig
        Map<String, Object> m = map("status", "1", "isBind", "1", "electricityVal", "10", "electricityColor", "#870102",
                "totalWtater", String.valueOf(TOTAL_WATER), "drinkTime", "3600");
        m.put("water", Arrays.asList(band("0", "40", r.t("Dehydrated", "缺水")), band("40", "50", r.t("Normal", "正常")),
                band("50", "100", r.t("Saturated", "饱和"))));
        m.put("drinkWtater", Arrays.asList(band("0", "20", "240"), band("20", "25", "180"), band("25", "30", "150"),
                band("30", "35", "120"), band("35", "40", "70"), band("40", "100", "50")));
        return m;
    }

    private static Object band(String min, String max, String text) {
        return map("min", min, "max", max, "text", text);
    }

    // ---- versions, about, pages, reports ----

    private static Object about(Req r) {
        Map<String, Object> m = map("id", 1, "cmpId", 1, "company", "Elbelix", "telephone", "+00 000 000 000",
                "web", BASE.getScheme() + "://" + BASE.getAuthority(), "mail", "service@api.example",
                "address", r.t("Service centre", "客服中心"), "logo", BASE + "/img/logo.png");
        m.put("contents", BASE.toString());
        m.put("operating", "Elbelix");
        m.put("userAgreement", BASE + "/html/agreementLang.do");
        m.put("createTime", 1496275200000L);
        m.put("updateTime", 1496275200000L);
        return ok(m);
    }

    private static String agreementText(Req r) {
        return r.t("By using this app and its device you agree that your account data (phone number, profile, "
                        + "linked partners, period, reminder and water records) is kept to provide the service.",
                "使用本应用及其设备即表示您同意：为提供服务，保存您的账号数据（手机号、资料、关联账号、经期、提醒及饮水记录）。");
    }

    private static void feedback(Req r) {
        String content = r.need(r.s("content"), "content");
        feedbacks.add(r.s("uId") + ": " + content);
    }

    private static Object helpPage(Req r) {
        return page(r.t("Help and feedback", "帮助与反馈"),
                "<p>" + r.t("Turn on Bluetooth, put the bra near the phone and tap Scan to connect it.",
                        "打开蓝牙，把内衣靠近手机，点击扫描进行连接。") + "</p>"
                        + "<form method=\"post\" action=\"" + BASE.getPath() + "/html/feedback.do\">"
                        + "<textarea name=\"content\"></textarea><br><button type=\"submit\">"
                        + r.t("Send feedback", "提交反馈") + "</button></form>");
    }

    private static Raw page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>";
        return new Raw(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- releases ----

    /** The newest release of the kind that is newer than the caller's version and fits its hardware, or null. */
    private static Release newest(String kind, String than, String hardware) {
        Release best = null;
        for (Release x : releases) {
            if (x.kind.equals(kind) && compareVersions(x.version, than) > 0
                    && (hardware == null || x.label == null || major(x.label).equals(major(hardware)))
                    && (best == null || compareVersions(x.version, best.version) > 0)) best = x;
        }
        return best;
    }

    private static String major(String version) {
        return version.split("\\.")[0].trim();
    }

    /** Compares dotted versions number by number ("1.0.10" is after "1.0.9"). */
    private static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits.substring(0, Math.min(digits.length(), 18)));
    }

    private static Object appRelease(Req r) {
        Release x = newest("app", String.valueOf(r.i("no")), null);
        if (x == null) throw new Refusal(NO_NEW_VERSION, r.t("Already the latest version", "已是最新版本"));
        return ok(map("url", x.url, "no", x.label, "createTime", x.time,
                "updateLog", r.t("Version " + x.label + ": fixes and improvements", "版本 " + x.label + "：问题修复与改进")));
    }

    private static Object firmwareRelease(Req r) {
        Release x = newest("firmware", r.need(r.s("dVersion"), "dVersion"), r.s("hardwareVersion"));
        if (x == null) throw new Refusal(NO_NEW_VERSION, r.t("The firmware is up to date", "固件已是最新版本"));
        return ok(map("createTime", x.time, "dVersion", x.version, "dfuURL", x.url,
                "notes", r.t("Firmware " + x.version + ": steadier connection", "固件 " + x.version + "：连接更稳定"),
                "mandatoryUpgrade", "0"));
    }

    /** The newest factory firmware for each hardware version. */
    private static Object factoryReleases(Req r) {
        r.need(r.s("factoryId"), "factoryId");
        Map<String, Release> byHardware = new LinkedHashMap<>();
        for (Release x : releases) {
            Release had = byHardware.get(x.label);
            if (x.kind.equals("factory") && (had == null || compareVersions(x.version, had.version) > 0)) byHardware.put(x.label, x);
        }
        if (byHardware.isEmpty()) throw new Refusal(NO_NEW_VERSION, r.t("The firmware is up to date", "固件已是最新版本"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Release x : byHardware.values()) {
            list.add(map("id", list.size() + 1, "no", x.version, "url", x.url, "adapterVersion", x.label,
                    "updateLog", r.t("Factory firmware " + x.version, "出厂固件 " + x.version), "factoryId", r.s("factoryId"),
                    "mandatoryUpgrade", 0, "delDeviceCode", "0", "createTime", x.time));
        }
        return ok(list);
    }

    private static Object factoryReport(Req r) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : new String[]{"factoryId", "mac", "time", "good"}) m.put(k, r.need(r.s(k), k));
        factoryReports.add(m);
        return ok(map());
    }

    private static Object factoryReportFile(Req r) throws IOException {
        Part p = r.parts.get("file");
        if (p == null || p.fileName == null) throw new Refusal(BAD_PARAM, r.t("No file was sent", "未收到文件"));
        if (!hex(digest("MD5", p.data)).equalsIgnoreCase(String.valueOf(r.s("md5Code")))) {
            throw new Refusal(BAD_PARAM, r.t("The file checksum does not match", "文件校验失败"));
        }
        File f = new File(fileDir, "report_" + (++seq) + "_" + p.fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
        Files.write(f.toPath(), p.data);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("file", f.getPath());
        factoryReports.add(m);
        return ok(map());
    }

    private static Object servedFile(String id) throws IOException {
        File f;
        try {
            f = files.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            f = null;
        }
        if (f == null || !f.exists()) return null;
        String type = URLConnection.guessContentTypeFromName(f.getName());
        return new Raw(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
    }

    /** Draws a small PNG: the logo, or the launch ad of a day (adv-yyyyMMdd). */
    private static Object image(String name) throws IOException {
        if (!name.equals("logo") && !name.matches("adv-\\d{8}")) return null;
        BufferedImage img = new BufferedImage(240, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        float hue = (name.hashCode() & 0xff) / 255f;
        g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(hue, 0.35f, 1f), 0, 400, Color.getHSBColor(hue, 0.8f, 0.7f)));
        g.fillRect(0, 0, 240, 400);
        g.setColor(Color.WHITE);
        g.fillOval(70, 150, 100, 100);
        g.drawString(name, 20, 380);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Raw(200, "image/png", out.toByteArray());
    }

    // ---- helpers ----

    private static User user(int uId, Req r) {
        User u = users.get(uId);
        if (u == null) throw new Refusal(NO_SUCH_USER, r.t("This account does not exist", "该账号不存在"));
        return u;
    }

    private static User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    private static String name(User u) {
        return u.nickName.isEmpty() ? u.phone : u.nickName;
    }

    private static User view(User u) {
        u.isComplete = (u.sex == 1 || u.sex == 2) && !u.nickName.isEmpty() && !u.birthday.isEmpty() ? 1 : 0;
        u.age = 0;
        try {
            Calendar born = Calendar.getInstance();
            born.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(u.birthday));
            Calendar now = Calendar.getInstance();
            u.age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR)
                    - (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR) ? 1 : 0);
        } catch (java.text.ParseException ignored) {
        }
        return u;
    }

    private static String fileUrl(Req r, int fileId) {
        if (!files.containsKey(fileId)) throw new Refusal(BAD_PARAM, r.t("No such uploaded file", "文件不存在"));
        return BASE + "/upload/file/" + fileId;
    }

    private static Map<String, Object> ok(Object bodys) {
        return map("status", 1, "errorCode", 0, "errorMsg", "", "bodys", bodys);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String plusDays(String date, int days) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(date));
            c.add(Calendar.DAY_OF_MONTH, days);
            return f.format(c.getTime());
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String hash(String pwd) {
        return hex(digest("SHA-256", String.valueOf(pwd).getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String decrypt(String base64) throws java.security.GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AESUtil.KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AESUtil.IV.getBytes(StandardCharsets.UTF_8)));
        return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    // ---- request ----

    private static final class Req {
        String path;
        boolean zh;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> parts = new HashMap<>();
        final List<String[]> pushes = new ArrayList<>();

        void read(HttpExchange ex) throws IOException {
            String p = ex.getRequestURI().getPath();
            String base = BASE.getPath() + "/";
            path = p.startsWith(base) ? p.substring(base.length()) : p;
            String lang = ex.getRequestHeaders().getFirst("lang");
            if (lang == null) lang = ex.getRequestHeaders().getFirst("Accept-Language");
            zh = lang != null && lang.startsWith("zh");
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim());
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }

        private void parseForm(String s) throws IOException {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** Splits a multipart/form-data body: text parts go to params, parts with a filename to parts. */
        private void parseMultipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the boundary
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headersEnd < 0 || headersEnd > next) break;
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headersEnd + 4, next - 2); // CRLF before the boundary
                String name = headerParam(headers, "name");
                String fileName = headerParam(headers, "filename");
                if (name != null) {
                    if (fileName != null) {
                        Part part = new Part();
                        part.fileName = fileName;
                        part.data = data;
                        parts.put(name, part);
                    } else {
                        params.put(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String headerParam(String headers, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = from; i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }

        String t(String en, String zhText) {
            return zh ? zhText : en;
        }

        boolean has(String k) {
            return params.containsKey(k);
        }

        String s(String k) {
            return params.get(k);
        }

        /** The clear text of a field that ApiUtils encrypts with AESUtil.encryptAES. */
        String dec(String k) {
            String v = params.get(k);
            if (v == null) return null;
            try {
                return decrypt(v);
            } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
                throw new Refusal(BAD_PARAM, t("Bad parameter: " + k, "参数错误：" + k));
            }
        }

        String need(String v, String k) {
            if (v == null || v.trim().isEmpty()) throw new Refusal(BAD_PARAM, t("Missing parameter: " + k, "缺少参数：" + k));
            return v.trim();
        }

        int toInt(String v, String k) {
            try {
                return Integer.parseInt(need(v, k));
            } catch (NumberFormatException e) {
                throw new Refusal(BAD_PARAM, t("Bad parameter: " + k, "参数错误：" + k));
            }
        }

        int i(String k) {
            return toInt(s(k), k);
        }

        int decInt(String k) {
            return toInt(dec(k), k);
        }

        String date(String k) {
            String v = need(s(k), k);
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            try {
                return f.format(f.parse(v));
            } catch (java.text.ParseException e) {
                throw new Refusal(BAD_PARAM, t("Bad parameter: " + k, "参数错误：" + k));
            }
        }

        /** Queues a push to a user: the JPush extra is {"type":..,"data":..} as MyReceiver reads it. */
        void push(int uId, int type, String message, Object data) {
            Map<String, Object> extras = map("type", type);
            if (data != null) extras.put("data", data);
            pushes.add(new String[]{String.valueOf(uId), message, GSON.toJson(extras)});
        }
    }

    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Part {
        String fileName;
        byte[] data;
    }

    private static final class Code {
        final String code;
        final long time = System.currentTimeMillis();

        Code(String code) {
            this.code = code;
        }
    }

    // the stored entities; their non-transient fields are what the app's beans read

    private static final class User {
        int uId, sex, updateSex = 1, isComplete, age;
        String phone, userName, nickName = "", birthday = "", signature = "", headerUrl = "", email = "", address = "";
        transient String pwd, countryCode, token, appVersion, clientName, location, city, lat, lon;
        transient boolean online;
    }

    private static final class Device {
        String dId, mac, deviceCode;
        int uId;
    }

    private static final class Menses {
        int id, uId, cycle, durationTime, before;
        String lastMenses, createTime;
    }

    private static final class Record {
        int id, uId, before;
        String mensesStime, mensesEtime, createTime, updateTime;
    }

    private static final class Remind {
        int id, uid, type, before, rid;
        String time, headerUrl = "", nickName, content;
    }

    private static final class Release {
        String kind, version, label, url, time;
    }

    private static final class Drink {
        String date, time;
        int drinked;
    }
}
