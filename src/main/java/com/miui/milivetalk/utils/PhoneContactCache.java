/*
 * Keeps an in-memory map from phone number to contact display name, filled by background lookups
 * against the contacts provider. updateCache starts an AsyncTask that looks up one name per number
 * off the main thread. When the task finishes, onPostExecute merges all results into mCache on the
 * main thread and notifies the listener, so a batch appears all at once. Only one task runs at a
 * time, because a new update cancels the previous one and its results are dropped. Entries are
 * never removed.
 */
package com.miui.milivetalk.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.PhoneLookup;

import java.util.HashMap;
import java.util.List;

public class PhoneContactCache {
    private static final String TAG = "PhoneContactCache";

    private Context mContext;
    private UpdateCacheTask mUpdateCacheTask;
    private OnCacheUpdatedListener mOnCacheUpdatedListener;
    /**
     * Values may be null when a number has no matching contact, so containsPhone can tell "looked
     * up, no name" apart from "not looked up yet".
     */
    private HashMap<String, String> mCache = new HashMap<>();

    public PhoneContactCache(Context context, OnCacheUpdatedListener onCacheUpdatedListener) {
        mContext = context;
        mOnCacheUpdatedListener = onCacheUpdatedListener;
    }

    public boolean containsPhone(String number) {
        return mCache.containsKey(number);
    }

    public String getNameByPhone(String number) {
        return mCache.get(number);
    }

    public void cancelAsyncTask() {
        if (mUpdateCacheTask != null) {
            // Once the task is cancelled, AsyncTask skips onPostExecute, so a stale batch never
            // overwrites the cache.
            mUpdateCacheTask.cancel(true);
        }
    }

    /**
     * Cancels any running lookup and starts an async task that resolves contact names for the given numbers.
     */
    public void updateCache(List<String> phoneNumbers) {
        if (phoneNumbers == null || phoneNumbers.isEmpty()) {
            return;
        }
        cancelAsyncTask();

        mUpdateCacheTask = new UpdateCacheTask(phoneNumbers);
        mUpdateCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface OnCacheUpdatedListener {
        void onCacheUpdated();
    }

    private class UpdateCacheTask extends AsyncTask<Void, Void, Void> {
        private List<String> mPhoneNumbers;
        /**
         * Indexed in step with mPhoneNumbers. It is filled in the background and read only after
         * the task finishes.
         */
        private String[] mResults;

        UpdateCacheTask(List<String> phoneNumbers) {
            mPhoneNumbers = phoneNumbers;
            mResults = new String[phoneNumbers.size()];
        }

        @Override
        protected Void doInBackground(Void... params) {
            Logger.i(TAG, "UpdateCacheTask.doInBackground() begin. size = " + mPhoneNumbers.size());
            for (int i = 0; i < mPhoneNumbers.size(); ++i) {
                mResults[i] = getContactNameByPhoneNumber(mPhoneNumbers.get(i));
            }
            Logger.i(TAG, "UpdateCacheTask.doInBackground() end");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            for (int i = 0; i < mPhoneNumbers.size(); ++i) {
                // Failed or unmatched lookups store null, which still marks the number as known.
                mCache.put(mPhoneNumbers.get(i), mResults[i]);
            }
            if (mOnCacheUpdatedListener != null) {
                mOnCacheUpdatedListener.onCacheUpdated();
            }
        }
    }

    private String getContactNameByPhoneNumber(String phoneNumber) {
        Cursor cursor = null;
        String name = null;
        try {
            cursor = mContext.getContentResolver().query(
                    Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
                    new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
            // Only the first matching row is used when several contacts share the number.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
                name = cursor.getString(index);
            }
        } catch (Exception e) {
            // Any query failure is logged and yields null, the same result as no match.
            Logger.e(getClass().getSimpleName(), e, "getContactNameByPhoneNumber failed");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }
}
