// Stand-in for ShareSDK's OnekeyShare (not served): show() records what would be shared and shares nothing.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {

	private static OnekeyShare lastShown;

	private String title;
	private String url;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * setTitleUrl, setText and setImageUrl drop their argument here, where ShareSDK puts it into
	 * the shared content.
	 */
	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** Would open the share panel; here it only records this share so a test can read it. */
	public void show(Context context) {
		synchronized (OnekeyShare.class) {
			lastShown = this;
		}
	}

	/** The last share passed to show(), or null. */
	public static synchronized OnekeyShare getLastShown() {
		return lastShown;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
