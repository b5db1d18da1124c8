/*
 * Supplies the three fixed rows below the account list header: FAQ, one-minute introduction and
 * international charges, in that order. Each row is a title and icon bound through a ViewHolder
 * kept in the view's tag. Each row type gets a shared click listener that records an analytics
 * event and opens the matching screen.
 */
package com.miui.milivetalk.ui.userInfo;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.milivetalk.R;
import com.miui.milivetalk.analytics.MiStatHelper;
import com.miui.milivetalk.ui.IntroductionActivity;
import com.miui.milivetalk.utils.LivetalkUtils;

import java.util.ArrayList;

public class UserInfoListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Entity> mData;

    public UserInfoListAdapter(Context context) {
        mContext = context;
        initData();
    }

    /**
     * The order here is the display order: position 0 is FAQ, 1 is the introduction and 2 is
     * international charges.
     */
    private void initData() {
        mData = new ArrayList<Entity>();
        Entity faq = new Entity(mContext.getString(R.string.how_to_use_and_faq),
                R.drawable.user_info_faq, Entity.TYPE_FAQ);
        Entity introduction = new Entity(mContext.getString(R.string.known_livetalk_in_one_minute)
                        , R.drawable.user_info_1_mins_intro, Entity.TYPE_INTRODUCTION);
        Entity international = new Entity(mContext.getString(R.string.international_charge_note),
                R.drawable.user_info_international_expense, Entity.TYPE_INTERNATIONAL);
        mData.add(faq);
        mData.add(introduction);
        mData.add(international);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable identity, so every id is 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row view creates a ViewHolder, which stores itself as the view's tag. A recycled
        // row reads the holder back instead of looking its children up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.user_info_list_item, parent,
                    false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Entity entity = mData.get(position);
        holder.setData(entity.title, entity.imgRes);
        // The listener is set on every bind because a recycled view may still carry another row's
        // listener. The default case clears it for unknown types.
        switch (entity.type) {
            case Entity.TYPE_FAQ:
                convertView.setOnClickListener(mOnFAQClicked);
                break;
            case Entity.TYPE_INTRODUCTION:
                convertView.setOnClickListener(mOnIntroductionClicked);
                break;
            case Entity.TYPE_INTERNATIONAL:
                convertView.setOnClickListener(mOnInternationalClicked);
                break;
            default:
                convertView.setOnClickListener(null);
                break;
        }

        return convertView;
    }

    private static class ViewHolder {
        public ViewHolder(View view) {
            mTitle = (TextView) view.findViewById(R.id.user_info_item_title);
            mImage = (ImageView) view.findViewById(R.id.user_info_item_img);
            // Storing the holder as the tag is what lets getView recover it from convertView.
            view.setTag(this);
        }

        public TextView mTitle;
        public ImageView mImage;

        public void setData(String title, int img) {
            mTitle.setText(title);
            mImage.setImageResource(img);
        }
    }

    /**
     * Plain row model. Its private fields are read directly by the enclosing adapter, which Java
     * allows for nested classes.
     */
    static class Entity {
        public static final int TYPE_FAQ = 0;
        public static final int TYPE_INTRODUCTION = 1;
        public static final int TYPE_INTERNATIONAL = 2;

        public Entity(String title, int imgRes, int type) {
            this.title = title;
            this.imgRes = imgRes;
            this.type = type;
        }

        private String title;
        private int imgRes;
        private int type;
    }

    /**
     * Each listener is created once per adapter and shared by all rows of its type. It records a
     * count event under categoryUserInfo, then starts its screen with the adapter's context.
     */
    private View.OnClickListener mOnFAQClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MiStatHelper.recordCountEvent("categoryUserInfo", "clickFAQEntry");
            LivetalkUtils.startFAQActivity(mContext);
        }
    };

    private View.OnClickListener mOnIntroductionClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MiStatHelper.recordCountEvent("categoryUserInfo", "clickIntroductionEntry");
            mContext.startActivity(new Intent(mContext, IntroductionActivity.class));
        }
    };

    private View.OnClickListener mOnInternationalClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MiStatHelper.recordCountEvent("categoryUserInfo", "clickInternationalEntry");
            LivetalkUtils.startInternationalFeeActivity(mContext);
        }
    };
}
