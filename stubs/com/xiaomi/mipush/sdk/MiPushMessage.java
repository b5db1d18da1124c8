// Stand-in for the push SDK's MiPushMessage: a push message's title, description and content.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
	private String mTitle;
	private String mDescription;
	private String mContent;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	/**
	 * No getContent here, unlike the push SDK's MiPushMessage.
	 */
	public void setContent(String content) {
		mContent = content;
	}
}
