package app.excel;

import com.syrovia.common.FileUtils;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 读取CSV文件内容
 */
public class CsvSupport {

    /**
     * 支持的后缀
     */
    public static final String[] EXTENSIONS = {".csv"};

    /**
     * 检查文件是否为CSV类型
     *
     * @param filePath 文件路径
     */
    public static boolean isCsvFile(String filePath) {
        return Workbook.extensionMatches(filePath, EXTENSIONS);
    }

    /**
     * 加载CSV文件，内容放在唯一的表单中（表单ID为"1"）。
     * Fields are split at commas; a field in double quotes may hold commas, line breaks and
     * doubled quotes. The text is UTF-8 (a byte-order mark is skipped), or GBK when the bytes are
     * not valid UTF-8, as Excel writes CSV on Chinese systems.
     *
     * @param filePath   文件路径
     * @param folderPath 图片保存路径（CSV 不含图片，不使用）
     * @return 文档对象；不是CSV文件或读取失败时返回 null
     */
    public static Workbook loadFile(String filePath, String folderPath) {
        if (!isCsvFile(filePath)) {
            return null;
        }
        byte[] bytes = FileUtils.readBytesFromPath(filePath);
        if (bytes == null) {
            return null;
        }
        String text;
        try {
            text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            text = new String(bytes, Charset.forName("GBK"));
        }
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }

        Workbook wb = new Workbook();
        wb.setFilePath(filePath, Workbook.FileFormat.CSV);
        Workbook.Sheet sheet = wb.addSheet(FileUtils.getFileNameWithoutExtension(filePath), "1");
        int row = 1, col = 1;
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c != '"') {
                    field.append(c);
                } else if (i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else {
                    quoted = false;
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                sheet.onText(row, col++, field.toString());
                field.setLength(0);
            } else if (c == '\r' || c == '\n') {
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    i++;
                }
                sheet.onText(row++, col, field.toString());
                field.setLength(0);
                col = 1;
            } else {
                field.append(c);
            }
        }
        sheet.onText(row, col, field.toString());
        wb.buildSheetMap(false);
        return wb;
    }
}
