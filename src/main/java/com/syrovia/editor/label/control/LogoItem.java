/*
 * Image control for a logo file that hides the data-binding properties it inherits and sizes
 * itself from the loaded image. setContent treats the content as a path appended to the label
 * file's text, and it resizes only a control that has no parent yet.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;

import com.syrovia.common.BitmapUtils;
import com.syrovia.common.FileUtils;

import app.editor.ElementRegistry;
import app.editor.Property;
import app.editor.XmlDocuments;
import app.editor2.LabelViewSettings;

public class LogoItem extends ImageControl {
    static public final Property scaleType = new Property(LogoItem.class, ImageControl.J0.name, ColorMode.values(), ColorMode.Original, 4130);
    static public final Property keepAspectRatio = new Property(LogoItem.class, ImageControl.K0, false);

    public LogoItem(LabelViewSettings c) {
        super(c);
    }

    @Override
    public boolean isSet(Property p) {
        // These data-source properties are always reported unset for logos.
        if (p == DataTextControl.contentTypeProperty
                || p == DataTextControl.dataColumnProperty
                || p == DataTextControl.dataColumnNameProperty
                || p == DataTextControl.degreeOffsetProperty
                || p == DataTextControl.degreeLengthProperty)
            return false;
        return super.isSet(p);
    }

    @Override
    public boolean setContent(String c) {
        if (super.setContent(c)) {
            // A missing file or a failed load leaves the size unchanged, but the call still
            // returns true because the content was accepted.
            String path = getLabelFile().getLabelText() + c;
            Bitmap image = FileUtils.isExistingFilePath(path) ? BitmapUtils.loadBitmap(path) : null;
            if (image != null && getParent() == null) {
                // 尚未加入画布时，按图片实际大小（按20分辨率计算）设置宽高。
                setDisplayWidth((float) image.getWidth() / 20);
                setDisplayHeight((float) image.getHeight() / 20);
            }
            return true;
        }
        return false;
    }

    @Override
    public ElementRegistry.CreatorEntry getConverter() {
        return factory;
    }

    /***** static interface *****/
    static public final ElementRegistry.CreatorEntry factory = new ElementRegistry.CreatorEntry(LogoItem.class, new XmlDocuments.XmlTagged() {
        @Override
        public String getTagName() {
            return "Logo";
        }

        @Override
        public Object getValue(XmlDocuments.XmlFormat c) {
            return new LogoItem((LabelViewSettings) c);
        }
    });
}
