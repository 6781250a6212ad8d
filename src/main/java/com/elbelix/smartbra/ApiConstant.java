/*
 * Collects the server endpoint URLs the app calls as string constants, nearly all formed by
 * appending a path to ADDRESS. Paths are grouped by server area: account and login, period
 * records, reminders, help and version pages, firmware and factory reports, device binding,
 * interaction between linked users, and water-content and drinking records. Every value is a
 * compile-time constant, so Java inlines it into each class that reads it, and a change here
 * reaches those callers only when they are recompiled.
 */
package com.elbelix.smartbra;

/**
 * 接口静态地址类
 *
 */
public class ApiConstant {


    /**
     * Base of every URL below except FACTORY_FEEDBACK. It carries the scheme, host, port and /app
     * context path, so moving the server means changing only this value.
     */
    public static final String ADDRESS = "https://api.example:8080/app";

    /**
     * This constant and PUSH_BACK_CONNECT_STATE are the bare base address, with no path appended.
     */
    public static final String REQUEST_PUSH_MSG = ADDRESS;

    public static final String PUSH_BACK_CONNECT_STATE = ADDRESS;

    /**
     * Account endpoints mix the /user, /users and /loginInfo prefixes, and each must match the
     * server path exactly.
     */
    public static final String REGISTER = ADDRESS + "/user/register.do";

    public static final String LOGIN = ADDRESS + "/user/login.do";

    public static final String LOGIN_OUT = ADDRESS + "/loginInfo/logout.do";

    public static final String LOGIN_TOAKEN_UPDATE = ADDRESS + "/loginInfo/updateAndriod.do";

    public static final String EIDT_USER = ADDRESS + "/user/edit.do";

    public static final String UPDATE_PWD = ADDRESS + "/users/updatePassword.do";

    public static final String FIND_CHANGE_PWD = ADDRESS + "/user/phoneUpdatePassword.do";

    public static final String FIND_PWD = ADDRESS + "/users/findPassword.do";

    public static final String CHECK_CODE = ADDRESS + "/user/phoneActivationPwd.do";

    public static final String GET_PHONE_CODE = ADDRESS + "/user/getPhoneCodeLang.do";

    public static final String QUERY_USER_INFO = ADDRESS + "/user/detail.do";

    /**
     * Period endpoints are spread over the /menses, /mensesI and /mensesRecord path prefixes.
     */
    public static final String ADD_PERIOD = ADDRESS + "/menses/add.do";

    public static final String MODIFY_PERIOD = ADDRESS + "/menses/edit.do";

    public static final String MODIFY_PERIOD2 = ADDRESS + "/menses/editmon.do";

    public static final String DEL_PEROID = ADDRESS + "/menses/del.do";

    public static final String QUERY_PERIOD_LIST = ADDRESS + "/menses/list.do";

    public static final String QUERY_PERIOD_MONTH = ADDRESS + "/menses/info.do";

    public static final String QUERY_PERIOD_PARAMS = ADDRESS + "/mensesI/getMenses.do";

    public static final String SET_PERIOD_PARAMS = ADDRESS + "/mensesI/addMenses.do";

    public static final String QUERY_PERIOD_RECORD = ADDRESS + "/mensesRecord/getMensesRecord.do";

    public static final String EDIT_PERIOD_TIME = ADDRESS + "/mensesRecord/editMensesRecord.do";

    /**
     * Reminder endpoints share the /remind prefix and differ only in the add, list, info, edit or
     * del action.
     */
    public static final String ADD_BIRTHDAY_NBOTIFY = ADDRESS + "/remind/add.do";

    public static final String QUERY_BIRTHDAY_NOTIFY = ADDRESS + "/remind/list.do";

    public static final String BIRTHDAY_NOTIFY_INFO = ADDRESS + "/remind/info.do";

    public static final String MODIFY_BIRTHDAY_NOTIFY = ADDRESS + "/remind/edit.do";

    public static final String DEL_BIRTHDAY_NOTIFY = ADDRESS + "/remind/del.do";

    public static final String QUESTION = ADDRESS + "/default/questions.do";

    public static final String USER_FEEKBACK = ADDRESS + "/feedback/saveFeedback.do";

    public static final String AGREEMENT = ADDRESS + "/html/agreementLang.do";

    /**
     * Unlike its neighbours, this URL ends with '?', so any text appended to it becomes the query
     * string.
     */
    public static final String SUGGESTION = ADDRESS + "/html/helpLang.do?";

    public static final String GET_ABOUT_US = ADDRESS + "/about/getAbout.do";

    public static final String VERSION_UIPDATE = ADDRESS + "/default/version.do";

    /**
     * Firmware lookups for the latest version and the newest package, both under /deviceVersion.
     */
    public static final String DEVICE_UPDATE = ADDRESS + "/deviceVersion/getLatestVersion.do";

