package app.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.elrenia.tingyin.MsgActivity;

public class UrlClickListener implements View.OnClickListener {
	public final MsgActivity activity;
	public final String linkKey;

	public UrlClickListener(MsgActivity activity, String linkKey) {
		this.activity = activity;
		this.linkKey = linkKey;
	}

	@Override
	public void onClick(View v) {
		// Resolves the key through appCom.buildUrl and hands the URI to whatever activity handles
		// ACTION_VIEW.
		String url = activity.appCom.buildUrl(this.linkKey);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
	}
}
