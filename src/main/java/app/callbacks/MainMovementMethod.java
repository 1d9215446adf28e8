/*
 * The constructor ignores the activity, so this behaves exactly like a plain
 * ScrollingMovementMethod.
 */
package app.callbacks;

import android.text.method.ScrollingMovementMethod;

import cn.elrenia.tingyin.MainActivity;

/**
 * 文本滚动支持
 */
public class MainMovementMethod extends ScrollingMovementMethod {
    public MainMovementMethod(MainActivity activity) {
    }
}
