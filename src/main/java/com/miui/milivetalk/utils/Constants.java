/*
 * Holds the shared key strings and fixed values for the app: push payload fields and jump targets,
 * notification ids, the HTTP host with its URL templates and request keys, account userdata keys
 * and result codes, system settings keys, shared-preference keys, intent actions and extras, and
 * developer platform ids. The nested classes only group the names. Many strings are keys for
 * stored or sent data, so changing one breaks reading values already stored or sent under the old
 * string.
 */
package com.miui.milivetalk.utils;

public class Constants {

    private Constants() {
    }

    /**
     * the identifier of the purchase package page
     */
    public static final String FROM_VIEW = "fromView";

    /**
     * push文案相关
     */
    public static class Push {
        /**
         * Field names read from a push payload.
         */
        public final static String PUSH_TITLE = "title";
        public final static String PUSH_DESCRIPTION = "description";
        public final static String PUSH_MESSAGE_TYPE = "message_type";
        public final static String PUSH_MESSAGE_DATA = "message_data";
        public final static String PUSH_MESSAGE_EN = "messageEN";
        public final static String PUSH_MESSAGE_CN = "messageCN";
        public final static String JUMP_TO = "jumpTo";

        /**
         * Values of the JUMP_TO field, one per target screen.
         */
        public static final int JUMP_TO_WELCOME = 1;
        public static final int JUMP_TO_SETTING = 2;
        public static final int JUMP_TO_PURCHASE = 3;
    }

    /**
     * notification id
     */
    public static class NotificationId {
        /**
         * Each kind of notification has its own id, so posting again replaces only a notification
         * of the same kind.
         */
        public static final int OPEN_LIVETALK = 1;
        public static final int UPDATE_LIVETALK_STATUS = 2;
        public static final int OPERATION_INFO = 3;
        public static final int OPERATOR_MINUTES_RUN_OUT = 4;
    }

    /**
     * about miui,
     */
    public static class Miui {
        public static final String MiuiNotification_EXTRA_SHOW_ACTION = "miui.showAction";

    }

    /**
     * about HTTP
     */
    public static class HTTP {
        private HTTP() {
        }

        public static class PARAMS {
            private PARAMS() {
            }

            /**
             * Query parameter and cookie names used in requests to the HTTP host.
             */
            public static final String PARAM_KEY_SIGNATURE = "signature";
            public static final String COOKIE_KEY_CUSER_ID = "cUserId";

            public static final String PARAM_KEY_USER_TYPE = "userType";
            /**
             * The user type goes out as the string "4" under userType.
             */
            public static final String PARAM_VALUE_USER_TYPE_INDEPEND = "4";

            public static final String COOKIE_KEY_SERVICE_TOKEN = "serviceToken";

            /**
             * Same string as the top-level FROM_VIEW.
             */
            public static final String PARAM_KEY_FROM_VIEW = "fromView";
        }

        /**
         * HTTPS and plain HTTP forms of the same host; HOST_NAME is the bare host.
         */
        public static final String HOST_HTTPS_URL = "https://api.livetalk.example";
        public static final String HOST_URL = "http://api.livetalk.example";
        public static final String HOST_NAME = "api.livetalk.example";

        /**
         * Response error code that means success.
         */
        public static final int ERROR_CODE_OK = 0;

        /**
         * Each %s takes the language code through String.format.
         */
        public static final String INTERNATIONAL_FEE_RATE_URL = "http://api.livetalk.example/appInfo/feeRate?lang=%s";
        public static final String FAQ_URL = "http://api.livetalk.example/appInfo/faq?lang=%s";
        public static final String GET_PROVISION_INFO_URI = "http://api.livetalk.example/appInfo/protocol?lang=%s";

        public static final String LIVETALK_MID = "miId";
        public static final String REQUEST_PARAM_URL = "url";

        /**
         * Built on the plain HTTP host. String.format must get five arguments, in this order:
         * fromView, cUserId, serviceToken, lang, font.
         */
        public static final String PURCHASE_HTML5_URL = HOST_URL + "/chargePage/v7/index/?"
                + PARAMS.PARAM_KEY_FROM_VIEW + "=%s"
                + "&" + PARAMS.COOKIE_KEY_CUSER_ID + "=%s"
                + "&" + PARAMS.COOKIE_KEY_SERVICE_TOKEN + "=%s"
                + "&" + "lang=%s"
                + "&" + "font=%s";
    }

    /**
     * about account
     */
    public static final class Account {
        /**
         * account types
         */
        public static final String XIAOMI_ACCOUNT_TYPE = "com.xiaomi";

