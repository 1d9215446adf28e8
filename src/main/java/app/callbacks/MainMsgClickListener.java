/*
 * On click, starts MsgActivity with the MainActivity as both the launching context and the source
 * of the intent.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import cn.elrenia.tingyin.MainActivity;
import cn.elrenia.tingyin.MsgActivity;

/**
 * 消息入口点击监听器——打开消息Activity
 */
public class MainMsgClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainMsgClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, MsgActivity.class));
    }
}
