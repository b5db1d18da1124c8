/*
 * Extends the platform Account with a nickname and avatar URL and uses the account name as the
 * user id. getUserName falls back to that id when the nickname is null or empty. The two-argument
 * constructor leaves the nickname and avatar null.
 */
package com.miui.milivetalk.account;

import android.accounts.Account;
import android.text.TextUtils;

public class XiaomiAccount extends Account {

    private String mUserId = null;
    private String mNickName = null;
    private String mAvatarUrl = null;

    public XiaomiAccount(String name, String type) {
        this(name, type, null, null);
    }

    public XiaomiAccount(String name, String type, String nickName, String avatarUrl) {
        super(name, type);
        mUserId = name;
        mNickName = nickName;
        mAvatarUrl = avatarUrl;
    }

    public String getUserName() {
        return TextUtils.isEmpty(mNickName) ? mUserId : mNickName;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }
}
