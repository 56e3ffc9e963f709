/*
 * Holds one ruler unit: its index, scale ratio and label, plus the ruler's width and height. The
 * constructor sets only the scale and label, so index, width and height stay at zero until their
 * setters are called.
 */
package app.panel;

/**
 * 标尺配置
 */

public class RulerConfig {
    public int index;     // 单位序号
    public float scale;     // 单位比率
    public String label;     // 单位名称
    public float width;     // 标尺宽度
    public float height;    // 标尺高度

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public RulerConfig(float scale, String label){
        this.scale = scale;
        this.label = label;
    }
}
