package dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.syrovia.xuanma.R;

import h7.GroupItem;

/**
 * The frame every dialog builder shares: a title, the builder's own content, and cancel and
 * confirm buttons. Cancel (the button, back or a tap outside) reaches {@link Builder#onCancel()};
 * confirm reaches {@link Builder#onConfirm()}, which dismisses the dialog first.
 */
public final class CommonDialogs {
    private CommonDialogs() {
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<B>> {
        public final Context context;
        public final GroupItem dialog;
        public final View rootView;
        public final TextView titleView;
        public final TextView cancelView;
        public final TextView confirmView;

        public Builder(Context context, @LayoutRes int contentLayoutId) {
            this.context = context;
            rootView = LayoutInflater.from(context).inflate(R.layout.dialog_common, null, false);
            titleView = rootView.findViewById(R.id.dialog_title);
            cancelView = rootView.findViewById(R.id.dialog_cancel);
            confirmView = rootView.findViewById(R.id.dialog_confirm);
            ViewGroup contentFrame = rootView.findViewById(R.id.dialog_content);
            LayoutInflater.from(context).inflate(contentLayoutId, contentFrame, true);
            dialog = new GroupItem(context);
            dialog.setContentView(rootView);
            dialog.setOnCancelListener(d -> onCancel());
            cancelView.setOnClickListener(v -> dialog.cancel());
            confirmView.setOnClickListener(v -> {
                dialog.dismiss();
                onConfirm();
            });
        }

        public B self() {
            return (B) this;
        }

        public <V extends View> V findViewById(@IdRes int id) {
            return rootView.findViewById(id);
        }

        /** Called after the dialog was dismissed by its confirm button. */
        public void onConfirm() {
        }

        /** Called when the dialog was cancelled. */
        public void onCancel() {
        }

        public B setTitle(CharSequence title) {
            titleView.setText(title);
            return self();
        }

        public B setTitle(@StringRes int id) {
            return setTitle(context.getString(id));
        }

        /**
         * Sets the cancel button's text; null hides the button.
         */
        public B setCancel(CharSequence text) {
            cancelView.setText(text);
            cancelView.setVisibility(text == null ? View.GONE : View.VISIBLE);
            return self();
        }

        public B setNegativeText(CharSequence text) {
            return setCancel(text);
        }

        public B setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return self();
        }

        public GroupItem create() {
            titleView.setVisibility(TextUtils.isEmpty(titleView.getText()) ? View.GONE : View.VISIBLE);
            return dialog;
        }

        public GroupItem show() {
            create().show();
            return dialog;
        }

        public void dismiss() {
            dialog.dismiss();
        }

        public boolean isShowing() {
            return dialog.isShowing();
        }
    }

    /**
     * The shared builder under the name the date dialog's callers use.
     */
    public static class CommonDialogBuilder<B extends CommonDialogBuilder<B>> extends Builder<B> {
        public CommonDialogBuilder(Context context, @LayoutRes int contentLayoutId) {
            super(context, contentLayoutId);
        }
    }
}
