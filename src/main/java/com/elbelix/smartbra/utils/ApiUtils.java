/*
 * Wraps server calls as static methods that each fill a parameter set, usually log the target url
 * with its query string through DebugLog.e, and post it asynchronously on one shared
 * AsyncHttpClient, returning the RequestHandle while the caller's handler receives the response.
 * The client is built once at class load with a 10-second timeout and a lang header taken from the
 * device locale, so each request made through it carries that header. Two styles of parameters
 * appear. The account, profile and device-binding methods on RequestParams pass values through
 * AESUtil.encryptAES and finish with an md5Code computed from the already filled parameters, while
 * the NetParams methods and the factory and water methods put plain values. Mac addresses are
 * normalized by stripping colons, and -1 or an empty string makes an optional field be left out.
 */
package com.elbelix.smartbra.utils;

import android.text.TextUtils;

import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.net.NetParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class ApiUtils {

	/**
	 * A single client instance is shared by all methods here and by callers of getClient, so its
	 * timeout and headers apply to every request made through this class.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		// The timeout is in milliseconds, so requests give up after 10 seconds. This block runs
		// once, on first use of the class, and needs SmartBraApp.getApp() to return the
		// application by then because its resources are read on the next line.
		client.setTimeout(10000);
		Locale locale = SmartBraApp.getApp().getResources().getConfiguration().locale;
		String lang = locale.getLanguage();
		// The header is fixed at class load, so a later locale change is not seen until the
		// process restarts. Only languages ending in "en" or "pl" get their own code; any other,
		// such as "de" or "fr", falls through to "zh".
		if (lang.endsWith("en")) {
			client.addHeader("lang", "en");
		} else if (lang.endsWith("pl")) {
			client.addHeader("lang", "pl");
		} else {
			client.addHeader("lang", "zh");
		}
	}

	/**
	 * Exposes the shared client; anything changed on it, such as an added header or a new timeout,
	 * affects all later calls in this class.
	 */
	public static AsyncHttpClient getClient() {
		return client;
	}

	// 上传文件
	public static RequestHandle uploadFile(int uId, String fileName, AsyncHttpResponseHandler responseHandle) throws FileNotFoundException {
		// Sends uId and the file as a multipart post; the declared FileNotFoundException
		// propagates from adding the File, so it is thrown before any request is sent.
		NetParams params = new NetParams();
		params.put("uId", uId);
		params.put("file", new File(fileName));
		return client.post("https://api.example:8080/app/upload/fileUpload.do", params, responseHandle);
	}

	public static RequestHandle downloadFile(String url, FileAsyncHttpResponseHandler responseHandle) {
		// Fetches any absolute url on the shared client, so the lang header and timeout apply here
		// too; where the bytes are written is decided by the FileAsyncHttpResponseHandler.
		return client.get(url, responseHandle);
	}

	// ----------> 获取验证码
	public static RequestHandle getCode(String phoneNum, AsyncHttpResponseHandler responseHandle) {
		RequestParams params = new RequestParams();
		// The phone number is encrypted before being put, so both the server and the md5Code see
		// the encrypted form rather than the raw number.
		String encryptPhoneNum = AESUtil.encryptAES(phoneNum);
		params.put("phone", encryptPhoneNum);
		// md5Code is computed from params.toString() after the other fields are in, so it covers
		// exactly those fields; a field put after this line would not be part of the signed
		// string. Each method below that calls getMd5Code keeps md5Code as its last put.
		params.put("md5Code", BaseEncryptUtil.getMd5Code(params.toString()));
		// The log shows the encrypted values and the md5Code in query form, not the raw phone
		// number.
		DebugLog.e("https://api.example:8080/app/user/getPhoneCodeLang.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/user/getPhoneCodeLang.do", params, responseHandle);
	}

	public static RequestHandle getRegisterCode(String countryCode, String phoneNum, AsyncHttpResponseHandler responseHandle) {
		// Posts to the same endpoint as getCode but adds the encrypted country code under the key
		// CountryCode alongside phone.
		RequestParams params = new RequestParams();
		String encryptCountryCode = AESUtil.encryptAES(countryCode);
		String encryptPhoneNum = AESUtil.encryptAES(phoneNum);
		params.put("CountryCode", encryptCountryCode);
		params.put("phone", encryptPhoneNum);
		params.put("md5Code", BaseEncryptUtil.getMd5Code(params.toString()));
		DebugLog.e("https://api.example:8080/app/user/getPhoneCodeLang.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/user/getPhoneCodeLang.do", params, responseHandle);
	}

	// 注册
	public static RequestHandle register(String countryCode, String userName, String phoneNum, String pwd, String phoneCode, AsyncHttpResponseHandler responseHandle) {
		// Each of the five user inputs is encrypted separately before being put, and the md5Code
		// then covers all five encrypted values.
		RequestParams params = new RequestParams();
		String encryptCountryCode = AESUtil.encryptAES(countryCode);
		String encryptUserName = AESUtil.encryptAES(userName);
		String encryptPhoneNum = AESUtil.encryptAES(phoneNum);
		String encryptPwd = AESUtil.encryptAES(pwd);
		String encryptPhoneCode = AESUtil.encryptAES(phoneCode);
		params.put("CountryCode", encryptCountryCode);
		params.put("userName", encryptUserName);
		params.put("code", encryptPhoneCode);
		params.put("loginPwd", encryptPwd);
		params.put("phone", encryptPhoneNum);
		params.put("md5Code", BaseEncryptUtil.getMd5Code(params.toString()));
		// 参数中含有密码，不写入日志
		DebugLog.e("https://api.example:8080/app/user/register.do");
		return client.post("https://api.example:8080/app/user/register.do", params, responseHandle);
	}

	// 登录
	public static RequestHandle login(String userName, String pwd, AsyncHttpResponseHandler responseHandle) {
		RequestParams params = new RequestParams();
		String encryptUerName = AESUtil.encryptAES(userName);
		String encryptPwd = AESUtil.encryptAES(pwd);
		params.put("userName", encryptUerName);
		params.put("loginPwd", encryptPwd);
		// The md5Code here covers only the encrypted userName and loginPwd.
		params.put("md5Code", BaseEncryptUtil.getMd5Code(params.toString()));
		// 参数中含有密码，不写入日志
		DebugLog.e("https://api.example:8080/app/user/login.do");
		return client.post("https://api.example:8080/app/user/login.do", params, responseHandle);
	}

	// 找回密码时，检查验证码是否正确
	public static RequestHandle checkFindPwdCode(String phoneNum, String phoneCode, AsyncHttpResponseHandler responseHandle) {
		// Sends the encrypted phone and code; unlike getCode and getRegisterCode, it posts to
		// phoneActivationPwd.do.
		RequestParams params = new RequestParams();
		String encryptPhoneNum = AESUtil.encryptAES(phoneNum);
		String encryptPhoneCode = AESUtil.encryptAES(phoneCode);
		params.put("phone", encryptPhoneNum);
		params.put("code", encryptPhoneCode);
		params.put("md5Code", BaseEncryptUtil.getMd5Code(params.toString()));
		DebugLog.e("https://api.example:8080/app/user/phoneActivationPwd.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/user/phoneActivationPwd.do", params, responseHandle);
	}

	// 找回密码，修改密码
	public static RequestHandle findChangePwd(int userId, String newPwd, AsyncHttpResponseHandler responseHandle) {
		RequestParams params = new RequestParams();
		// userId + "" turns the int into its decimal text before encryption, so 42 is encrypted as
		// "42"; the same conversion is used for each int that goes through AESUtil.encryptAES in
		// this class.
		String encryptUserId = AESUtil.encryptAES(userId + "");
		String encryptNewPwd = AESUtil.encryptAES(newPwd);

		params.put("uId", encryptUserId);
		params.put("newPwd", encryptNewPwd);
		params.put("md5Code", BaseEncryptUtil.getMd5Code(params.toString()));
		// 参数中含有密码，不写入日志
		DebugLog.e("https://api.example:8080/app/user/phoneUpdatePassword.do");
		return client.post("https://api.example:8080/app/user/phoneUpdatePassword.do", params, responseHandle);
	}

	// 编辑用户信息
	public static RequestHandle editUserSimpleInfo(int userId, int gender, int headerUrl, String nickName, String birthDay, AsyncHttpResponseHandler responseHandle) {
		// uId and sex are always sent; headerUrl -1 and a null or empty nickName or birthDay leave
		// that key out, so editUserSimpleInfo(5, 1, -1, "", null) posts only uId, sex and md5Code.
		// headerUrl is an int, encrypted as its decimal text.
		RequestParams params = new RequestParams();
		String encryptuId = AESUtil.encryptAES(userId + "");
		String encryptSex = AESUtil.encryptAES(gender + "");
		params.put("uId", encryptuId);
		params.put("sex", encryptSex);
		if (headerUrl != -1) {
			String encryptHeadUrl = AESUtil.encryptAES(headerUrl + "");
			params.put("headerUrl", encryptHeadUrl);
		}
		if (!TextUtils.isEmpty(nickName)) {
			String encryptNickName = AESUtil.encryptAES(nickName);
			params.put("nickName", encryptNickName);
		}
		if (!TextUtils.isEmpty(birthDay)) {
			String encryptBirthDay = AESUtil.encryptAES(birthDay);
			params.put("birthday", encryptBirthDay);
		}

		params.put("md5Code", BaseEncryptUtil.getMd5Code(params.toString()));
		DebugLog.e("https://api.example:8080/app/user/edit.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/user/edit.do", params, responseHandle);
	}

	// 编辑头像，同时上传位置
	public static RequestHandle updateHead(int userId, int headerUrl, AsyncHttpResponseHandler responseHandle) {
		// Shares edit.do with the other profile methods; each sends the encrypted uId plus its own
		// field, and the single-field ones from here down also add address.
		RequestParams params = new RequestParams();
		String encryptuId = AESUtil.encryptAES(userId + "");
		params.put("uId", encryptuId);
		if (headerUrl != -1) {
			String encryptHeadUrl = AESUtil.encryptAES(headerUrl + "");
			params.put("headerUrl", encryptHeadUrl);
		}
		// address is SmartBraApp.location as it stands, without encryption; it is put before
		// md5Code, so the signed string includes it.
		params.put("address", SmartBraApp.location);
		params.put("md5Code", BaseEncryptUtil.getMd5Code(params.toString()));
		DebugLog.e("https://api.example:8080/app/user/edit.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/user/edit.do", params, responseHandle);
	}

	// 编辑生日
	public static RequestHandle updateBirthday(int userId, String birthDay, AsyncHttpResponseHandler responseHandle) {
		RequestParams params = new RequestParams();
		String encryptuId = AESUtil.encryptAES(userId + "");
		// Unlike editUserSimpleInfo, birthDay is encrypted and sent even when it is empty.
		String encryptBirthDay = AESUtil.encryptAES(birthDay);
		params.put("uId", encryptuId);
		params.put("birthday", encryptBirthDay);
		params.put("address", SmartBraApp.location);
		params.put("md5Code", BaseEncryptUtil.getMd5Code(params.toString()));
		DebugLog.e("https://api.example:8080/app/user/edit.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/user/edit.do", params, responseHandle);
	}

	// 编辑昵称
	public static RequestHandle updateNickname(int userId, String nickName, AsyncHttpResponseHandler responseHandle) {
		RequestParams params = new RequestParams();
		String encryptuId = AESUtil.encryptAES(userId + "");
		// nickName is always sent here, with no empty check as in editUserSimpleInfo.
		String encryptNickname = AESUtil.encryptAES(nickName);
		params.put("uId", encryptuId);
		params.put("nickName", encryptNickname);
		params.put("address", SmartBraApp.location);
		params.put("md5Code", BaseEncryptUtil.getMd5Code(params.toString()));
		DebugLog.e("https://api.example:8080/app/user/edit.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/user/edit.do", params, responseHandle);
	}

	// 编辑个性签名
	public static RequestHandle updateSignature(int userId, String signature, AsyncHttpResponseHandler responseHandle) {
		RequestParams params = new RequestParams();
		String encryptUserId = AESUtil.encryptAES(userId + "");
		// signature is only sent by this method; editUserSimpleInfo has no such field.
		String encryptSignature = AESUtil.encryptAES(signature);
		params.put("uId", encryptUserId);
		params.put("signature", encryptSignature);

		params.put("address", SmartBraApp.location);
		params.put("md5Code", BaseEncryptUtil.getMd5Code(params.toString()));
		DebugLog.e("https://api.example:8080/app/user/edit.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/user/edit.do", params, responseHandle);
	}

	// 编辑性别
	public static RequestHandle updateSex(int userId, int sex, AsyncHttpResponseHandler responseHandle) {
		RequestParams params = new RequestParams();
		String encryptUserId = AESUtil.encryptAES(userId + "");
		// sex is an int encrypted as its decimal text, so 1 is sent as the encrypted "1".
		String encryptSex = AESUtil.encryptAES(sex + "");
		params.put("uId", encryptUserId);
		params.put("sex", encryptSex);
		params.put("address", SmartBraApp.location);
		params.put("md5Code", BaseEncryptUtil.getMd5Code(params.toString()));
		DebugLog.e("https://api.example:8080/app/user/edit.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/user/edit.do", params, responseHandle);
	}

	// 建立关系
	public static RequestHandle connectAccount(int uId, String phoneNum, String code, int relateType, AsyncHttpResponseHandler responseHandle) {
		// Plain values without encryption or md5Code: uId and relateType go in as ints, phone and
		// code as given.
		NetParams params = new NetParams();
		params.put("uId", uId);
		params.put("phone", phoneNum);
		params.put("code", code);
		params.put("relateType", relateType);
		DebugLog.e("https://api.example:8080/app/userRelate/relate.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/userRelate/relate.do", params, responseHandle);
	}

	// 推送
	public static RequestHandle interaction(int uId, int to, String data, int type, AsyncHttpResponseHandler responseHandle) {
		// Forwards type and data unchanged together with the two user ids uId and to.
		NetParams params = new NetParams();
		params.put("uId", uId);
		params.put("to", to);
		params.put("type", type);
		params.put("data", data);
		DebugLog.e("https://api.example:8080/app/interact/request.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/interact/request.do", params, responseHandle);
	}

	// 请求个人信息
	public static RequestHandle queryUserInfo(int userId, AsyncHttpResponseHandler responseHandle) {
		RequestParams params = new RequestParams();
		// Only the encrypted uId and its md5Code are sent.
		String encryptUserId = AESUtil.encryptAES(userId + "");
		params.put("uId", encryptUserId);
		params.put("md5Code", BaseEncryptUtil.getMd5Code(params.toString()));
		DebugLog.e("https://api.example:8080/app/user/detail.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/user/detail.do", params, responseHandle);
	}

	// 获取关联列表
	public static RequestHandle queryConnect(int uId, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		params.put("uId", uId);
		DebugLog.e("https://api.example:8080/app/userRelate/getRelateUsersList.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/userRelate/getRelateUsersList.do", params, responseHandle);
	}

	// 取消关联
	public static RequestHandle delRelationShip(int userId, int rid, AsyncHttpResponseHandler responseHandle) {
		// Posts rid to users/delRelateUsers.do, while delRelate posts relateId to
		// userRelate/unRelate.do, so the two remove relations through different endpoints and
		// keys.
		NetParams params = new NetParams();
		params.put("uId", userId);
		params.put("rid", rid);
		DebugLog.e("https://api.example:8080/app/users/delRelateUsers.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/users/delRelateUsers.do", params, responseHandle);
	}

	// 登陆后更新Token
	public static RequestHandle loginTokenUpdate(int uId, int token, String version, String dId, String locaton, String city, String lat, String lon, String platformOS,
			AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		params.put("uId", uId);
		// The int token is sent as text, so 123 becomes "123"; dId goes under the key clientName
		// and the location fields are put as given.
		params.put("token", String.valueOf(token));
		params.put("appVersion", version);
		params.put("clientName", dId);
		// 位置
		params.put("locaton", locaton);
		// 城市名
		params.put("city", city);
		// 纬度
		params.put("lat", lat);
		// 经度
		params.put("lon", lon);
		DebugLog.e("https://api.example:8080/app/loginInfo/updateAndriod.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/loginInfo/updateAndriod.do", params, responseHandle);
	}

	// 退出清除用户Token信息
	public static RequestHandle loginOut(int userId, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		// Sends only the plain uId to logout.do.
		params.put("uId", userId);
		DebugLog.e("https://api.example:8080/app/loginInfo/logout.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/loginInfo/logout.do", params, responseHandle);
	}

	// 删除关联
	public static RequestHandle delRelate(int userId, int relate, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		params.put("uId", userId);
		params.put("relateId", relate);
		DebugLog.e("https://api.example:8080/app/userRelate/unRelate.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/userRelate/unRelate.do", params, responseHandle);
	}

	public static RequestHandle requestPushMsg(String data, int type, AsyncHttpResponseHandler responseHandle) {
		// Posts data and type to the app root path and, unlike its neighbours, writes no log line.
		NetParams params = new NetParams();
		params.put("data", data);
		params.put("type", type);
		return client.post("https://api.example:8080/app", params, responseHandle);
	}

	// 接受波米
	public static RequestHandle acceptBoMi(int id, int status, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		// id and status go in as ints; massageMsgPush sends the same two fields to
		// knead/Status.do.
		params.put("id", id);
		params.put("status", status);
		DebugLog.e("https://api.example:8080/app/interact/interactStatus.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/interact/interactStatus.do", params, responseHandle);
	}

	// 推送按摩
	public static RequestHandle massage(int uId, int to, String data, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		// Same endpoint and the same three fields as uploadMassageCmd, so both build identical
		// requests.
		params.put("uId", uId);
		params.put("to", to);
		params.put("data", data);
		DebugLog.e("https://api.example:8080/app/knead/nead.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/knead/nead.do", params, responseHandle);
	}

	// 接受按摩
	public static RequestHandle massageMsgPush(int id, int status, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		params.put("id", id);
		params.put("status", status);
		DebugLog.e("https://api.example:8080/app/knead/Status.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/knead/Status.do", params, responseHandle);
	}

	public static RequestHandle userAgreement(AsyncHttpResponseHandler responseHandle) {
		// Sends no parameters; the only input this request gives the server is the shared lang
		// header.
		return client.post("https://api.example:8080/app/default/userAgreement.do", responseHandle);
	}

	/**
	 * Same pattern as userAgreement, posting to questions.do; operation below does the same for
	 * operating.do.
	 */
	public static RequestHandle question(AsyncHttpResponseHandler responseHandle) {
		return client.post("https://api.example:8080/app/default/questions.do", responseHandle);
	}

	public static RequestHandle operation(AsyncHttpResponseHandler responseHandle) {
		return client.post("https://api.example:8080/app/default/operating.do", responseHandle);
	}

	public static RequestHandle versionUpdate(int no, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		// type is always 1 and no is passed through, both as ints.
		params.put("type", 1);
		params.put("no", no);
		DebugLog.e("https://api.example:8080/app/appVersion/getLatestVersion.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/appVersion/getLatestVersion.do", params, responseHandle);
	}

	public static RequestHandle deviceVersionUpdate(int uId, String dId, String dVersion, AsyncHttpResponseHandler responseHandle) {
		// Sends only dVersion and uId, and writes no log line.
		NetParams params = new NetParams();
		params.put("dVersion", dVersion);
		params.put("uId", uId);
		return client.post("https://api.example:8080/app/deviceVersion/getLatestVersion.do", params, responseHandle);
	}

	public static RequestHandle checkFirmwareUpdate(String hVersion, String dVersion, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		params.put("dVersion", dVersion);
		// hardwareVersion is left out when hVersion is null or empty, and the request then carries
		// only dVersion.
		if (!TextUtils.isEmpty(hVersion)) {
			params.put("hardwareVersion", hVersion);
		}
		DebugLog.e("https://api.example:8080/app/deviceVersion/getNewFirmwarePackage.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/deviceVersion/getNewFirmwarePackage.do", params, responseHandle);
	}

	public static RequestHandle saveFeedback(String content, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		// content is sent as given, with no user id of its own.
		params.put("content", content);
		DebugLog.e("https://api.example:8080/app/feedback/saveFeedback.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/feedback/saveFeedback.do", params, responseHandle);
	}

	public static RequestHandle uploadMassageCmd(int uId, int to, String data, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		params.put("uId", uId);
		params.put("to", to);
		params.put("data", data);
		DebugLog.e("https://api.example:8080/app/knead/nead.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/knead/nead.do", params, responseHandle);
	}

	// ----------> 经期相关接口
	public static RequestHandle queryPeriods(int uId, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		// Sends only the plain uId to menses/list.do.
		params.put("uId", uId);
		DebugLog.e("https://api.example:8080/app/menses/list.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/menses/list.do", params, responseHandle);
	}

	public static RequestHandle queryPeriodMonth(int uId, String date, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		params.put("uId", uId);
		// date is sent unchanged under the key mon.
		params.put("mon", date);
		DebugLog.e("https://api.example:8080/app/menses/info.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/menses/info.do", params, responseHandle);
	}

	public static RequestHandle addPeriod(int uId, String mon, String time, int before, AsyncHttpResponseHandler responseHandle) {
		// All four fields are always sent; before goes in as an int, mon and time as given.
		NetParams params = new NetParams();
		params.put("uId", uId);
		params.put("mon", mon);
		params.put("before", before);
		params.put("time", time);
		DebugLog.e("https://api.example:8080/app/menses/add.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/menses/add.do", params, responseHandle);
	}

	public static RequestHandle modifyPeriod(int id, String mon, String time, AsyncHttpResponseHandler responseHandle) {
		// modifyPeriod sends its first argument as id to edit.do, while modifyPeriod2 sends the
		// same position as uId to editmon.do, so the two expect different kinds of id.
		NetParams params = new NetParams();
		params.put("id", id);
		params.put("mon", mon);
		params.put("time", time);
		DebugLog.e("https://api.example:8080/app/menses/edit.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/menses/edit.do", params, responseHandle);
	}

	public static RequestHandle modifyPeriod2(int id, String mon, String time, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		params.put("uId", id);
		params.put("mon", mon);
		params.put("time", time);
		DebugLog.e("https://api.example:8080/app/menses/editmon.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/menses/editmon.do", params, responseHandle);
	}

	// ----------> 生日或纪念日相关接口
	public static RequestHandle queryBirthdayList(int uId, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		// Sends only the plain uId to remind/list.do.
		params.put("uId", uId);
		DebugLog.e("https://api.example:8080/app/remind/list.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/remind/list.do", params, responseHandle);
	}

	public static RequestHandle queryBirthdayNotifyInfo(int id, AsyncHttpResponseHandler responseHandle) {
		// Looks up one entry by its id alone.
		NetParams params = new NetParams();
		params.put("id", id);
		DebugLog.e("https://api.example:8080/app/remind/info.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/remind/info.do", params, responseHandle);
	}

	public static RequestHandle addBirthdayNotify(int uId, int type, int before, String time, int headerUrl, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		params.put("uId", uId);
		params.put("type", type);
		params.put("before", before);
		params.put("time", time);
		// headerUrl -1 leaves the key out; any other value, including 0, is sent as a plain int.
		if (headerUrl != -1) {
			params.put("headerUrl", headerUrl);
		}
		DebugLog.e("https://api.example:8080/app/remind/add.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/remind/add.do", params, responseHandle);
	}

	public static RequestHandle modifyBirthdayNotify(int id, int before, String time, int headerUrl, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		params.put("id", id);
		params.put("before", before);
		params.put("time", time);
		// Same -1 rule as addBirthdayNotify; before and time are always sent.
		if (headerUrl != -1) {
			params.put("headerUrl", headerUrl);
		}
		DebugLog.e("https://api.example:8080/app/remind/edit.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/remind/edit.do", params, responseHandle);
	}

	public static RequestHandle delBirthdayNotify(int id, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		// Deletes one entry by its id alone.
		params.put("id", id);
		DebugLog.e("https://api.example:8080/app/remind/del.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/remind/del.do", params, responseHandle);
	}

	public static RequestHandle submitDeviceInfo(int uId, String hVersion, String dId, String mac, String dVersion, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		params.put("uId", uId);
		params.put("deviceCode", dId);
		// dId is sent twice, under both deviceCode and dId.
		params.put("dId", dId);
		// 每个手机获取的mac地址形式都不一样，需要处理一下
		if (mac.contains(":")) {
			mac = mac.replace(":", "");
		}
		params.put("mac", mac);
		params.put("dVersion", dVersion);
		params.put("hVersion", hVersion);
		// platformOS is always the literal "Android", independent of any caller input.
		params.put("platformOS", "Android");
		DebugLog.e("https://api.example:8080/app/usersDevice/addUsersDevice.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/usersDevice/addUsersDevice.do", params, responseHandle);
	}

	public static RequestHandle getAboutUs(int userId, String dId, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		// Sends dId and uId as given, with no encryption.
		params.put("dId", dId);
		params.put("uId", userId);
		DebugLog.e("https://api.example:8080/app/about/getAbout.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/about/getAbout.do", params, responseHandle);
	}

	public static RequestHandle getTodayAdv(String dId, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		// With a null or empty dId, the post carries no fields at all.
		if (!TextUtils.isEmpty(dId)) {
			params.put("dId", dId);
		}
		DebugLog.e("https://api.example:8080/app/adv/getTodayStartingAdv.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/adv/getTodayStartingAdv.do", params, responseHandle);
	}

	public static RequestHandle moveCareToCenter(int uId, int touId, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		// Both user ids go in as plain ints.
		params.put("uId", uId);
		params.put("touId", touId);
		DebugLog.e("https://api.example:8080/app/userRelate/updateUserRelateDoType.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/userRelate/updateUserRelateDoType.do", params, responseHandle);
	}

	public static RequestHandle sendLove(int uId, int touId, int love, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		params.put("uId", uId);
		params.put("touId", touId);
		// love is sent as an int alongside the two user ids.
		params.put("love", love);
		DebugLog.e("https://api.example:8080/app/sendLove/sendLove.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/sendLove/sendLove.do", params, responseHandle);
	}

	public static RequestHandle cleanLove(int uId, int touId, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		// Same two ids as sendLove, without love, posted to updateRelateStatus.do.
		params.put("uId", uId);
		params.put("touId", touId);
		DebugLog.e("https://api.example:8080/app/sendLove/updateRelateStatus.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/sendLove/updateRelateStatus.do", params, responseHandle);
	}

	// 设置经期参数
	public static RequestHandle setPeriodParams(int uId, String start, int period, int times, int before, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		params.put("uId", uId);
		// lastMenses is left out for an empty start and durationTime when times is 0, while cycle
		// and before are always sent, so setPeriodParams(3, "", 28, 0, 2) posts uId, cycle 28 and
		// before 2.
		if (!TextUtils.isEmpty(start)) {
			params.put("lastMenses", start);
		}
		params.put("cycle", period);
		if (times != 0) {
			params.put("durationTime", times);
		}
		params.put("before", before);
		DebugLog.e("https://api.example:8080/app/mensesI/addMenses.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/mensesI/addMenses.do", params, responseHandle);
	}

	// 查询经期参数
	public static RequestHandle queryPeriodParams(int uId, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		// Sends only the plain uId to getMenses.do.
		params.put("uId", uId);
		DebugLog.e("https://api.example:8080/app/mensesI/getMenses.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/mensesI/getMenses.do", params, responseHandle);
	}

	// 查询经期详情
	public static RequestHandle queryPeriodRedcord(int uId, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		// Sends only the plain uId to getMensesRecord.do.
		params.put("uId", uId);
		DebugLog.e("https://api.example:8080/app/mensesRecord/getMensesRecord.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/mensesRecord/getMensesRecord.do", params, responseHandle);
	}

	// 修改经期详情起始结束时间
	public static RequestHandle editPeriodTime(int uId, int id, String mensesStime, String mensesEtime, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		params.put("uId", uId);
		params.put("id", id);
		// Each end is optional so one can be changed alone; with both empty, only uId and id are
		// sent.
		if (!TextUtils.isEmpty(mensesStime)) {
			params.put("mensesStime", mensesStime);
		}
		if (!TextUtils.isEmpty(mensesEtime)) {
			params.put("mensesEtime", mensesEtime);
		}
		DebugLog.e("https://api.example:8080/app/mensesRecord/editMensesRecord.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/mensesRecord/editMensesRecord.do", params, responseHandle);
	}

	// 绑定设备
	public static RequestHandle bindDevice(int userId, String deviceCode, String mac, boolean isNewDevice, AsyncHttpResponseHandler responseHandle) {
		RequestParams params = new RequestParams();
		String encryptUserId = AESUtil.encryptAES(userId + "");
		params.put("uId", encryptUserId);
		// deviceCode is encrypted and sent only when it is non-empty, while uId and mac are always
		// sent.
		if (!TextUtils.isEmpty(deviceCode)) {
			String encryptDeviceCode = AESUtil.encryptAES(deviceCode);
			params.put("deviceCode", encryptDeviceCode);
		}
		// 每个手机获取的mac地址形式都不一样，需要处理一下
		if (mac.contains(":")) {
			mac = mac.replace(":", "");
		}
		// The mac is encrypted after its colons are stripped, so the signed value is the
		// colon-free form.
		String encryptMac = AESUtil.encryptAES(mac);
		params.put("mac", encryptMac);
		params.put("md5Code", BaseEncryptUtil.getMd5Code(params.toString()));
		// md5Code is already computed, so both endpoints receive identical parameters and
		// isNewDevice only picks the path.
		if (isNewDevice) {
			DebugLog.e("New Device -->https://api.example:8080/app/usersDevice_v2/bindingDevice.do" + "?" + params.toString());
			return client.post("https://api.example:8080/app/usersDevice_v2/bindingDevice.do", params, responseHandle);
		} else {
			DebugLog.e("Old Device -->https://api.example:8080/app/usersDevice_v2/oldBindingDevice.do" + "?" + params.toString());
			return client.post("https://api.example:8080/app/usersDevice_v2/oldBindingDevice.do", params, responseHandle);
		}
	}

	// 判断设备是否已经绑定
	// ff ff ff ff ff ff ff ff 或者 00000000 表示未知错误状态
	public static RequestHandle checkDeviceBounedState(int userId, String deviceCode, String mac, AsyncHttpResponseHandler responseHandle) {
		NetParams params = new NetParams();
		params.put("uId", userId);
		// A deviceCode equal to either literal leaves the key out, so the request then carries
		// only uId and mac; the empty branch exists only to skip the put.
		if ("\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff".equals(deviceCode) || "00000000".equals(deviceCode)) {
		} else {
			params.put("deviceCode", deviceCode);
		}
		// 每个手机获取的mac地址形式都不一样，需要处理一下
		if (mac.contains(":")) {
			mac = mac.replace(":", "");
		}
		params.put("mac", mac);
		DebugLog.e("https://api.example:8080/app/usersDevice/checkBondedDevices.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/usersDevice/checkBondedDevices.do", params, responseHandle);
	}

	// 解绑设备
	public static RequestHandle unbindDevice(int userId, String deviceCode, AsyncHttpResponseHandler responseHandle) {
		RequestParams params = new RequestParams();
		String encryptUserId = AESUtil.encryptAES(userId + "");
		// deviceCode + "" turns a null code into the text "null" before encryption, so a request
		// is still sent; the code goes under the key dId here.
		String encryptDeviceCode = AESUtil.encryptAES(deviceCode + "");
		params.put("uId", encryptUserId);
		params.put("dId", encryptDeviceCode);
		params.put("md5Code", BaseEncryptUtil.getMd5Code(params.toString()));
		DebugLog.e("https://api.example:8080/app/usersDevice_v2/unbind.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/usersDevice_v2/unbind.do", params, responseHandle);
	}

	// 查询绑定过的设备
	public static RequestHandle queryUserBounedDevices(AsyncHttpResponseHandler responseHandle) {
		// Puts no fields of its own; only the shared client's header reaches the server.
		NetParams params = new NetParams();
		DebugLog.e("https://api.example:8080/app/usersDevice/getUserBondedDevices.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/usersDevice/getUserBondedDevices.do", params, responseHandle);
	}

	// 拼接带用户和语言参数的地址
	public static String getSuggestionUrl(String baseUrl, int userId, int langId) {
		// Builds a string without any network call: getSuggestionUrl("base", 7, 2) returns
		// "base?uId=7&language=2". baseUrl must not already hold a query, or the result gets a
		// second '?'.
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(baseUrl);
		urlBuilder.append("?uId=" + userId);
		urlBuilder.append("&language=" + langId);
		return urlBuilder.toString();
	}

	// 查询罩杯固件数据库中设备ID对应的所有有效的的最新的可以升级的版本号
	public static RequestHandle checkFactoryLatestVersion(String factoryId, AsyncHttpResponseHandler responseHandle) {
		RequestParams params = new RequestParams();
		// factoryId is sent as given, with no encryption or md5Code.
		params.put("factoryId", factoryId);
		DebugLog.e("https://api.example:8080/app/factory/getLatestVersions.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/factory/getLatestVersions.do", params, responseHandle);
	}

	// 上传工厂数据结果
	public static RequestHandle uploadFactoryReportData(String factoryId, String mac, String time, boolean isGood, AsyncHttpResponseHandler responseHandle) {
		RequestParams params = new RequestParams();
		params.put("factoryId", factoryId);
		if (mac.contains(":")) {
			mac = mac.replace(":", "");
		}
		params.put("mac", mac);
		params.put("time", time);
		// isGood is boxed so it goes through the Object overload of RequestParams.put.
		params.put("good", Boolean.valueOf(isGood));
		DebugLog.e("https://api.example:8080/app/factory/uploadReport.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/factory/uploadReport.do", params, responseHandle);
	}

	// 上传工厂数据结果文件
	public static RequestHandle uploadFactoryReportFile(String fullLocalPath, String md5, AsyncHttpResponseHandler responseHandle) throws FileNotFoundException {
		RequestParams params = new RequestParams();
		// md5Code here comes from the caller rather than from getMd5Code; a missing file raises
		// FileNotFoundException while the file is added, before anything is posted.
		params.put("file", new File(fullLocalPath));
		params.put("md5Code", md5);
		DebugLog.e("https://api.example:8080/app/factory/uploadReportFile.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/factory/uploadReportFile.do", params, responseHandle);
	}

	// 发送查找设备的验证码
	public static RequestHandle sendCodeForFindDevice(int userId, String dId, String mac, String msg, String phoneNum, AsyncHttpResponseHandler responseHandle) {
		RequestParams params = new RequestParams();
		params.put("uId", userId);
		// deviceCode and msg are optional, mac and phone always sent, and mac must not be null
		// because contains is called on it.
		if (!TextUtils.isEmpty(dId)) {
			params.put("deviceCode", dId);
		}
		if (!TextUtils.isEmpty(msg)) {
			params.put("msg", msg);
		}
		// 每个手机获取的mac地址形式都不一样，需要处理一下
		if (mac.contains(":")) {
			mac = mac.replace(":", "");
		}
		params.put("mac", mac);
		params.put("phone", phoneNum);
		DebugLog.e("https://api.example:8080/app/SMS/sendCodeForFindDevice.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/SMS/sendCodeForFindDevice.do", params, responseHandle);
	}

	// 丢失找回
	public static RequestHandle getBackDevice(int userId, String mac, String code, AsyncHttpResponseHandler responseHandle) {
		RequestParams params = new RequestParams();
		params.put("uId", userId);
		// Same colon stripping as the other device calls; code and uId are sent as given.
		if (mac.contains(":")) {
			mac = mac.replace(":", "");
		}
		params.put("mac", mac);
		params.put("code", code);
		DebugLog.e("https://api.example:8080/app/usersDevice/getBackDevice.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/usersDevice/getBackDevice.do", params, responseHandle);
	}

	// -----> 饮水相关接口
	public static RequestHandle uploadUserDrinkWater(int userId, String drinked, AsyncHttpResponseHandler responseHandle) {
		RequestParams params = new RequestParams();
		params.put("uId", userId);
		// drinked is sent as the caller's string, unchanged.
		params.put("drinked", drinked);
		DebugLog.e("https://api.example:8080/app/drinkWater/saveDrinkWater.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/drinkWater/saveDrinkWater.do", params, responseHandle);
	}

	public static RequestHandle getLastDrinkWater(int userId, AsyncHttpResponseHandler responseHandle) {
		RequestParams params = new RequestParams();
		// Sends only the plain uId to getLastDrinkWater.do.
		params.put("uId", userId);
		DebugLog.e("https://api.example:8080/app/drinkWater/getLastDrinkWater.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/drinkWater/getLastDrinkWater.do", params, responseHandle);
	}

	public static RequestHandle uploadUserWaterContent(int userId, String content, AsyncHttpResponseHandler responseHandle) {
		RequestParams params = new RequestParams();
		params.put("uId", userId);
		// content is sent under the key val.
		params.put("val", content);
		DebugLog.e("https://api.example:8080/app/waterContent/saveWaterContent.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/waterContent/saveWaterContent.do", params, responseHandle);
	}

	public static RequestHandle getUserWaterContents(int userId, AsyncHttpResponseHandler responseHandle) {
		RequestParams params = new RequestParams();
		// Sends only the plain uId to getWaterContents.do.
		params.put("uId", userId);
		DebugLog.e("https://api.example:8080/app/waterContent/getWaterContents.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/waterContent/getWaterContents.do", params, responseHandle);
	}

	public static RequestHandle getAppConfig(int userId, AsyncHttpResponseHandler responseHandle) {
		RequestParams params = new RequestParams();
		// Sends only the plain uId to config.do.
		params.put("uId", userId);
		DebugLog.e("https://api.example:8080/app/appConfig/config.do" + "?" + params.toString());
		return client.post("https://api.example:8080/app/appConfig/config.do", params, responseHandle);
	}

}
