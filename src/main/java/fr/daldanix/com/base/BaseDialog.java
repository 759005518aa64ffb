package fr.daldanix.com.base;

import android.app.Dialog;
import android.content.Context;

/**
 * 版本更新等自定义布局的对话框
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme, int layoutId) {
        super(context, theme);
        setContentView(layoutId);
    }
}
