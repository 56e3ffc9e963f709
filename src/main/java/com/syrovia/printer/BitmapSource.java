/*
 * Supplies, as one list, the bitmaps that printBitmaps and printBitmapsWithCallback print.
 */
package com.syrovia.printer;

import android.graphics.Bitmap;

import java.util.List;

public interface BitmapSource {
    /**
     * 指定需要打印的多张位图信息
     * @return              返回需要打印的多张位图信息列表
     */
    List<Bitmap> getBitmaps();
}
