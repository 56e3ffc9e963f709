/*
 * Public fields hold the editor's display switches, grid size and colours; colours are stored as
 * int values and the grid size as a float.
 */
package params;

import versioning.VersionedBean;

/** The editor view settings kept in LabelView_Param.env (LabelViewSettings.save/loadLabelViewParams). */
public class ParamLabelView extends VersionedBean {
    public boolean displayDataColumnName;
    public boolean dataColumnNameHighlight;
    public int dataColumnNameHighlightColor;
    public boolean pictureAdsorption;
    public boolean supportGrid;
    public float gridSize;
    public int gridColor;
    public int modifierBorderColor;
    public int tableCellSelectedColor;
}
