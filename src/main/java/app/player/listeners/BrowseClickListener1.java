/*
 * Adds nothing to its parent except a constructor that accepts only MediaPlay1Activity.
 */
package app.player.listeners;

import cn.elrenia.tingyin.MediaPlay.MediaPlay1Activity;

/**
 * 浏览按钮（服务播放界面）：同BrowseClickListener，结果以请求码101交回
 */
public class BrowseClickListener1 extends BrowseClickListener {
    public BrowseClickListener1(MediaPlay1Activity activity) {
        super(activity);
    }
}
