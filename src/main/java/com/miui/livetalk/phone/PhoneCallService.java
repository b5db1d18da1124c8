/*
 * Android service that hands out an IPhoneCallService binder, through which a caller passes
 * Bundles to migrate call settings, ask whether a call should use the livetalk path, report
 * hang-ups and sync a callback number pool. Each binder method reads its arguments from the Bundle
 * with defaults and delegates to InCallManager, CallSettingsUtil or NumberPool, and some write
 * their results back into the passed Bundle. onCreate initializes NumberPool, which
 * updateCallbackNumber later reads, and the nested interfaces name the Bundle keys.
 */
package com.miui.livetalk.phone;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.miui.livetalk.phone.call.CallSettingsUtil;
import com.miui.livetalk.phone.call.InCallManager;
import com.miui.livetalk.phone.call.NumberPool;
import com.miui.milivetalk.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;

public class PhoneCallService extends Service {
    private static final String TAG = "PhoneCallService";
    /**
     * One binder instance is returned from every onBind; its methods reach the service through
     * PhoneCallService.this to get the application context.
     */
    private final IBinder mBinder = new IPhoneCallService.Stub() {
        public void migrateData(Bundle data) throws RemoteException {
            Logger.i(PhoneCallService.TAG, "migrateData() begin");
            Context context = PhoneCallService.this.getApplicationContext();
            // The white list is migrated only when the key is present and the local list is still
            // empty, so existing local entries are never overwritten.
            if (data.containsKey(ExtraMigrate.KEY_WHITE_LIST) && CallSettingsUtil.getWhiteList(context).size() < 1) {
                ArrayList<String> list = data.getStringArrayList(ExtraMigrate.KEY_WHITE_LIST);
                // -1 marks a missing list in the log and an empty list logs 0; in neither case is
                // anything saved.
                int size = list != null ? list.size() : -1;
                Logger.i(PhoneCallService.TAG, "migrateData() whitelist:%s", size);
                if (size > 0) {
                    CallSettingsUtil.saveWhiteList(context, new HashSet(list));
                }
            }
            // The flag is only ever switched on here: it is set when the incoming value is true
            // and the local one is still false, and never cleared.
            if (data.containsKey(ExtraMigrate.KEY_INTERNATIONAL_NO_INTENTION) && data.getBoolean(ExtraMigrate.KEY_INTERNATIONAL_NO_INTENTION) && !CallSettingsUtil.intarnationalCallNoIntention(context)) {
                CallSettingsUtil.setIntarnationalCallNoIntention(context, true);
            }
            if (data.containsKey(ExtraMigrate.KEY_OPERATOR_TOTAL_USED)) {
                long totalUsed = data.getLong(ExtraMigrate.KEY_OPERATOR_TOTAL_USED);
                // A non-positive total is ignored; setOperatorTotalUsed adds to the current
                // month's total rather than replacing it, so migrating the same Bundle twice
                // counts the minutes twice.
                if (totalUsed > 0) {
                    CallSettingsUtil.setOperatorTotalUsed(context, totalUsed);
                }
            }
            // Per-SIM settings are keyed by subscriber ID: each ID fills the %s in the templates,
            // so ID "abc" gives "operator_abc_first", and that same string is used as the local
            // key because the Prefs templates in CallSettingsUtil have identical text.
            if (data.getBoolean(ExtraMigrate.KEY_HAS_SLOT, false)) {
                ArrayList<String> subIds = data.getStringArrayList(ExtraMigrate.KEY_SUBIDS);
                if (subIds != null) {
                    for (String sub : subIds) {
                        String firstKey = String.format(ExtraMigrate.KEY_OPERATOR_FIRST, sub);
                        if (data.getBoolean(firstKey, false)) {
                            // Limit and used minutes are copied only for subscribers whose
                            // operator-first flag is true; missing values become 0, and used
                            // minutes overwrite the local value instead of adding to it.
                            CallSettingsUtil.setOperatorFirst(context, firstKey, true);
                            String limitKey = String.format(ExtraMigrate.KEY_OPERATOR_LIMIT, sub);
                            CallSettingsUtil.setOperatorLimitMins(context, limitKey, data.getLong(limitKey, 0));
                            String usedKey = String.format(ExtraMigrate.KEY_OPERATOR_USED, sub);
                            CallSettingsUtil.setOperatorUsedMins(context, usedKey, data.getLong(usedKey, 0));
                        }
                    }
                }
            }
            Logger.i(PhoneCallService.TAG, "migrateData() end");
        }

        public void useLivetalkCall(Bundle data) throws RemoteException {
            // Missing fields fall back to an empty number, NumberType.VALID, slot 0 and an empty
            // name; the keys are written as literals, so changing ExtraCalling does not change
            // what is read here.
            String number = data.getString("number", "");
            int type = data.getInt("number_type", NumberType.VALID);
            int slotId = data.getInt("slot_id", 0);
            String name = data.getString("name", "");
            boolean useLivetalk = InCallManager.getInstance().useLivetalkCall(PhoneCallService.this.getApplicationContext(), number, type, slotId, name);
            Logger.i(PhoneCallService.TAG, "useLivetalkCall: %s", useLivetalk);
            // The decision is passed back inside the argument Bundle rather than as a return
            // value.
            data.putBoolean(ExtraCalling.EXTRA_USE_LIVETALK, useLivetalk);
        }

        public void onPhoneCallHangup(Bundle data) throws RemoteException {
            boolean isLivetalk = data.getBoolean(ExtraHangup.EXTRA_LIVETALK_CALL, false);
            String number = data.getString("number", "");
            long duration = data.getLong(ExtraHangup.EXTRA_DURATION, 0);
            // The flag picks the branch: livetalk hang-ups pass timing and callback details, with
            // "2" as the default for both callback-state strings, while normal hang-ups pass slot,
            // direction and number type, defaulting to NumberType.INVALID.
            if (isLivetalk) {
                InCallManager.getInstance().onLivetalkCallHangup(PhoneCallService.this.getApplicationContext(), number, duration, data.getLong(ExtraHangup.EXTRA_START_TIME, 0), data.getLong(ExtraHangup.EXTRA_CONNECT_TIME, 0), data.getLong(ExtraHangup.EXTRA_DISCONNECT_TIME, 0), data.getString(ExtraHangup.EXTRA_CALLBACK_NUMBER, ""), data.getString(ExtraHangup.EXTRA_IS_CALLBACK_NUMBER, "2"), data.getString(ExtraHangup.EXTRA_IS_IN_CALLBACK_STATE, "2"));
            } else {
                InCallManager.getInstance().onNormalCallHangup(PhoneCallService.this.getApplicationContext(), number, duration, data.getInt("slot_id", 0), data.getBoolean(ExtraHangup.EXTRA_INCOMING, false), data.getInt("number_type", NumberType.INVALID));
            }
            Logger.i(PhoneCallService.TAG, "onPhoneCallHangup");
        }

        public void onBackCallAccepted(Bundle data) throws RemoteException {
            InCallManager.getInstance().onBackCallAccepted();
            Logger.i(PhoneCallService.TAG, "onBackCallAccepted");
        }

        public boolean isCallbackNumber(String number) throws RemoteException {
            Logger.i(PhoneCallService.TAG, "isCallbackNumber");
            return InCallManager.getInstance().isCallbackNumber(PhoneCallService.this.getApplicationContext(), number);
        }

        public void updateCallbackNumber(Bundle extra) {
            // getInt gives 0 when number_version is absent, so a caller sending no version
            // receives the pool whenever the local version is above 0.
            int requestVersion = extra.getInt("number_version");
            Context context = PhoneCallService.this.getApplicationContext();
            int currentVersion = NumberPool.getInstance().getNumberPoolVersion(context);
            // Only a strictly older caller version gets a reply: request 3 against current 5 gets
            // the list and version 5 added to the Bundle, while request 5 gets nothing added.
            if (requestVersion < currentVersion) {
                extra.putStringArrayList("number_pool", NumberPool.getInstance().getNumberPool(context));
                extra.putInt("number_version", currentVersion);
            }
        }
    };

