/*
 * Keeps a white list of normalized phone numbers in a set, reading it from and writing it back
 * through CallSettingsUtil after every change. It shows the list in an editable list view. Numbers
 * are added either by typing, through the WhiteListDialogFragment callback, or by picking
 * contacts. Picked tel: URIs are added directly, while content: URIs are resolved to numbers by
 * querying the contacts data table. Contact names for the rows come from PhoneContactCache, which
 * is filled only for the visible rows once scrolling stops or the window gains focus; when it
 * finishes it calls onCacheUpdated, which rebuilds the adapter. A multi-select action mode removes
 * the checked rows after a confirmation dialog.
 */
package com.miui.livetalk.phone.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miui.livetalk.phone.call.CallSettingsUtil;
import com.miui.milivetalk.R;
import com.miui.milivetalk.permission.PermissionsUtil;
import com.miui.milivetalk.utils.Logger;
import com.miui.milivetalk.utils.PhoneContactCache;
import com.miui.telephony.support.MiuiPhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import miui.app.Activity;
import miui.util.AttributeResolver;
import miui.widget.EditableListView;

public class LivetalkWhiteList extends Activity implements
        WhiteListDialogFragment.WhiteListDialogCallBack, PhoneContactCache.OnCacheUpdatedListener {
    private static final String TAG = "LivetalkWhiteList";

    private static final int MENU_ADD_NUMBERS = 1;
    private static final int MENU_DEL_NUMBERS = 2;

    /**
     * The order of this projection fixes the column indexes declared just below.
     */
    private static final String[] CALLER_ID_PROJECTION = new String[] {
            Phone.NUMBER, Phone.DISPLAY_NAME,
    };
    private static final int PHONE_NUMBER_COLUMN = 0;
    private static final int CONTACT_NAME_COLUMN = 1;

    private static final String DATA_NAME = "name";
    private static final String DATA_NUMBER = "number";

    private ListAdapter mAdapter;
    private EditableListView mList;
    /**
     * The set is the one source of truth: saving writes it whole, and the adapter's list is always
     * rebuilt from it.
     */
    private Set<String> mNumbers = new HashSet<String>();

    private ModeCallback mModeCallBack;

    private PhoneContactCache mPhoneContactCache;

    /**
     * Every insertion passes through here, so the set holds and compares only normalized forms.
     */
    private String normalizedNumber(String number) {
        return MiuiPhoneNumberUtils.normalizedNumber(number, false, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.white_list);
        setTitle(R.string.livetalk_white_list_number_title);
        mList = (EditableListView) findViewById(android.R.id.list);
        mList.setEmptyView(findViewById(android.R.id.empty));
        // Modal multiple choice starts an action mode when a row is long-pressed; that mode is
        // handled by ModeCallback.
        mList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Names are fetched only once scrolling settles, not for every frame while the
                // list is moving.
                if (scrollState == SCROLL_STATE_IDLE) {
                    updatePhoneNumberCache();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });

        mPhoneContactCache = new PhoneContactCache(this, this);
        mModeCallBack = new ModeCallback();
        mList.setMultiChoiceModeListener(mModeCallBack);
        // The saved numbers must be loaded before updateAdapterData, which builds the rows from
        // mNumbers.
        mNumbers = loadNumbers(this);
        updateAdapterData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Gaining focus fills the cache for the rows first laid out, since scrolling may never
            // happen.
            updatePhoneNumberCache();
        }
    }

    /**
     * Collects the visible numbers not yet in the cache and requests them as one batch. For
     * example, if positions 3 to 9 are visible and two of them are cached, five numbers are
     * requested. Nothing is requested when every visible number is already cached.
     */
    private void updatePhoneNumberCache() {
        int start = mList.getFirstVisiblePosition();
        int end = mList.getLastVisiblePosition();
        ArrayList<String> phoneNumbers = new ArrayList<String>();

        for (; start <= end; start++) {
            String number = mAdapter.getItem(start);
            if (number != null && !mPhoneContactCache.containsPhone(number)) {
                phoneNumbers.add(number);
            }
        }
        if (!phoneNumbers.isEmpty()) {
            mPhoneContactCache.updateCache(phoneNumbers);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Drawable addNumber = AttributeResolver.resolveDrawable(this, miui.R.attr.actionBarNewIcon);
        menu.add(0, MENU_ADD_NUMBERS, 0, R.string.menu_add_numbers)
            .setIcon(addNumber)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case MENU_ADD_NUMBERS:
                // The dialog reports back through onPickContactsClicked or onTypeNumberCompleted.
                WhiteListDialogFragment.showChooseDialog(getFragmentManager());
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onPickContactsClicked() {
        final Intent intent = new Intent("com.android.contacts.action.GET_MULTIPLE_PHONES");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType(Phone.CONTENT_TYPE);
        // Allows up to 300 picks and asks for numbers that are not saved contacts as well.
        intent.putExtra("com.android.contacts.extra.MAX_COUNT", 300);
        intent.putExtra("android.intent.extra.include_unknown_numbers", true);
        // If PermissionsUtil starts its own permission flow and returns true, the picker is not
        // started here; otherwise it starts with request code 0, which onActivityResult matches.
        if (!PermissionsUtil.startPermissionActivity(getApplicationContext(), intent, 0,
                Manifest.permission.READ_CONTACTS)) {
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onTypeNumberCompleted(String text) {
        // The number is inserted before saving so the stored list includes it, then the rows are
        // rebuilt.
        insertIntoNumbers(mNumbers, text);
        saveNumbers();
        updateAdapterData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // The result data can be null, as when the picker is cancelled, so it is only
                // processed when present.
                if (data != null) {
                    processPickResult(data);
                }
            default:
                break;
        }
    }

    private void processPickResult(Intent data) {
        Parcelable[] phoneUris = data.getParcelableArrayExtra(
                "com.android.contacts.extra.PHONE_URIS");
        if (phoneUris != null && phoneUris.length > 0) {
            for (Parcelable item : phoneUris) {
                Uri uri = (Uri) item;
                final String scheme = uri.getScheme();
                // A tel: URI carries the number itself, so tel:12345 adds "12345" without any
                // query.
                if ("tel".equals(scheme)) {
                    final String number = uri.getSchemeSpecificPart();
                    insertIntoNumbers(mNumbers, number);
                }
            }
            String selection;
            StringBuilder sb = new StringBuilder();
            ArrayList<String> ids = new ArrayList<String>();
            boolean first = true;
            // A second pass handles content: URIs. For example, URIs ending in 11 and 12 produce
            // the selection "_id IN (?,?)" with the arguments {"11", "12"}.
            for (Parcelable item : phoneUris) {
                Uri uri = (Uri) item;
                final String scheme = uri.getScheme();
                if ("content".equals(scheme)) {
                    // ids are bound as arguments, not concatenated into the query
                    if (first) {
                        sb.append('?');
                        first = false;
                    } else {
                        sb.append(',').append('?');
                    }
                    ids.add(String.valueOf(uri.getLastPathSegment()));
                }
            }
            // The query runs only if at least one content: URI was seen.
            if (!first && sb.length() > 0) {
                selection = Data._ID + " IN (" + sb.toString() + ")";
                Cursor cursor = getContentResolver().query(Data.CONTENT_URI, CALLER_ID_PROJECTION, selection,
                        ids.toArray(new String[ids.size()]), null);
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            final String number = cursor.getString(PHONE_NUMBER_COLUMN);
                            insertIntoNumbers(mNumbers, number);
                        }
                    } finally {
                        // The cursor is closed in finally, so it is released even if reading a row
                        // throws.
                        cursor.close();
                    }
                }
            }
            // Saving and refreshing happen whenever the array is non-empty, even if every picked
            // number was already in the set.
            saveNumbers();
            updateAdapterData();
        }
    }

    /**
     * Rebuilds the row list from the set and skips null entries. Row order follows HashSet
     * iteration, so positions, including checked positions, are only valid for the current
     * rebuild.
     */
    private void updateAdapterData() {
        ArrayList<String> data = new ArrayList<String>();
        for (String number : mNumbers) {
            if (number != null) {
                data.add(number);
            }
        }
        if (mAdapter == null) {
            // The first call creates the adapter and attaches it; later calls swap in the data and
            // notify the list.
            mAdapter = new ListAdapter();
            mAdapter.setData(data);
            mList.setAdapter(mAdapter);
        } else {
            mAdapter.setData(data);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCacheUpdated() {
        // A rebuild redraws the rows so getView reads the newly cached names.
        updateAdapterData();
    }

    @Override
    protected void onDestroy() {
        // Stops the cache's background work before the activity goes away, so no update callback
        // arrives after destroy.
        mPhoneContactCache.cancelAsyncTask();
        super.onDestroy();
    }

    private class ModeCallback implements AbsListView.MultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            Drawable deleteItem = AttributeResolver.resolveDrawable(LivetalkWhiteList.this,
                    miui.R.attr.actionBarDeleteIcon);
            menu.add(0, MENU_DEL_NUMBERS, 0, R.string.general_remove)
                .setIcon(deleteItem)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case MENU_DEL_NUMBERS:
                    delete(mode);
                default:
                    break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                boolean checked) {
            // Invalidating makes the action mode prepare its menu again after each check change.
            mode.invalidate();
        }

        private void delete(final ActionMode mode) {
            // The checked positions index into the adapter's current list, which the confirmation
            // handler reads.
            final int itemCount = mList.getCheckedItemCount();
            final SparseBooleanArray checkedItems = mList.getCheckedItemPositions();
            if (itemCount > 0 && checkedItems != null) {
                new AlertDialog.Builder(LivetalkWhiteList.this)
                .setTitle(R.string.general_remove)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setMessage(getResources().getQuantityString(R.plurals.remove_numbers_confirm,
                        itemCount, itemCount))
                .setPositiveButton(R.string.general_remove, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         // Numbers are removed from the set by value at each checked position.
                         // This relies on the rows not being rebuilt between opening the dialog
                         // and confirming it.
                         int len = mAdapter.getCount();
                         for (int i = 0; i < len; i++) {
                             if (checkedItems.get(i)) {
                                 mNumbers.remove(mAdapter.getItem(i));
                             }
                         }
                         // Persists the smaller set, rebuilds the rows and closes the action mode,
                         // which clears the selection.
                         saveNumbers();
                         updateAdapterData();
                         mode.finish();
                     }
                }).setNegativeButton(android.R.string.cancel, null).show();
            }
        }
    }

    private class ListAdapter extends BaseAdapter {

        private ArrayList<String> mData = new ArrayList<String>();

        public void setData(ArrayList<String> data) {
            mData = data;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public String getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are identified only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A recycled row reuses the view holder stored in its tag, avoiding repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(LivetalkWhiteList.this).inflate(
                        R.layout.whitelist_list_item, null, false);
                holder = new ViewHolder();
                holder.mName = (TextView) convertView.findViewById(R.id.name);
                holder.mNumber = (TextView) convertView.findViewById(R.id.number);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String number = mData.get(position);
            String name = mPhoneContactCache.getNameByPhone(number);
            // Until the cache has a name for the number, the number is shown in both fields.
            if (name == null || name.isEmpty()) {
                name = number;
            }
            holder.mName.setText(name);
            holder.mNumber.setText(number);

            return convertView;
        }
    }

    private static class ViewHolder {
        TextView mName;
        TextView mNumber;
    }

    private void insertIntoNumbers(Set<String> set, String number) {
        set.add(normalizedNumber(number));
    }

    private Set<String> loadNumbers(Context context) {
        Set<String> set = CallSettingsUtil.getWhiteList(context);
        // The returned set must be non-null, since its size is logged here and it becomes
        // mNumbers.
        Logger.i(TAG, "loadNumbers() size:%s", set.size());
        return set;
    }

    private void saveNumbers() {
        // The whole set is written on each save, so additions and removals are both persisted by
        // this single call.
        CallSettingsUtil.saveWhiteList(this, mNumbers);
    }
}
