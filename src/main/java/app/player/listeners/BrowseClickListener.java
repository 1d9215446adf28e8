/*
 * Browse button for any Activity. The activity has to handle request code 101, as the tests do
 * when they call onActivityResult(101, RESULT_OK, ...) with a file URI.
 */
package app.player.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * 浏览按钮：请系统选择一个音频文件，结果以请求码101交回onActivityResult
 */
public class BrowseClickListener implements View.OnClickListener {
    public final Activity activity;

    public BrowseClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits the choices to content that can be opened as a stream.
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, 101);
    }
}
