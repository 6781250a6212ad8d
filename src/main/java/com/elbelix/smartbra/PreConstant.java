package com.elbelix.smartbra;

/**
 * Holds the key names for values kept in SharedPreferences, grouped into nested interfaces for
 * factory testing, app configuration checks and the signed-in user. Fields in an interface are
 * implicitly public static final, so keys are read as PreConstant.User.UID and so on. Each
 * constant's string value, not its Java name, is the stored key, so changing a value leaves data
 * saved under the old key unreachable.
 */
public class PreConstant {

    /**
     * SmartBraApp opens its SharedPreferences in private mode under this file name.
     */
    public static final String SHARE_PREFERENCE_NAME = "smart_bra_share_pre";

    /**
     * Keys for factory mode: test counters, the last firmware and hardware versions, the DFU
     * storage location and the code-writing flags.
     */
    public interface Factory {
        String IS_FACTORY_REPORT_MODE = "is_factory_report_mode";

        String LAST_FIRMWARE_VERSION = "last_firmware_version";

        String LAST_HARDWARE_VERSION = "last_hardware_version";

        String TEST_TOTAL_COUNT = "test_total_count";

        String TEST_TOTAL_BAD_COUNT = "test_total_bad_count";

        String LAST_DFU_STORAGE_LOCATION = "last_dfu_storage_location";

        String IS_WRITE_CODE_MODE = "is_write_code_mode";

        String NEED_DELETE_DEVICE_CODE = "need_delete_device_code";

    }

    /**
     * Keys for the cached app configuration, the version-check flag, two SDK page URLs and a
     * received-unbind flag.
     */
    public interface AppVerify {

        String APP_CONFIG_CACHE = "app_config_cache";


        String HAS_CHECK_APPVERSION = "has_check_app_version";

        String SDK_URL_USER_AGREEMENT = "sdk_url_user_agreement";

        String SDK_URL_HELP_FEEDBACK = "sdk_url_help_feedback";

        String RECEIVE_PUSH_UNBIND = "receive_push_unbind";
    }

    /**
     * SmartBraApp.clearCorePreCache removes UID, PWD, SEX, BIND_DEVICE_CODE, LAST_CONNECTED_DEVICE
     * and LAST_DFU_DEVICE on logout; the other user keys are not removed there.
     */
    public interface User {
        // 账号
        String ACCOUNT = "account";

        String PWD = "passsword";

        String PHONE = "phone";

        String BIND_DEVICE_CODE = "bind_device_code";

        // 邮箱
        String EMAIL = "email";

        String HEADURL = "headurl";

        // 昵称
        String NICKNAME = "nickname";

        // 聊天账号
        String CHAT_ACCOUNT = "chat_account";

        // 密码
        String CHAT_PWD = "chat_pwd";

        String UID = "userId";

        // 生日
        String BIRTHDAY = "birthday";

        //最近一次月经时间
        String LAST_PERIOD_Y = "last_period_y";

        String LAST_PERIOD_D = "last_period_d";

        String LAST_PERIOD_M = "last_period_m";

        String LAST_PERIOD_DATE = "last_period_date";

        // 年龄
        String AGE = "age";

        // 步数
        String STEP_COUNT = "step_count";

        // 地址
        String ADDRESS = "address";

        // 签名
        String SIGNATURE = "signature";

        // 是否保存密码
        String IS_SAVE_PWD = "is_save_pwd";

        String IS_SET_PERIOD = "is_set_period";

        String IS_COMPLETE_INFO = "is_complete_info";

        String IS_OPNE_FIRST_TIME = "is_open_first_time";

        //性别
        String SEX = "sex";

        /**
         * Integer values stored under SEX: 1 for MALE and 2 for FEMALE.
         */
        int MALE = 1;

        int FEMALE = 2;

        //月经期是否提醒
        String PERIOD_NOTIFY = "period_notify";

        String PERIOD_NOTIFY_DAYS = "period_notify_days";

        //当前月经周期值
        String PERIOD_DURATION = "period_duration";

        String PERIOD_DURATION_ITEM = "period_duration_ITEM";

        //平均周期
        String AVERAGE_PEROID = "average_peroid";

        /**
         * This value differs from LAST_PERIOD_D's only in letter case. SharedPreferences keys are
         * case-sensitive, so the two are separate entries.
         */
        String AVERAGE_PERIOD_D = "last_period_D";

        String IS_LOGIN_STATE = "is_login_state";

        String LAST_CONNECTED_DEVICE = "last_connected_device";

        String LAST_DFU_DEVICE = "last_upload_dfu_device";

        String LAST_DRINK_TIME = "last_drink_time";

        String LAST_DRINKED_WATER = "last_drinked_water";

        String GOAL_DISTANCE = "goal_diatance";

        String PERIOD_INFO = "period_info";

        String DEVICE_HARDWARE_VERSION = "device_hardware_version";

        String  LAST_CONNECTED_DEVICE_NAME= "last_connected_device_name";

        //震动开启
        String MASSAGE_POWER_SWITCH = "massage_power_switch";
        String RIGHT_MASSAGE_POWER = "right_massage_power";
        String MASSAGE_POWER = "massage_power";

        //震动方式
        String MASSAGE_STYLE = "massage_style";
        String MASSAGE_DIRECT = "massage_direct";
        String MASSAGE_HEATING_TEMPERATURE = "massage_heating_temperature";
        String MASSAGE_HEATING_TIME = "massage_heating_time";
        String MASSAGE_TIME = "massage_time";


        String IS_BIRTHDAY_NOTIFY = "is_set_birthday_notify";

        //关心中心
        String CARE_CENTER = "care_center";
        String CARE_IMG1 = "care_img1";
        String CARE_IMG2 = "care_img2";
        String CARE_IMG3 = "care_img3";

        String AVERAGE_WATER_CONTENTS = "average_water_contents";
    }

}