    public static final String NEW_DEVICE_UPDATE = ADDRESS + "/deviceVersion/getNewFirmwarePackage.do";

    public static final String UPLOAD_FILE = ADDRESS + "/upload/fileUpload.do";

    public static final String CHECK_FACTORY_LATESTVERSION = ADDRESS + "/factory/getLatestVersions.do";

    /**
     * The only value here not built on ADDRESS: a full external document address that no change to
     * the base affects.
     */
    public static final String FACTORY_FEEDBACK = "https://shimo.im/doc/C2Lyciggq4gRkQQY";

    /**
     * Factory report upload takes two calls, one for a report file and one for report data.
     */
    public static final String UPDATE_FACTORY_REPORT_FILE = ADDRESS + "/factory/uploadReportFile.do";

    public static final String UPDATE_FACTORY_REPORT_DATA = ADDRESS + "/factory/uploadReport.do";

    public static final String APP_UPDATE = ADDRESS + "/appVersion/getLatestVersion.do";

    public static final String APP_CONFIG = ADDRESS + "/appConfig/config.do";

    /**
     * Device endpoints under /usersDevice add, check bonded state, list bonded devices and
     * retrieve a device; the SMS code request for retrieval sits under /SMS.
     */
    public static final String SUBMIT_DEVICE_INFO = ADDRESS + "/usersDevice/addUsersDevice.do";

    public static final String CHECK_DEVICE_BOUNDED_STATE = ADDRESS + "/usersDevice/checkBondedDevices.do";

    public static final String QUERY_BOUNDED_DEVICES = ADDRESS + "/usersDevice/getUserBondedDevices.do";

    public static final String RETRIEVE_MY_DEVICE = ADDRESS + "/usersDevice/getBackDevice.do";

    public static final String RETRIEVE_MY_DEVICE_WITH_CODE = ADDRESS + "/SMS/sendCodeForFindDevice.do";

    /**
     * Interaction between linked accounts spans the /interact, /userRelate, /users and /sendLove
     * prefixes.
     */
    public static final String INTERACT = ADDRESS + "/interact/request.do";

    public static final String REQUEST_CONNECT = ADDRESS + "/userRelate/relate.do";

    public static final String DEL_CONNECT_STATE = ADDRESS + "/users/delRelateUsers.do";

    public static final String QUERY_CONNECT_USER = ADDRESS + "/userRelate/getRelateUsersList.do";

    public static final String CONNECT_ACCOUNT = ADDRESS + "/users/reqRelateUsers.do";

    public static final String OPERATION = ADDRESS + "/default/operating.do";

    public static final String SEND_LOVE = ADDRESS + "/sendLove/sendLove.do";

    public static final String CLEAN_LOVE = ADDRESS + "/sendLove/updateRelateStatus.do";

    /**
     * MASSAGE and MASSAGE_MSG_PUSH resolve to the same URL, so both constants reach one server
     * action.
     */
    public static final String MASSAGE = ADDRESS + "/knead/nead.do";

    public static final String MASSAGE_MSG_PUSH = ADDRESS + "/knead/nead.do";

    public static final String USER_AGREEMENT = ADDRESS + "/default/userAgreement.do";

    public static final String REQUEST_UPDATE_MASSAGE_STATE = ADDRESS + "/interact/interactStatus.do";

    public static final String UPDATE_MASSAGE_RESULT = ADDRESS + "/knead/Status.do";

    public static final String GET_TODAY_ADV = ADDRESS + "/adv/getTodayStartingAdv.do";

    public static final String MOVE_CARE_TO_CENTER = ADDRESS + "/userRelate/updateUserRelateDoType.do";

    /**
     * Binding actions here use the separate /usersDevice_v2 prefix: unbind, bindingDevice and
     * oldBindingDevice.
     */
    public static final String UNBIND_DEVICE = ADDRESS + "/usersDevice_v2/unbind.do";

    public static final String BIND_NEW_DEVICE = ADDRESS + "/usersDevice_v2/bindingDevice.do";

    public static final String BIND_OLD_DEVICE = ADDRESS + "/usersDevice_v2/oldBindingDevice.do";

    /**
     * Water endpoints pair a save and a read for each of /waterContent and /drinkWater.
     */
    public static final String UPLOAD_USER_WATER_CONTENT = ADDRESS + "/waterContent/saveWaterContent.do";

    public static final String UPLOAD_USER_DRINK_WATER = ADDRESS + "/drinkWater/saveDrinkWater.do";

    public static final String GET_LATEST_DRINK_WATER = ADDRESS + "/drinkWater/getLastDrinkWater.do";

    public static final String GET_USER_WATER_CONTENTS = ADDRESS + "/waterContent/getWaterContents.do";


}
