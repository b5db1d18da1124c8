/*
 * Shows the account's purchase records in a list and fetches them again on each onResume.
 * requestPurchaseHistory cancels any pending request, then routes the response. An OK body fills
 * the list through PurchaseHistoryAdapter, while an HTTP error, a transport failure or a non-OK
 * errCode shows an error text instead. After each handled response, either the list or the info
 * text is visible, never both; a null or empty list shows a no-data message. The pending call is
 * cancelled in onDestroy.
 */
package com.miui.milivetalk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.milivetalk.R;
import com.miui.milivetalk.analytics.MiStatHelper;
import com.miui.milivetalk.http.PurchaseHistoryBean;
import com.miui.milivetalk.http.RequestWrapper;
import com.miui.milivetalk.utils.Constants;
import com.miui.milivetalk.utils.LivetalkUtils;
import com.miui.milivetalk.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import miui.app.Activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PurchaseHistoryActivity extends Activity {
    private static final String TAG = "PurchaseHistoryActivity";
    private Call<PurchaseHistoryBean> mPurchaseHistoryCall;
    private TextView mPurchaseHistoryErrorInfo;
    private ListView mPurchaseHistoryList;
    /**
     * Created on first use by getSimpleDateFormate and reused for every row.
     */
    SimpleDateFormat mSimpleDateFormat;

    /**
     * Caches a row's four text views, so recycled rows skip findViewById.
     */
    public class PurchaseItemHolder {
        TextView chargeId;
        TextView chargeTime;
        TextView duration;
        TextView unitPrice;
    }

    private class PurchaseHistoryAdapter extends BaseAdapter {
        private List<PurchaseHistoryBean.ChargeListBean> mListItems;

        public PurchaseHistoryAdapter(List<PurchaseHistoryBean.ChargeListBean> list) {
            mListItems = list;
        }

        /**
         * A null list counts as empty.
         */
        public int getCount() {
            return mListItems == null ? 0 : mListItems.size();
        }

        public Object getItem(int position) {
            return mListItems.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a row and tags a holder only when no recycled view is given. Every field is
         * rewritten each time, so a recycled row keeps no stale text.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(PurchaseHistoryActivity.this).inflate(R.layout.purchase_histroy_list_item, null);
                PurchaseItemHolder holder = new PurchaseItemHolder();
                holder.duration = (TextView) convertView.findViewById(R.id.purchase_duration);
                holder.unitPrice = (TextView) convertView.findViewById(R.id.unit_price);
                holder.chargeTime = (TextView) convertView.findViewById(R.id.purchase_time);
                holder.chargeId = (TextView) convertView.findViewById(R.id.purchase_id);
                convertView.setTag(holder);
            }

            PurchaseHistoryBean.ChargeListBean item = mListItems.get(position);
            PurchaseItemHolder holder = (PurchaseItemHolder) convertView.getTag();
            int chargeMinutes = item.getChargeMinute();
            // The minute count picks the plural form and also fills its placeholder.
            holder.duration.setText(getResources().getQuantityString(R.plurals.order_time, chargeMinutes, chargeMinutes));
            // The fee is divided by 100 before formatting; for example, 1250 gives 12.5.
            double unitPrice = item.getChargeFee() / 100.0d;
            holder.unitPrice.setText(getResources().getString(R.string.order_price, unitPrice));
            // The charge time is read as milliseconds since the epoch.
            holder.chargeTime.setText(getSimpleDateFormate(item.getChargeTime()));
            holder.chargeId.setText(getResources().getString(R.string.order_id, item.getChargeOrderId()));
            return convertView;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_history);
        mPurchaseHistoryList = (ListView) findViewById(R.id.purchase_history_list);
        mPurchaseHistoryErrorInfo = (TextView) findViewById(R.id.purchase_history_info);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the newest intent when this activity is reused.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    protected void onResume() {
        super.onResume();
        MiStatHelper.recordPageStart(this, "purchaseHistoryPage");
        // The list is fetched again on every resume, so returning to the page refreshes it.
        requestPurchaseHistory();
    }

    protected void onPause() {
        super.onPause();
        MiStatHelper.recordPageEnd();
    }

    protected void onDestroy() {
        cancelPurchaseHistoryCall();
        super.onDestroy();
    }

    private void cancelPurchaseHistoryCall() {
        if (mPurchaseHistoryCall != null) {
            mPurchaseHistoryCall.cancel();
            mPurchaseHistoryCall = null;
        }
    }

    private void requestPurchaseHistory() {
        // Any earlier request is cancelled first, so only the newest response updates the views.
        cancelPurchaseHistoryCall();
        this.mPurchaseHistoryCall = RequestWrapper.requestPurchaseHistory(LivetalkUtils.getFromView(), new Callback<PurchaseHistoryBean>() {
            public void onResponse(Call<PurchaseHistoryBean> call, Response<PurchaseHistoryBean> response) {
                Logger.v(PurchaseHistoryActivity.TAG, "request purchase history onResponse: %s.", response.raw().toString());
                if (response.isSuccessful()) {
                    onRequestHistorySuccess(response.body());
                } else {
                    onRequestHistoryFailed();
                }
            }

            public void onFailure(Call<PurchaseHistoryBean> call, Throwable t) {
                Logger.e(PurchaseHistoryActivity.TAG, t, "request purchase history onResponse: ");
                onRequestHistoryFailed();
            }
        });
    }

    private void onRequestHistorySuccess(PurchaseHistoryBean bean) {
        // A successful HTTP response can still carry a non-OK errCode, and that is handled as a
        // failure.
        if (bean.getErrCode() == Constants.HTTP.ERROR_CODE_OK) {
            updateListView(bean.getChargeList());
        } else {
            onRequestHistoryFailed();
        }
    }

    private void onRequestHistoryFailed() {
        this.mPurchaseHistoryErrorInfo.setText(R.string.get_purchase_history_failed);
        this.mPurchaseHistoryErrorInfo.setVisibility(View.VISIBLE);
        this.mPurchaseHistoryList.setVisibility(View.GONE);
    }

    private void updateListView(List<PurchaseHistoryBean.ChargeListBean> list) {
        if (list == null || list.isEmpty()) {
            this.mPurchaseHistoryErrorInfo.setText(R.string.no_data);
            this.mPurchaseHistoryList.setVisibility(View.GONE);
            this.mPurchaseHistoryErrorInfo.setVisibility(View.VISIBLE);
            return;
        }
        PurchaseHistoryAdapter adapter = new PurchaseHistoryAdapter(list);
        this.mPurchaseHistoryList.setAdapter(adapter);
        this.mPurchaseHistoryList.setVisibility(View.VISIBLE);
        this.mPurchaseHistoryErrorInfo.setVisibility(View.GONE);
    }

    /**
     * Uses the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone; the locale affects
     * only symbol formatting.
     */
    private String getSimpleDateFormate(long time) {
        if (mSimpleDateFormat == null) {
            this.mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        }
        return mSimpleDateFormat.format(new Date(time));
    }
}
