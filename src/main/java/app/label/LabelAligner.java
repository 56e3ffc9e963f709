/*
 * Snaps image controls on a label page into the centre of a 2D barcode that overlaps them.
 * alignAll walks the page's items and hands each ImageControl to alignShape. alignShape checks the
 * barcodes in list order, then resizes and moves the image into the first one that passes its size
 * and centre tests.
 */
package app.label;

import androidx.annotation.NonNull;

import com.syrovia.editor.label.control.Barcode2DItem;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.LabelPage;

import java.util.List;

public class LabelAligner {
    /**
     * The page whose item list supplies both the images and the barcodes.
     */
    public LabelPage editor;

    public LabelAligner(@NonNull LabelPage editor) {
        this.editor = editor;
    }

    /**
     * 将条码和图片对齐
     */
    public void alignAll() {
        // 遍历标签上的控件，进行对齐操作
        for (Object item : editor.getItemList()) {
            if (item instanceof ImageControl) {
                alignShape((ImageControl) item);
            }
        }
    }

    /**
     * 将目标控件与其所属的条码面板（如有）对齐。
     */
    public final void alignShape(ImageControl shape) {
        if (shape == null) return;

        // 图片的位置和尺寸。
        float ix = shape.getX();
        float iy = shape.getY();
        float iw = shape.getDisplayWidth();
        float ih = shape.getDisplayHeight();

        // 遍历控件，找出包含该图片的条码面板，执行对齐。
        List<Object> controls = editor.getItemList().getList();
        // A null list leaves nothing to align against, so the image is left untouched.
        if (controls == null) return;
        for (Object temp : controls) {
            if (!(temp instanceof Barcode2DItem)) continue;
            Object barcodeRoot = temp;
            LabelControl barcode = (Barcode2DItem) barcodeRoot;
            float bx = barcode.getX();
            float by = barcode.getY();
            float bw = barcode.getDisplayWidth();
            float bh = barcode.getDisplayHeight();
            // 验证条件：条码的宽高均不小于图片宽高的一半，且图片的中心点在条码范围内。
            if (bw < iw * 0.5 || bh < ih * 0.5) continue;
            boolean inSight = !(ix + iw * 0.5 < bx) && !(ix + iw * 0.5 > bx + bw);
            if (!inSight) continue;
            inSight = !(iy + ih * 0.5 < by || iy + ih * 0.5 > by + bh);
            if (!inSight) continue;

            // 验证成功：图片宽高限制为不超过条码宽高的一半，并居中摆放到条码中。
            double offset;
            double scaledW, scaledH;
            // Each axis is capped independently at half the barcode's size, so the aspect ratio
            // can change. Example: a 40x40 barcode at (0,0) and a 30x10 image at (5,15): the image
            // centre (20,20) is inside, the width becomes 20, the height stays 10, and the image
            // lands at (10,15).
            scaledW = bw * 0.5;
            if (iw < scaledW) scaledW = iw;
            scaledH = ih;
            if (!(ih < bh * 0.5)) scaledH = bh * 0.5;
            offset = (bh - scaledH) * 0.5 + by;
            shape.setXDouble((bw - scaledW) * 0.5 + bx);
            shape.setYDouble(offset);
            shape.setWidthDouble(scaledW);
            shape.setHeightDouble(scaledH);
            // Only the first matching barcode is used.
            return;
        }
    }

    
}
