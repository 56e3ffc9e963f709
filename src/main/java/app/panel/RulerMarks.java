/*
 * Holds the drawing parameters for ruler marks: sizes and ratios as floats, color and style as
 * ints, three caption texts and several android.graphics.Point positions. No field is derived from
 * another, and each getter returns its field as set, except getBottomMarkPercent, which formats
 * the bottom text. Points are stored as the objects passed in, so a caller that later changes a
 * Point also changes what this object holds.
 */
package app.panel;

import android.graphics.Color;
import android.graphics.Point;

public class RulerMarks {

    public float markMargin;//边际
    public float scale;     // 单位比率
    /**
     * Stays opaque green until setMarkColor replaces it.
     */
    public int markColor = Color.GREEN;//标尺刻度颜色
    public float markWidth;//标尺宽度
    public float markLength;//标尺长度
    public float markSpacing;//标尺间距
    public float markScale;//标尺比率
    /**
     * The caption getters return these placeholder English words until the setters replace them.
     */
    public String topMarkText = "Top Mark";//顶尺刻度
    /**
     * Every Point field starts null, so readers must wait for a setter or check for null.
     */
    public Point rulerPoint;//标尺坐标
    public Point startPoint;//起点坐标
    public Point endPoint;//终点坐标
    public Point markPoint;//刻度坐标
    /**
     * The style is a plain int starting at 0, and this class puts no range on it.
     */
    public int markStyle = 0;//标尺样式
    public String middleMarkText = "Middle Mark";//标尺中部刻度
    public Point centerPoint;//定位点坐标
    public Point tickPoint;//刻度线坐标
    public String bottomMarkText = "Bottom Mark";//底尺百分比
    public Point bottomMarkPoint;//底尺刻度坐标
    public Point topMarkPoint;//顶尺刻度坐标
    public Point labelPoint;//标尺刻度值坐标
    /**
     * markOffset, markMargin and the other float fields have no initializer and start at 0f.
     */
    public float markOffset;

    public Point getRulerPoint() {
        return rulerPoint;
    }

    public void setRulerPoint(Point rulerPoint) {
        this.rulerPoint = rulerPoint;
    }

    public Point getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
    }

    public Point getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(Point endPoint) {
        this.endPoint = endPoint;
    }

    public Point getMarkPoint() {
        return markPoint;
    }

    public void setMarkPoint(Point markPoint) {
        this.markPoint = markPoint;
    }

    public Point getBottomMarkPoint() {
        return bottomMarkPoint;
    }

    public void setBottomMarkPoint(Point bottomMarkPoint) {
        this.bottomMarkPoint = bottomMarkPoint;
    }

    /**
     * Appends a percent sign to the stored text, so "45" becomes "45%". The default text yields
     * "Bottom Mark%", and a null text yields "null%" through Java string concatenation.
     */
    public String getBottomMarkPercent() {
        return bottomMarkText + "%";
    }

    /**
     * There is no getter for the raw text. The percent sign is added on every read, so storing
     * "45%" reads back as "45%%".
     */
    public void setBottomMarkText(String bottomMarkText) {
        this.bottomMarkText = bottomMarkText;
    }

    public int getMarkColor() {
        return markColor;
    }

    public void setMarkColor(int markColor) {
        this.markColor = markColor;
    }

    public int getMarkStyle() {
        return markStyle;
    }

    public void setMarkStyle(int markStyle) {
        this.markStyle = markStyle;
    }

    public String getTopMarkText() {
        return topMarkText;
    }

    public void setTopMarkText(String topMarkText) {
        this.topMarkText = topMarkText;
    }

    public String getMiddleMarkText() {
        return middleMarkText;
    }

    public void setMiddleMarkText(String middleMarkText) {
        this.middleMarkText = middleMarkText;
    }

    public Point getTickPoint() {
        return tickPoint;
    }

    public void setTickPoint(Point tickPoint) {
        this.tickPoint = tickPoint;
    }

    public Point getCenterPoint() {
        return centerPoint;
    }

    public void setCenterPoint(Point centerPoint) {
        this.centerPoint = centerPoint;
    }

    public Point getTopMarkPoint() {
        return topMarkPoint;
    }

    public void setTopMarkPoint(Point topMarkPoint) {
        this.topMarkPoint = topMarkPoint;
    }

    public Point getLabelPoint() {
        return labelPoint;
    }

    public void setLabelPoint(Point labelPoint) {
        this.labelPoint = labelPoint;
    }

    public float getMarkSpacing() {
        return markSpacing;
    }

    public void setMarkSpacing(float markSpacing) {
        this.markSpacing = markSpacing;
    }

    public float getMarkLength() {
        return markLength;
    }

    public void setMarkLength(float markLength) {
        this.markLength = markLength;
    }

    public float getMarkWidth() {
        return markWidth;
    }

    public void setMarkWidth(float markWidth) {
        this.markWidth = markWidth;
    }

    public float getMarkScale() {
        return markScale;
    }

    public void setMarkScale(float markScale) {
        this.markScale = markScale;
    }

    public float getMarkOffset() {
        return markOffset;
    }

    public void setMarkOffset(float markOffset) {
        this.markOffset = markOffset;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getMarkMargin() {
        return markMargin;
    }

    public void setMarkMargin(float markMargin) {
        this.markMargin = markMargin;
    }
}