    /**
     * Keys of the useLivetalkCall Bundle; only EXTRA_USE_LIVETALK is referenced by name, the other
     * keys appear in the binder as identical literals.
     */
    interface ExtraCalling {
        public static final String EXTRA_NAME = "name";
        public static final String EXTRA_NUMBER = "number";
        public static final String EXTRA_NUMBER_TYPE = "number_type";
        public static final String EXTRA_SLOT_ID = "slot_id";
        public static final String EXTRA_USE_LIVETALK = "useLivetalk";
    }

    /**
     * Keys of the hang-up Bundle; which ones are read depends on the livetalk flag.
     */
    interface ExtraHangup {
        public static final String EXTRA_CALLBACK_NUMBER = "callbackNumber";
        public static final String EXTRA_CONNECT_TIME = "connectTime";
        public static final String EXTRA_DISCONNECT_TIME = "disconnectTime";
        public static final String EXTRA_DURATION = "duration";
        public static final String EXTRA_INCOMING = "incoming";
        public static final String EXTRA_IS_CALLBACK_NUMBER = "isCallbackNumber";
        public static final String EXTRA_IS_IN_CALLBACK_STATE = "isInCallbackState";
        public static final String EXTRA_LIVETALK_CALL = "isLivetalk";
        public static final String EXTRA_NUMBER = "number";
        public static final String EXTRA_NUMBER_TYPE = "number_type";
        public static final String EXTRA_SLOT_ID = "slot_id";
        public static final String EXTRA_START_TIME = "startTime";
    }

