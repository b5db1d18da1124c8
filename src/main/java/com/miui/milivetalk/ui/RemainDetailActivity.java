/*
 * Shows the user's remaining talk time: each onStart asks the server for a breakdown, and onStop
 * cancels that request. A successful reply fills the list header with total and limit minutes and
 * hands the per-package list to DetailListAdapter. Any failed reply empties the list, hides the
 * header and shows the failed view instead. The adapter reads the country code once and then picks
 * either the Chinese or the English name and expiry text for every row.
 */
package com.miui.milivetalk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.milivetalk.R;
import com.miui.milivetalk.analytics.MiStatHelper;
import com.miui.milivetalk.http.RemainTalkTimeBean;
import com.miui.milivetalk.http.RequestWrapper;
import com.miui.milivetalk.utils.Constants;
import com.miui.milivetalk.utils.LivetalkUtils;
import com.miui.milivetalk.utils.Logger;
import com.miui.milivetalk.view.RemainOverviewLayout;

import java.util.List;
import java.util.Locale;

import miui.app.Activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemainDetailActivity extends Activity {

    private static final String TAG = "RemainDetailActivity";

    /**
     * The header is toggled between visible and gone as requests succeed or fail, so it only shows
     * with a valid overview.
     */
    private RemainOverviewLayout mListHeaderView;
    private ListView mListView;
    private DetailListAdapter mListAdapter;
    private View mFailedView;
    /**
     * Holds the request in flight so that onStop and a new request can cancel it; null when none
     * is pending.
     */
    private Call<RemainTalkTimeBean> mRemainTalkTimeCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remain_detail);
        // Must follow setContentView, because initViews looks up views in that layout.
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initViews() {
        mFailedView = findViewById(R.id.failed_view);
        mFailedView.setVisibility(View.GONE);

        mListView = (ListView) findViewById(android.R.id.list);
        // Inflating with the list as parent but unattached gives the header list layout params,
        // and addHeaderView attaches it. The header is added before setAdapter, which older
        // platform versions require.
        mListHeaderView = (RemainOverviewLayout)LayoutInflater.from(this).inflate(R.layout.remain_overview, mListView, false);
        mListView.addHeaderView(mListHeaderView);
        mListAdapter = new DetailListAdapter(this);
        mListView.setAdapter(mListAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The request runs on every start, so returning to the page reloads the figures. It is
        // paired with the cancel in onStop.
        requestRemainTalkTimeDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MiStatHelper.recordPageStart(this, "remainDetailPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MiStatHelper.recordPageEnd();
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelRequestRemainTalkTimeDetail();
    }

    private void cancelRequestRemainTalkTimeDetail() {
        Logger.i(TAG, "cancelRequestRemainTalkTimeDetail");
        // Clearing the field makes a repeated call do nothing.
        if (mRemainTalkTimeCall != null) {
            mRemainTalkTimeCall.cancel();
            mRemainTalkTimeCall = null;
        }
    }

    private void requestRemainTalkTimeDetail() {
        Logger.i(TAG, "requestRemainTalkTimeDetail");
        // Cancelling first keeps one call in flight, and the older call's onFailure then sees
        // isCanceled and stays silent.
        cancelRequestRemainTalkTimeDetail();
        mRemainTalkTimeCall = RequestWrapper.requestRemainTalkTime(new Callback<RemainTalkTimeBean>() {
            @Override
            public void onResponse(Call<RemainTalkTimeBean> call, Response<RemainTalkTimeBean> response) {
                RemainTalkTimeBean resultBean = response.body();
                // All three checks must pass: HTTP success, a body, and the body's error code
                // equal to the OK constant. For example, HTTP 200 with another error code still
                // shows the failed view.
                if (response.isSuccessful() && resultBean != null && resultBean.getErrCode() == Constants.HTTP.ERROR_CODE_OK) {
                    onRequestDetailSuccess(resultBean);
                } else {
                    onRequestDetailFailed();
                }
                // Logs null as the error code when there is no body.
                Logger.i(TAG, "onResponse: %s %s", response.code(),
                        resultBean != null ? resultBean.getErrCode() : null);
            }

            @Override
            public void onFailure(Call<RemainTalkTimeBean> call, Throwable t) {
                Logger.e(TAG, t, "requestRemainTalkTimeDetail: onFailure");
                // A call cancelled in onStop or for a newer one reports nothing.
                if (!call.isCanceled()) {
                    onRequestDetailFailed();
                }
            }
        });
    }

    private void onRequestDetailFailed() {
        // Null data makes getCount return 0, so every package row disappears.
        mListAdapter.setData(null);
        mListHeaderView.setVisibility(View.GONE);
        mFailedView.setVisibility(View.VISIBLE);
    }

    private void onRequestDetailSuccess(RemainTalkTimeBean bean) {
        mFailedView.setVisibility(View.GONE);
        mListHeaderView.setVisibility(View.VISIBLE);
        mListHeaderView.setRemainOverview(bean.getTotalMinute(), bean.getTimeLimitMinute());
        mListAdapter.setData(bean.getDetail());
    }

    private static final class DetailListAdapter extends BaseAdapter {

        private Context mContext;
        private List<RemainTalkTimeBean.DetailBean> mListData;
        private final LayoutInflater mInflater;
        /**
         * Overwritten in the constructor; the default is never used for display.
         */
        private boolean mLocaleChina = true;

        private class ItemViewHolder {
            public View mItemGroupHeaderView;
            public TextView mPackageNameView;
            public TextView mPackageDeadlineView;
            public TextView mPackageRemainMinsView;

            public ItemViewHolder(View itemGroupHeaderView, TextView packageNameView,
                    TextView packageDeadlineView,
                    TextView packageRemainMinsView) {
                mItemGroupHeaderView = itemGroupHeaderView;
                mPackageNameView = packageNameView;
                mPackageDeadlineView = packageDeadlineView;
                mPackageRemainMinsView = packageRemainMinsView;
            }
        }

        public DetailListAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Locale.CHINA's country is "CN". This is evaluated once, so a country change only
            // takes effect with a new adapter.
            mLocaleChina = Locale.CHINA.getCountry().equals(LivetalkUtils.getCountryCode(mContext));
        }

        public void setData(List<RemainTalkTimeBean.DetailBean> data) {
            mListData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mListData != null ? mListData.size() : 0;
        }

        @Override
        public RemainTalkTimeBean.DetailBean getItem(final int position) {
            // ListView only asks for positions below getCount, and getCount is 0 while the data is
            // null.
            return mListData == null ? null : mListData.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View view, final ViewGroup parent) {
            View convertView = view;
            // Rows are inflated only when none is recycled, and the holder kept in the tag saves
            // repeated view lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.remain_detail_list_item, parent, false);

                View itemHeader = convertView.findViewById(R.id.item_group_header);
                TextView packageNameView = (TextView) convertView.findViewById(R.id.package_name);
                TextView packageDeadlineView = (TextView) convertView.findViewById(R.id.package_deadline);
                TextView packageRemainMinsView = (TextView) convertView.findViewById(R.id.package_remain_minutes);
                convertView.setTag(new ItemViewHolder(itemHeader, packageNameView, packageDeadlineView, packageRemainMinsView));
            }

            ItemViewHolder viewHolder = (ItemViewHolder) convertView.getTag();
            // Both states are set because a recycled view may have been row 0 before.
            viewHolder.mItemGroupHeaderView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            RemainTalkTimeBean.DetailBean bean = getItem(position);
            if (bean == null) {
                viewHolder.mPackageNameView.setText(null);
                viewHolder.mPackageDeadlineView.setText(null);
                viewHolder.mPackageRemainMinsView.setText(null);
            } else {
                viewHolder.mPackageNameView.setText(mLocaleChina ? bean.getName() : bean.getNameEn());
                Resources res = mContext.getResources();
                viewHolder.mPackageDeadlineView.setText(res.getString(R.string.package_dealine, mLocaleChina ? bean.getExpireTime() : bean.getExpireTimeEn()));
                int remainMins = bean.getRemainMinute();
                // A package whose remaining minutes equal its charged minutes is shown as unused.
                // Charge 100 and remain 100 gives the unused text; remain 40 gives the plural form
                // for 40.
                if (remainMins == bean.getChargeMinute()) {
                    viewHolder.mPackageRemainMinsView.setText(res.getString(R.string.package_unused));
                } else {
                    // The count picks the plural form and also fills the format argument.
                    viewHolder.mPackageRemainMinsView.setText(res.getQuantityString(R.plurals.package_residual_minute, remainMins, remainMins));
                }
            }
            return convertView;
        }
    }
}
