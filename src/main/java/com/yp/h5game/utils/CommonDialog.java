/*
 * AlertDialog with a title, a message and a 确定 positive button whose click is forwarded to the
 * listener from setOnLeftClickListener. When single is false, a 取消 button is added that only
 * dismisses the dialog.
 */
package com.yp.h5game.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 通用对话框：标题、内容和左侧按钮；single为true时只有这一个按钮
 */
public class CommonDialog extends AlertDialog {

    private DialogInterface.OnClickListener onLeftClickListener;

    public CommonDialog(Context context, String title, String message, boolean single) {
        super(context);
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is read at click time, so it may be set after construction; without
                // one, the click just closes the dialog.
                if (onLeftClickListener != null) {
                    onLeftClickListener.onClick(dialog, which);
                }
            }
        });
        if (!single) {
            setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
        }
    }

    public void setOnLeftClickListener(DialogInterface.OnClickListener listener) {
        onLeftClickListener = listener;
    }
}