    /**
     * Keys of the migration Bundle; the three %s templates are filled with a subscriber ID taken
     * from the subIds list.
     */
    interface ExtraMigrate {
        public static final String KEY_HAS_SLOT = "has_slot";
        public static final String KEY_INTERNATIONAL_NO_INTENTION = "international_no_intention";
        public static final String KEY_OPERATOR_FIRST = "operator_%s_first";
        public static final String KEY_OPERATOR_LIMIT = "operator_%s_limit";
        public static final String KEY_OPERATOR_TOTAL_USED = "monthly_operator_used_mins";
        public static final String KEY_OPERATOR_USED = "operator_%s_used";
        public static final String KEY_SUBIDS = "subIds";
        public static final String KEY_WHITE_LIST = "white_list";
    }

    /**
     * Keys used by updateCallbackNumber for the pool list and its version number.
     */
    interface ExtraNumberPool {
        public static final String EXTRA_NUMBER_POOL = "number_pool";
        public static final String EXTRA_NUMBER_VERSION = "number_version";
    }

    /**
     * Number classification codes carried under number_type; VALID is the default for the livetalk
     * query and INVALID for a normal hang-up.
     */
    public interface NumberType {
        public static final int CHINESE = 2;
        public static final int INTERNATIONAL = 3;
        public static final int INVALID = -1;
        public static final int NO_AREACODE_LANDLINE = 1;
        public static final int VALID = 0;
    }

    public void onCreate() {
        super.onCreate();
        // NumberPool is set up with the application context here, before updateCallbackNumber
        // reads its version and list.
        NumberPool.getInstance().init(getApplicationContext());
        Logger.i(TAG, "onCreate");
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i(TAG, "onStartCommand: %s %s", flags, startId);
        // The start mode returned is whatever the base Service returns.
        return super.onStartCommand(intent, flags, startId);
    }

    public IBinder onBind(Intent intent) {
        Logger.i(TAG, "onBind");
        return this.mBinder;
    }

    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestroy");
    }
}
