/*
 * String keys for analytics events, grouped into blocks that each open with a CATEGORY_ value
 * followed by the KEY_ values listed under it. MiStatHelper's record methods take a category and a
 * name, and prefix the name with the current from-view number before reporting it.
 */
package com.miui.milivetalk.analytics;

/**
 * Holds only compile-time constants. The value, not the field name, is the text a caller passes
 * on. Several values differ from their field names, such as KEY_SHOW_NO_NET being showNoNetDialog
 * and KEY_CLICK_USE_ACCOUNT being useAccount, so search by value when tracing a reported event.
 */
public class MiStatConstants {
    /**
     * Introduction group: events for the intro, its start button, its page and its entry point.
     */
    public static final String CATEGORY_INTRODUCTION = "categoryIntroduction";
    public static final String KEY_SHOW_INTRO = "showIntro";
    public static final String KEY_CLICK_INTRO_START_BUTTON = "clickIntroStartButton";
    public static final String KEY_INTRODUCTION_PAGE = "introductionPage";
    public static final String KEY_CLICK_INTRODUCTION_ENTRY = "clickIntroductionEntry";

    /**
     * Home group: one key per entry or button tapped from the home category.
     */
    public static final String CATEGORY_HOME = "categoryHome";
    public static final String KEY_CLICK_LOGIN_ENTRY = "clickLoginEntry";
    public static final String KEY_CLICK_ENABLE_TOPUP = "clickEnableTopup";
    public static final String KEY_CLICK_CALLLOG_ENTRY = "clickCalllogEntry";
    public static final String KEY_CLICK_REMAIN_DETAIL_ENTRY = "clickRemainDetailEntry";
    public static final String KEY_CLICK_INTERNATIONAL_ENTRY = "clickInternationalEntry";
    public static final String KEY_CLICK_FAQ_ENTRY = "clickFAQEntry";
    public static final String KEY_CLICK_PURCHASE_ENTRY = "clickPurchaseEntry";
    public static final String KEY_CLICK_SETTINGS_ENTRY = "clickSettingsEntry";

    /**
     * Activate group; its keys name pages, a no-network dialog and several click targets.
     */
    public static final String CATEGORY_ACTIVATE = "categoryActivate";
    public static final String KEY_ACTIVATE_PAGE = "activatePage";
    public static final String KEY_REQUEST_PAGE = "requestPage";
    public static final String KEY_REQUEST_FROMVIEW = "requestFromView";
    public static final String KEY_SHOW_NO_NET = "showNoNetDialog";
    public static final String KEY_CLICK_MANUAL = "clickManual";
    public static final String KEY_CLICK_USE_ACCOUNT = "useAccount";
    public static final String KEY_CLICK_OPEN_LIVETALK = "openLivetalk";
    public static final String KEY_CLICK_PROVISION = "clickProvision";
    public static final String KEY_CLICK_MY_LIVETALK = "clickMyLivetalk";

    /**
     * User info group: the page plus the account-adding and login clicks.
     */
    public static final String CATEGORY_USER_INFO = "categoryUserInfo";
    public static final String KEY_USER_INFO_PAGE = "userinfoPage";
    public static final String KEY_ADD_MI_ACCOUNT = "addMiAccount";
    public static final String KEY_CLICK_LOGIN_ACCOUNT = "loginAccount";
    public static final String KEY_ADD_LIVETALK_ACCOUNT = "addLivetalkAccount";

    /**
     * Purchase group: page, product, pay channel and result, and the login and history clicks.
     */
    public static final String CATEGORY_PURCHASE = "categoryPurchase";
    public static final String KEY_PURCHASE_PAGE = "purchasePage";
    public static final String KEY_PURCHASE_PRODUCT = "purchaseProduct";
    public static final String KEY_MI_PAY_CHANNEL = "miPayChannel";
    public static final String KEY_MI_PAY_RESULT = "miPayResult";
    public static final String KEY_CLICK_PURCHASE_TO_LOGIN = "clickPurchaseToLogin";
    public static final String KEY_CLICK_PURCHASE_HISTORY_ENTRY = "clickPurchaseHistoryEntry";
    public static final String KEY_PURCHASE_PRODUCT_ORDER = "purchaseProductOrder";

    /**
     * Last block; it holds the purchase-history, remain-detail, call-log and top-up keys.
     */
    public static final String CATEGORY_NOTIFICATION = "categoryNotification";
    public static final String KEY_CLICK_PURCHASE_PRODUCT_ORDER = "clickPurchaseProductOrder";
    public static final String KEY_PURCHASE_HISTORY_PAGE = "purchaseHistoryPage";
    public static final String KEY_REMAIN_DETAIL_PAGE = "remainDetailPage";
    public static final String KEY_CALLLOG_PAGE = "calllogPage";
    public static final String KEY_ENABLED_TOPUP = "enabledTopup";
    public static final String KEY_TOPUP_ENABLE_STATUS = "topupEnableStatus";
    public static final String KEY_CLICK_TOPUP_SWITCH = "clickTopupSwitch";
    public static final String KEY_TOPUP_SWITCH_STATUS = "topupSwitchStatus";


    /**
     * A private constructor keeps the class from being instantiated, so it is only a holder of
     * static fields.
     */
    private MiStatConstants() {
    }
}