        /**
         * account userdata keys
         */
        public static final String ACCOUNT_NICK_NAME = "acc_user_name";
        /**
         * Keys for account userdata; ACCOUNT_SERVICE_TOKEN is the same string as the serviceToken
         * cookie key.
         */
        public static final String ACCOUNT_AVATAR_URL = "acc_avatar_url";
        /**
         * Token type used for this service's auth token.
         */
        public static final String ACCOUNT_TOKEN_TYPE = "backcallapi";
        public static final String ACCOUNT_SERVICE_TOKEN = "serviceToken";
        public static final String ACCOUNT_USER_ID = "userId";
        public static final String ACCOUNT_USER_TYPE = "userType";

        /**
         * retval of the account added callback
         */
        public static final int ADD_ACCOUNT_CANCEL = 0;
        /**
         * Result codes for the account-added callback; 0 is cancel.
         */
        public static final int ADD_ACCOUNT_IO_ERROR = 1;
        public static final int ADD_ACCOUNT_AUTH_ERROR = 2;


        private Account() {
        }
    }

    public static final class Settings {
        private Settings() {
        }

        /**
         * Names of values kept in system settings; the strings must match whatever was already
         * written.
         */
        public static final String LIVETALK_SWITCH_STATE = "livetalk_switch_state";
        public static final String CONTACTS_NEED_PROMPT = "need_prompt";

        public static final String LIVETALK_SERVICE_STATUS = "livetalk_service_status";
        /**
         * Integer pair: 1 for available, 0 for not available.
         */
        public static final int LIVETALK_AVAILABLE = 1;
        public static final int LIVETALK_NOT_AVAILABLE = 0;
        public static final String LIVETALK_AVAILABLE_STATUS = "livetalk_available_status";

        public static final String LIVETALK_ENABLED = "livetalk_enabled";
        public static final String LIVETALK_USE_CURRENT_MI_ACCOUNT = "livetalk_use_current_account";
        public static final String LIVETALK_REMAIN_MINUTES = "livetalk_remain_minutes";

        public static final String LIVETALK_NAME_EN = "name_EN";
        public static final String LIVETALK_NAME_CN = "name_CN";
        public static final String LIVETALK_SUMMARY_EN = "summary_EN";
        public static final String LIVETALK_SUMMARY_CN = "summary_CN";

        public static final String LIVETALK_RECENT_COUNTRY_REMAIN_MINS = "recent_country_remain_mins";

        /**
         * These strings are stored as spelled, so they must stay as they are to match earlier
         * values.
         */
        public static final String LIVETALK_INTERNATIONAL_DIAL_AVAIABLE = "international_dial_avaiable";
        public static final String LIVETALK_INTERNAL_DIAL_AVAIABLE = "internal_dial_avaiable";

        public static final int NOT_NEED_PROMPT = 0;
        public static final int IS_NEED_PROMPT = 1;
    }

    public static final class SharedPreferences {
        private SharedPreferences() {
        }

        /**
         * Keys in the app's shared preferences.
         */
        public static final String CACHED_XIAOMI_ACCOUNT_USERNAME = "cache_xiaomi_account_username";
        public static final String CACHED_XIAOMI_ACCOUNT_AVATARURL = "cache_xiaomi_account_avatarurl";
        public static final String CACHED_XIAOMI_ACCOUNT_ID = "cache_xiaomi_account_id";

        public static final String CACHED_REMAIN_DEADLINE_MINS = "cached_remain_deadline_mins";
    }

    /**
     * Inside Constants, the simple name Intent means this class and not android.content.Intent.
     */
    public static final class Intent {
        private Intent() {
        }

        /**
         * Custom actions in the app's own package namespace.
         */
        public static final String ACTION_OPEN_LIVETALK = "com.miui.milivetalk.OPEN_LIVETALK";

        public static final String INTENT_PURCHASE_ACTION = "com.miui.milivetalk.PURCHASE";
        public static final String INTENT_HOME_ACTION = "com.miui.milivetalk.HOME";

        /**
         * WebView activity title extra
         */
        public static final String WEBVIEW_ACTIVITY_TITLE = "webview_activity_title";

        /**
         * Contacts
         */
        public static final String ACTION_GET_MULTIPLE_PHONES = "com.android.contacts.action.GET_MULTIPLE_PHONES";
        /**
         * Extras for the contacts multi-phone picker action above.
         */
        public static final String EXTRA_CONTACTS_MAX_COUNT = "com.android.contacts.extra.MAX_COUNT";
        public static final String EXTRA_INCLUDE_UNKNOWN_NUMBERS = "android.intent.extra.include_unknown_numbers";
        public static final String EXTRA_PHONE_URIS = "com.android.contacts.extra.PHONE_URIS";
    }

    /**
     * developer platform info
     */
    public static final class XiaomiDev {
        private XiaomiDev() {
        }

        public static final String APP_ID = "YOUR_APP_ID";
        public static final String APP_KEY = "YOUR_APP_KEY";
        /**
         * The channel string equals the app's package name.
         */
        public static final String CHANNEL = "com.miui.milivetalk";
    }

}
