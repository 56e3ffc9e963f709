/*
 * A dialog with a title, a message and two buttons. Text, colours, the cancelable flag and the
 * listener are stored in fields through the constructors and setters. onCreate inflates the
 * layout, binds the views and copies those fields onto them. Field changes made after onCreate are
 * not pushed to the views by this class, except for the listener, because the click handlers read
 * it each time a button is clicked. Button clicks only forward to the listener, if one is set.
 */
package com.syrovia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 请求权限提示窗口
 *
 */
public class CheckPermissionDialog extends Dialog {
    /**
     * 对话框按钮监听器接口
     */
    public interface DialogButtonListener {
        /**
         * Fired by the view with id options1 (left); onRightButtonClick is fired by options2.
         */
        void onLeftButtonClick();
        void onRightButtonClick();
    }

    public String title;
    public TextView titleView;
    public String message;
    public TextView messageView;
    public DialogButtonListener listener;
    /**
     * Applied in setupButtons to both outside-touch and back-key cancellation.
     */
    public boolean cancelable;


    /**
     * The tint and text colour fields get defaults from resources in the full constructor.
     */
    public String leftButtonText;
    public int leftButtonTint;
    public int leftButtonTextColor;
    public TextView leftButton;
    public String rightButtonText;
    public int rightButtonTint;
    public int rightButtonTextColor;
    public TextView rightButton;

    public String getTitle() {
        return title;
    }

    /**
     * Takes String, so it overloads Dialog.setTitle(CharSequence) rather than overriding it. It
     * only stores the field, which is shown when onCreate runs.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * Only records the flag; Dialog.setCancelable is called with it later in setupButtons.
     */
    public void setCancelable2(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DialogButtonListener getListener() {
        return listener;
    }

    public void setListener(DialogButtonListener listener) {
        this.listener = listener;
    }

    public String getLeftButtonText() {
        return leftButtonText;
    }

    public void setLeftButtonText(String leftButtonText) {
        this.leftButtonText = leftButtonText;
    }

    public int getLeftButtonTint() {
        return leftButtonTint;
    }

    public void setLeftButtonTint(int leftButtonTint) {
        this.leftButtonTint = leftButtonTint;
    }

    public int getLeftButtonTextColor() {
        return leftButtonTextColor;
    }

    public void setLeftButtonTextColor(int leftButtonTextColor) {
        this.leftButtonTextColor = leftButtonTextColor;
    }

    public String getRightButtonText() {
        return rightButtonText;
    }

    public void setRightButtonText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
    }

    public int getRightButtonTint() {
        return rightButtonTint;
    }

    public void setRightButtonTint(int rightButtonTint) {
        this.rightButtonTint = rightButtonTint;
    }

    public int getRightButtonTextColor() {
        return rightButtonTextColor;
    }

    public void setRightButtonTextColor(int rightButtonTextColor) {
        this.rightButtonTextColor = rightButtonTextColor;
    }

    /**
     * 创建一个 CheckPermissionDialog
     *
     * @param context 所在的上下文
     */
    public CheckPermissionDialog(Context context) {
        // Creates a dialog with no title, message or listener, and not cancelable.
        this(context, null, null, null);
    }

    /**
     * 创建一个 CheckPermissionDialog
     *
     * @param context 所在的上下文
     * @param title 标题
     * @param message 当前内容
     * @param listener 回调接口
     */
    public CheckPermissionDialog(Context context, String title, String message, DialogButtonListener listener) {
        // Defaults to not cancelable.
        this(context, title, message, listener, false);
    }

    /**
     * 创建一个 CheckPermissionDialog
     *
     * @param context 所在的上下文
     * @param title 标题
     * @param message 当前内容
     * @param listener 回调接口
     * @param cancelable 是否可以取消
     */
    public CheckPermissionDialog(Context context, String title, String message, DialogButtonListener listener, boolean cancelable) {
        super(context, R.style.AlertActivity_AlertStyle);

        // Button colours are resolved once, at construction; the setters can replace them before
        // onCreate.
        this.leftButtonTint = ResourceUtils.getColor(R.color.iOS_background_color);
        this.rightButtonTint = ResourceUtils.getColor(R.color.MY_BASE_COLOR);
        this.leftButtonTextColor = ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR);
        this.rightButtonTextColor = ResourceUtils.getColor(R.color.white);

        this.title = title;
        this.message = message;
        this.listener = listener;
        this.cancelable = cancelable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the ids title, message, options1 and options2 that initViews
        // looks up.
        setContentView(R.layout.dialog_check_permission);
        // initViews must run first, because setupButtons dereferences leftButton and rightButton.
        initViews();
        setupButtons();
    }

    public final void initViews() {
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        leftButton = findViewById(R.id.options1);
        rightButton = findViewById(R.id.options2);
    }

    public final void setupButtons() {
        ViewHelper.setTextObject(titleView, title);
        ViewHelper.setTextObject(messageView, message);
        setCanceledOnTouchOutside(isCancelable());
        setCancelable(isCancelable());
        ViewHelper.setTextObject(leftButton, leftButtonText);
        // ColorStateList.valueOf gives the same tint in every state, so pressed and disabled look
        // alike.
        leftButton.setBackgroundTintList(ColorStateList.valueOf(leftButtonTint));
        leftButton.setTextColor(leftButtonTextColor);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the listener field at click time, so a setListener call after the dialog
                // is shown still takes effect.
                if (listener != null) {
                    listener.onLeftButtonClick();
                }
            }
        });
        ViewHelper.setTextObject(rightButton, rightButtonText);
        rightButton.setBackgroundTintList(ColorStateList.valueOf(rightButtonTint));
        rightButton.setTextColor(rightButtonTextColor);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightButtonClick();
                }
            }
        });
    }
}
