/*
 * Copies plain text to the system clipboard, using the clipboard service of the activity that
 * WindowHelper reports as being in the foreground.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.syrovia.view.WindowHelper;

/**
 * 实现剪贴板工具类的抽象类，目前主要是实现将内容复制到剪贴板中
 */
abstract public class ClipboardUtils {

    /**
     * 将内容复制到剪贴板中
     * 
     * @param text
     *            需要复制的内容
     */
    @SuppressLint("NewApi")
    public static void copyToClipboard(String text) {
        // Any exception, including a failure to reach the activity or its service, is printed and
        // swallowed, so the caller is not told whether the copy happened.
        try {
            ClipboardManager clipboard = (ClipboardManager) WindowHelper.getForegroundActivity().getSystemService(
                    Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", text);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
