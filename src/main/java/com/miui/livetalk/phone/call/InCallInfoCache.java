/*
 * Keeps, for each dialed number, the details of an outgoing server-dialed call, so later error and
 * hangup handling can recover the SIM slot, contact name and client call id. Entries live in one
 * process-wide ConcurrentHashMap keyed by the call-out number. A null or empty number is never
 * stored, and storing a second call to the same number replaces the first. DailingCallInfo is the
 * immutable record kept in the map, and it can also be written to a Parcel.
 */
package com.miui.livetalk.phone.call;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InCallInfoCache {

    private static final String TAG = "InCallInfoCache";
    /**
     * ConcurrentHashMap rejects null keys, so getCachedCallInfo with a null number throws
     * NullPointerException. The remove path is guarded by the empty check.
     */
    private Map<String, DailingCallInfo> mDialingCallInfoCache = new ConcurrentHashMap<>();

    public static InCallInfoCache getInstance() {
        return Holder.ourInstance;
    }

    private static final class Holder {
        static InCallInfoCache ourInstance = new InCallInfoCache();
    }

    private InCallInfoCache() {

    }

    /**
     * info must be non-null. An entry whose mCallOutNumber is null or empty is ignored silently.
     */
    public void setCallInfoCache(DailingCallInfo info) {
        String key = info.mCallOutNumber;
        if ( !TextUtils.isEmpty(key)) {
            mDialingCallInfoCache.put(key, info);
        }
    }

    public DailingCallInfo getCachedCallInfo(String callOutNumber){
        return mDialingCallInfoCache.get(callOutNumber);
    }

    /**
     * Drops the entries for every number, not only the call that ended.
     */
    public void clearCache() {
        mDialingCallInfoCache.clear();
    }

    public void removeCachedCallInfo(String number) {
        if ( !TextUtils.isEmpty(number) ) {
            mDialingCallInfoCache.remove(number);
        }
    }

    /**
     * Checks the number before building the record, then stores it through the singleton. myNumber
     * and name may be empty or null.
     */
    public static void cacheDialingCallInfo(String myNumber, String callOutNumber, long clientCallId, String name, int slotId) {
        Log.i(TAG, "cacheDialingCallInfo");
        if ( !TextUtils.isEmpty(callOutNumber)) {
            DailingCallInfo info = new DailingCallInfo(myNumber, callOutNumber, clientCallId, name, slotId);
            InCallInfoCache.getInstance().setCallInfoCache(info);
        }
    }

    public static class DailingCallInfo implements Parcelable {
        public final String mMyNumber;
        public final String mCallOutNumber;
        public final long mClientCallId;
        public final String mName;
        public final int mSlotId;

        public  DailingCallInfo (String myNumber, String callOutNumber, long clientCallId, String name, int slotId) {
            mMyNumber = myNumber;
            mCallOutNumber = callOutNumber;
            mClientCallId = clientCallId;
            mName = name;
            mSlotId = slotId;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: string, string, long,
         * string, int. Changing one order without the other shifts every later field.
         */
        protected DailingCallInfo(Parcel in) {
            mMyNumber = in.readString();
            mCallOutNumber = in.readString();
            mClientCallId = in.readLong();
            mName = in.readString();
            mSlotId = in.readInt();
        }

        public static final Creator<DailingCallInfo> CREATOR = new Creator<DailingCallInfo>() {
            @Override
            public DailingCallInfo createFromParcel(Parcel in) {
                return new DailingCallInfo(in);
            }

            @Override
            public DailingCallInfo[] newArray(int size) {
                return new DailingCallInfo[size];
            }
        };

        @Override
        public int describeContents() {
            // Returns zero because the record holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mMyNumber);
            dest.writeString(mCallOutNumber);
            dest.writeLong(mClientCallId);
            dest.writeString(mName);
            dest.writeInt(mSlotId);
        }
    }
}
