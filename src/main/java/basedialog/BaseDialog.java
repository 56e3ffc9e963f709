package basedialog;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

import com.syrovia.xuanma.R;

/**
 * The app's dialog base. The dialog builders (dialog.*) show their layouts in it; the callbacks
 * receive it as h7.GroupItem, the last of its other names (framework.BaseDialog, core.CoreDialog,
 * core.DialogSource, app.ui.InputSource, framework.InputSource, core.InputSource), each a thin
 * subclass of the one before.
 */
public class BaseDialog extends AppCompatDialog {
    public BaseDialog(Context context) {
        super(context, R.style.FrameworkDialog);
    }
}
