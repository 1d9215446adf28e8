/*
 * Click listener that turns a link key into a URL through the message activity and opens it with
 * an external view intent.
 */
package app.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.elrenia.tingyin.MsgActivity;

public class LinkClickListener implements View.OnClickListener {
	public final MsgActivity activity;
	public final String linkKey;

	public LinkClickListener(MsgActivity activity, String linkKey) {
		this.activity = activity;
		this.linkKey = linkKey;
	}

	@Override
	public void onClick(View v) {
		// Resolves the key through appCom.buildLinkUrl, unlike UrlClickListener, then opens it with
		// ACTION_VIEW.
		String url = activity.appCom.buildLinkUrl(this.linkKey);
		// Uri.parse accepts any string, and the scheme of the built URL decides which app receives
		// the intent.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
	}
}
