/*
 * Shows the call history page by page, ten rows at a time, loading the next page when the footer
 * scrolls into view. Each response flows through onRequestUserRecordsSuccess, which first queues
 * unknown numbers for contact-name lookup and then appends rows through updateListView.
 * mLoadFinish gates paging and is shared by the scroll listener, the success path and the failure
 * path. A long press offers deleting one record or all records of a number. A successful delete
 * clears the rows and reloads the first page, and onCacheUpdated redraws rows once contact names
 * arrive. onDestroy stops the pending calls, the lookup and the dialog.
 */
package com.miui.milivetalk.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.milivetalk.R;
import com.miui.milivetalk.analytics.MiStatHelper;
import com.miui.milivetalk.http.BaseReponseBean;
import com.miui.milivetalk.http.RequestWrapper;
import com.miui.milivetalk.http.UseRecordsBean;
import com.miui.milivetalk.permission.PermissionsUtil;
import com.miui.milivetalk.utils.Constants;
import com.miui.milivetalk.utils.LivetalkUtils;
import com.miui.milivetalk.utils.Logger;
import com.miui.milivetalk.utils.PhoneContactCache;

import java.util.ArrayList;
import java.util.List;

import miui.app.Activity;
import miui.app.ProgressDialog;
import miui.date.DateUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UseHistoryActivity extends Activity implements PhoneContactCache.OnCacheUpdatedListener {

    private static final String TAG = "UseHistoryActivity";
    /**
     * Sets the page size for request ranges. A page with fewer rows than this marks the end of the
     * history.
     */
    private static final int USE_HISTORY_ONE_PAGE_NUM = 10;

    private ListView mUseHistoryList; // listView
    private TextView mUseHistoryInfo; // listView 提示信息
    /**
     * Created lazily by the first delete and reused afterwards.
     */
    ProgressDialog mProgressDialog;

    /**
     * 分页相关
     */
    private boolean mLoadFinish = false;
    /**
     * The footer counts in totalItemCount and has a list position, which is why offsets subtract
     * one.
     */
    private View mListFooter;
    private TextView mListFooterTitle; // footer 的标题
    private ProgressBar mListFooterProgress; // 底部Loading数据用的滚动带

    private MyUseHistoryAdapter mUseHistoryAdapter;
    /**
     * Created on the first response and handed to the adapter by reference, so clearing this list
     * also empties the adapter.
     */
    private List<UseRecordsBean.PhoneBillBean> mUseHistoryListData;

    /**
     * The activity serves both as context and as the listener whose onCacheUpdated the cache
     * calls.
     */
    private PhoneContactCache mPhoneContactCache = new PhoneContactCache(this, this);

    private Call<UseRecordsBean> mUseRecordsCall;
    private Call<BaseReponseBean> mDeleteRecordsCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_history);

        // Asks for permission to read contacts through PermissionsUtil before the list is set up.
        PermissionsUtil.startPermissionActivity(this, null, -1, new String[]{Manifest.permission.READ_CONTACTS});
        mUseHistoryList = (ListView) findViewById(R.id.use_history_list);
        mUseHistoryInfo = (TextView) findViewById(R.id.use_history_info);

        mListFooter = getLayoutInflater().inflate(
                R.layout.use_history_list_footer, null);
        mListFooterTitle = (TextView) mListFooter
                .findViewById(R.id.footer_title);
        mListFooterProgress = (ProgressBar) mListFooter
                .findViewById(R.id.footer_progress);

        // Added before any adapter exists; the adapter is only set in updateListView once rows
        // arrive.
        mUseHistoryList.addFooterView(mListFooter);

        /** 设置底部滚动监听 */
        mUseHistoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last visible position includes the footer. With 10 rows the footer sits at
                // position 10, and 10 + 1 equals totalItemCount 11, so the next page loads.
                int lastVisiblePosition = mUseHistoryList
                        .getLastVisiblePosition(); // 此ListView的最后一个可见项
                // 如果loadFinish为false则表示可以加载更多
                if (lastVisiblePosition + 1 == totalItemCount && totalItemCount > 0 && !mLoadFinish) {
                    // The flag is set before requesting so further scroll events do not start
                    // duplicate page loads. updateListView clears it again when a full page
                    // arrives, and a failed later page clears it too.
                    mLoadFinish = true;
                    // Subtracting the footer gives the number of loaded rows as the next offset.
                    // With 10 rows plus the footer, totalItemCount is 11 and the range is 10..19.
                    requestUseRecords(totalItemCount - 1, (totalItemCount - 1) + USE_HISTORY_ONE_PAGE_NUM - 1);
                    mListFooterTitle.setVisibility(View.GONE);
                    // The footer shows progress while the next page loads.
                    mListFooterProgress.setVisibility(View.VISIBLE);
                }
            }
        });

        setItemLongClickListener();
        // 取话单数据
        requestUseRecords(0, USE_HISTORY_ONE_PAGE_NUM - 1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Keeps getIntent returning the newest intent.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MiStatHelper.recordPageStart(this, "calllogPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MiStatHelper.recordPageEnd();
    }

    @Override
    protected void onDestroy() {
        // Pending calls and the contact lookup are stopped, and the delete's progress dialog
        // closed, so nothing reaches or outlives a destroyed activity.
        cancelUseRecordsCall();
        cancelDeleteRecordsCall();
        mPhoneContactCache.cancelAsyncTask();
        dismissProgressDialog();
        super.onDestroy();
    }

    private void cancelUseRecordsCall() {
        if (mUseRecordsCall != null) {
            mUseRecordsCall.cancel();
            mUseRecordsCall = null;
        }
    }

    private void cancelDeleteRecordsCall() {
        if (mDeleteRecordsCall != null) {
            mDeleteRecordsCall.cancel();
            mDeleteRecordsCall = null;
        }
    }

    private void requestUseRecords(int begin, int end) {
        // Cancelling any earlier page request stops an out-of-date response from appending rows.
        cancelUseRecordsCall();
        mUseRecordsCall = RequestWrapper.requestUseRecords(LivetalkUtils.getFromView(),
                begin, end, new Callback<UseRecordsBean>() {
                    @Override
                    public void onResponse(Call<UseRecordsBean> call, Response<UseRecordsBean> response) {
                        Logger.v(TAG, "request use records onResponse: %s.", response.raw().toString());
                        // Only the HTTP status is checked here. The body's error code is checked
                        // in onRequestUserRecordsSuccess.
                        if (response.isSuccessful()) {
                            onRequestUserRecordsSuccess(response.body());
                        } else {
                            onRequestUserRecordsFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<UseRecordsBean> call, Throwable t) {
                        Logger.e(TAG, t, "request use records onResponse: ");
                        // A call cancelled for a newer one or by onDestroy reports nothing.
                        if (!call.isCanceled()) {
                            onRequestUserRecordsFailed();
                        }
                    }
                });
    }

    private void setItemLongClickListener() {
        mUseHistoryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on the footer gives a position equal to getCount, so getItem
                // returns null and no dialog opens.
                final UseRecordsBean.PhoneBillBean bean = mUseHistoryAdapter.getItem(position);
                if (bean != null) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The index follows the items array below: 0 deletes this record, 1
                            // deletes every record of the number.
                            if (which == 0) {
                                showDeleteRecordConfirmDialog(bean, false);
                            } else if (which == 1) {
                                showDeleteRecordConfirmDialog(bean, true);
                            }
                        }
                    };
                    new AlertDialog.Builder(UseHistoryActivity.this).setTitle(getString(R.string.delete_history_title)).setItems(
                            new String[]{getString(R.string.delete_this_record),
                                    getString(R.string.delete_all_records_of_phone_number,
                                            bean.getDestPhone())},
                            listener).create().show();
                }
                // Returning false leaves the long-press event unconsumed.
                return false;
            }
        });
    }

    private void showDeleteRecordConfirmDialog(final UseRecordsBean.PhoneBillBean bean, final boolean deleteAllRelatedRecords) {
        String message;
        if (deleteAllRelatedRecords) {
            message = getString(
                    R.string.delete_all_records_of_phone_number_confirm,
                    bean.getDestPhone());
        } else {
            message = getString(R.string.delete_this_record_confirm);
        }

        new AlertDialog.Builder(this).setTitle(
                getString(R.string.delete_history_title)).setMessage(message)
                .setCancelable(true).setPositiveButton(
                android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (deleteAllRelatedRecords) {
                            // The number is sent only for the delete-all choice; a single delete
                            // passes null.
                            requestDeleteUseRecord(bean.getCallId(),
                                    bean.getDestPhone());
                        } else {
                            requestDeleteUseRecord(bean.getCallId(), null);
                        }
                    }
                }).setNegativeButton(android.R.string.no, null).create()
                .show();

    }

    private void requestDeleteUseRecord(long callId, String destPhone) {
        // The dialog is shown before the request. Both the success and failure handlers dismiss
        // it.
        showProgressDialog(getString(R.string.deleting_progress_text));
        cancelDeleteRecordsCall();
        mDeleteRecordsCall = RequestWrapper.deleteUseRecord(callId, destPhone, new Callback<BaseReponseBean>() {
            @Override
            public void onResponse(Call<BaseReponseBean> call, Response<BaseReponseBean> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getErrCode() == Constants.HTTP.ERROR_CODE_OK) {
                    onDeleteUseRecordsSuccess();
                } else {
                    onDeleteUseRecordsFailed();
                }
            }

            @Override
            public void onFailure(Call<BaseReponseBean> call, Throwable t) {
                Logger.e(TAG, t, "requestDeleteUseRecord onFailure: ");
                onDeleteUseRecordsFailed();
            }
        });

        // When RequestWrapper returns no call, failure is reported at once so the dialog closes
        // and a message appears.
        if (mDeleteRecordsCall == null) {
            onDeleteUseRecordsFailed();
        }
    }

    private void onDeleteUseRecordsSuccess() {
        dismissProgressDialog();
        Toast.makeText(this, R.string.delete_success_msg,
                Toast.LENGTH_SHORT).show();

        // The list shared with the adapter is emptied and redrawn, then the first page is
        // requested again from offset 0.
        mUseHistoryListData.clear();
        mUseHistoryAdapter.notifyDataSetChanged();

        requestUseRecords(0, USE_HISTORY_ONE_PAGE_NUM - 1);
    }

    private void onDeleteUseRecordsFailed() {
        dismissProgressDialog();
        Toast.makeText(this, R.string.delete_failed_msg,
                Toast.LENGTH_SHORT).show();
    }

    private void onRequestUserRecordsSuccess(UseRecordsBean value) {
        if (value.getErrCode() == Constants.HTTP.ERROR_CODE_OK) {
            // New numbers go to the contact cache before the rows are shown, so their names can
            // follow through onCacheUpdated.
            updatePhoneContactCache(value.getPhoneBill());
            updateListView(value.getPhoneBill());
        } else {
            onRequestUserRecordsFailed();
        }
    }

    private void onRequestUserRecordsFailed() {
        // A later page failing keeps the rows shown, and the next scroll to the end asks again.
        if (mUseHistoryListData != null && !mUseHistoryListData.isEmpty()) {
            mLoadFinish = false;
            return;
        }
        mUseHistoryInfo.setText(R.string.get_use_history_failed);
        mUseHistoryInfo.setVisibility(View.VISIBLE);
        mUseHistoryList.setVisibility(View.GONE);
    }

    private void updateListView(List<UseRecordsBean.PhoneBillBean> bills) {
        if (mUseHistoryListData == null) {
            mUseHistoryListData = new ArrayList<>();
        }

        if (bills != null && !bills.isEmpty()) {
            // A short page ends paging: 7 rows sets mLoadFinish and shows the footer title. With
            // exactly 10 rows, paging continues. If the next page is empty, the else branch shows
            // the no-more text and mLoadFinish stays true from onScroll.
            if (bills.size() < USE_HISTORY_ONE_PAGE_NUM) {
                mLoadFinish = true;
                mListFooterTitle.setVisibility(View.VISIBLE);
                mListFooterProgress.setVisibility(View.GONE);
            } else {
                mLoadFinish = false;
            }

            mUseHistoryListData.addAll(bills);
            // The adapter is created and attached only on the first non-empty page.
            if (mUseHistoryAdapter == null) {
                mUseHistoryAdapter = new MyUseHistoryAdapter();
                mUseHistoryList.setAdapter(mUseHistoryAdapter);
            }
            mUseHistoryAdapter.setDataSet(mUseHistoryListData);
            mUseHistoryAdapter.notifyDataSetChanged();

            mUseHistoryList.setVisibility(View.VISIBLE);
            mUseHistoryInfo.setVisibility(View.GONE);
        } else {
            // 当没有数据集合时，可以认为是没有数据的
            if (mUseHistoryListData.isEmpty()) {
                mUseHistoryList.setVisibility(View.GONE);
                mUseHistoryInfo.setText(R.string.no_data);
                mUseHistoryInfo.setVisibility(View.VISIBLE);
            } else {
                mListFooterTitle.setText(R.string.no_more);
                mListFooterTitle.setVisibility(View.VISIBLE);
                mListFooterProgress.setVisibility(View.GONE);
            }
        }
    }

    private void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        // Settings are applied on each show because the dialog instance is reused.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // Null until the first delete creates the dialog.
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private class MyUseHistoryAdapter extends BaseAdapter {

        private List<UseRecordsBean.PhoneBillBean> mListItems;

        public void setDataSet(List<UseRecordsBean.PhoneBillBean> items) {
            mListItems = items;
        }

        @Override
        public int getCount() {
            return mListItems == null ? 0 : mListItems.size();
        }

        @Override
        public UseRecordsBean.PhoneBillBean getItem(int position) {
            // Out-of-range positions, such as the footer's, give null instead of throwing.
            return position >= 0 && position < getCount() ? mListItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(UseHistoryActivity.this).inflate(
                        R.layout.use_history_list_item, null);
                UseHistoryItemHolder itemHolder = new UseHistoryItemHolder();
                itemHolder.contactName = (TextView) convertView
                        .findViewById(R.id.contact_name);
                itemHolder.number = (TextView) convertView
                        .findViewById(R.id.number);

                itemHolder.duration = (TextView) convertView
                        .findViewById(R.id.duration);

                itemHolder.startTime = (TextView) convertView
                        .findViewById(R.id.start_time);

                itemHolder.local = (TextView) convertView
                        .findViewById(R.id.local);

                itemHolder.deductMinute = (TextView) convertView
                        .findViewById(R.id.deductMinute);

                convertView.setTag(itemHolder);
            }

            UseHistoryItemHolder itemHolder = (UseHistoryItemHolder) convertView.getTag();
            UseRecordsBean.PhoneBillBean item = getItem(position);

            //得到国内或国外电话
            String dstPhone = item.getDestPhone();
            // Start times arrive in seconds and are turned into milliseconds for formatting; 1000
            // s becomes 1,000,000 ms.
            long startTime = item.getStartTime() * 1000L;
            // The country code "CN" picks the Chinese area name; any other code picks the English
            // one.
            String local = "CN".equals(LivetalkUtils.getCountryCode(getApplicationContext())) ? item.getAreaChinese() : item.getAreaEnglish();
            int deductMinute = item.getDeductMinute();
            //备注源映射为本地映射
            itemHolder.number.setText(dstPhone);
            // A known contact name shows above the number. Without one, the number takes the name
            // line and the second line is hidden until onCacheUpdated redraws.
            String cachedName = mPhoneContactCache.getNameByPhone(dstPhone);
            if (cachedName != null && !cachedName.isEmpty()) {
                itemHolder.contactName.setText(cachedName);
                itemHolder.number.setVisibility(View.VISIBLE);
            } else {
                itemHolder.contactName.setText(dstPhone);
                itemHolder.number.setVisibility(View.GONE);
            }

            itemHolder.duration.setText(item.getDurationString(getResources()));
            itemHolder.startTime.setText(DateUtils.formatRelativeTime(startTime, true));
            itemHolder.local.setText(local);
            // deductMinute selects the plural form and fills the count.
            itemHolder.deductMinute.setText(getResources().getQuantityString(R.plurals.use_history_deduct_minute, deductMinute, deductMinute));
            return convertView;
        }

    }

    /**
     * Filled once per inflated row and kept in the row's tag.
     */
    public class UseHistoryItemHolder {
        TextView contactName;
        TextView number;
        TextView duration;
        TextView startTime;
        TextView local;
        TextView deductMinute;
    }

    private void updatePhoneContactCache(List<UseRecordsBean.PhoneBillBean> bills) {
        // Nothing to look up for an empty or missing page.
        if (bills == null || bills.isEmpty()) {
            return;
        }

        List<String> updatedPhones = new ArrayList<>();
        for (UseRecordsBean.PhoneBillBean item: bills) {
            String phone = item.getDestPhone();
            // Only numbers the cache does not already hold are sent for lookup.
            if (phone != null && !mPhoneContactCache.containsPhone(phone)) {
                updatedPhones.add(phone);
            }
        }
        if (!updatedPhones.isEmpty()) {
            mPhoneContactCache.updateCache(updatedPhones);
        }
    }

    @Override
    public void onCacheUpdated() {
        // The adapter is null until the first rows arrive; after that, a redraw shows the newly
        // cached names.
        if (mUseHistoryAdapter != null) {
            mUseHistoryAdapter.notifyDataSetChanged();
        }
    }
}
