/*
 * Has an empty handler and keeps no state, so the dialog button it is attached to only closes the
 * dialog.
 */
package app.callbacks;

import android.content.DialogInterface;

import cn.elrenia.tingyin.JiageActivity;

/**
 * 对话框按钮回调，点击时不执行任何操作。
 */
public class PurchaseDialogListener implements android.content.DialogInterface.OnClickListener
{

    /**
     * 构造对话框按钮回调
     *
     * @param activity JiageActivity实例
     */
    public PurchaseDialogListener(JiageActivity activity)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }

}
