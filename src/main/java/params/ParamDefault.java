package params;

import versioning.VersionedBean;

/**
 * The defaults for new labels and controls kept in Default_Param.env
 * (LabelViewSettings.save/loadDefaultParams); enums are stored by ordinal.
 */
public class ParamDefault extends VersionedBean {
    public float labelWidth;
    public float labelHeight;
    public int printOrientation;
    public int gapType;
    public boolean backgroundFromAlbum;
    public boolean imageFromAlbum;
    public boolean autoFontName;
    public String fontName;
    public boolean autoFontHeight;
    public float fontHeight;
    public int autoReturn;
    public boolean autoHeight;
    public String dateFormat;
    public String timeFormat;
    public int barcodeType;
    public int eccLevel;
    public int zoneSize;
    public boolean imageTile;
    public int colorMode;
    public int threshold;
}
