package app.excel;

/**
 * The data file a label prints from: the file's name in the data folder, its workbook, the sheet
 * in use (null when the workbook has none), that sheet's id as saved in the label, and the folder
 * the sheet's images were extracted to.
 */
public class LabelDataSource {
    public final String name;
    /** The same file name, as the template manager reads it. */
    public final String fileName;
    public final Workbook workbook;
    public final Workbook.Sheet sheet;
    public final String sheetId;
    public final String imagesDir;

    public LabelDataSource(String name, Workbook workbook, Workbook.Sheet sheet, String sheetId, String imagesDir) {
        this.name = name;
        this.fileName = name;
        this.workbook = workbook;
        this.sheet = sheet;
        this.sheetId = sheetId;
        this.imagesDir = imagesDir;
    }
}
