/*
 * Records each printed label as a pair of image files whose shared name carries the print
 * settings. onPrinted builds a HistoryInfo from the label page, saves the print and preview
 * bitmaps on a worker thread, and then posts WhatHistoryLabelList on piLabelChanged. HistoryInfo
 * puts the print time, copy counts, location, user, template path, escaped label name and print
 * settings into a single '#'-joined file name. It parses that name back into fields, maps it to
 * paths under the history directory grouped by the date prefix, and loads and releases the two
 * bitmaps on demand. deleteHistoryLabel removes both files and fires the same event.
 */
package com.syrovia.cloud.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.syrovia.common.BitmapUtils;
import com.syrovia.common.BoolValue;
import com.syrovia.common.DateTimeUtils;
import com.syrovia.common.EnumUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.IntValue;
import com.syrovia.common.EventHub;
import com.syrovia.common.PrecisionFloat;
import com.syrovia.common.StringUtils;
import com.syrovia.common.WorkThread;
import com.syrovia.editor.label.control.LabelPage;
import app.label.LengthValue;
import app.editor2.AppDirs;

import java.io.File;
import java.sql.Date;
import java.util.Locale;

public class HistoryManager {
    public final static String ExtName = ".png_dtmp";

    static public final int WhatHistoryLabelList = 1;
    /**
     * Listeners receive WhatHistoryLabelList after a successful save and after every delete
     * attempt.
     */
    static public final EventHub piLabelChanged = new EventHub();

    public static void init(Context context) {
    }

    public static void fini() {
    }

    /**
     * Takes ownership of both bitmaps and recycles them on every path. If either bitmap is null,
     * or no HistoryInfo can be built, the non-null ones are recycled at once and null is returned.
     * On success the info is returned right away, before the files have been written.
     */
    public static HistoryInfo onPrinted(final LabelPage labelPage, final Bitmap bitmapPreview, final Bitmap bitmapPrint, int printCopies) {
        if (bitmapPreview == null) {
            if (bitmapPrint != null) {
                bitmapPrint.recycle();
            }
            return null;
        } else if (bitmapPrint == null) {
            bitmapPreview.recycle();
            return null;
        }

        // 创建历史文件信息
        final HistoryInfo historyInfo = HistoryInfo.valueOf(labelPage, printCopies);
        if (historyInfo == null) {
            bitmapPreview.recycle();
            bitmapPrint.recycle();
            return null;
        }

        // 后台保存历史文件
        new WorkThread() {
            @Override
            public void loop() {
                String pathPreview = historyInfo.getFullName(false);
                String pathPrint = historyInfo.getFullName(true);
                // Both images share the date directory that getFullName derives from the first
                // eight characters of the name, so creating it once is enough.
                FileUtils.ensureDirectoryExists(FileUtils.getParentPath(pathPreview));

                // 先存打印图，再存预览图。
                if (BitmapUtils.saveBitmap(bitmapPrint, pathPrint) && BitmapUtils.saveBitmap(bitmapPreview, pathPreview)) {
                    // The print image is saved first and the preview is saved only if that
                    // succeeds. The event fires only when both saves succeed, while the bitmaps
                    // are recycled in either case.
                    piLabelChanged.sendEmptyMessage(WhatHistoryLabelList);
                }
                bitmapPreview.recycle();
                bitmapPrint.recycle();
            }

        }.start(4);
        return historyInfo;
    }

    public static void deleteHistoryLabel(HistoryInfo historyInfo) {
        if (historyInfo == null) {
            return;
        }

        // Because of the short-circuit, the preview file is deleted only after the print file has
        // been removed. The cached bitmaps are released only when both deletes succeed, but
        // listeners are notified regardless.
        if (FileUtils.deleteFile(historyInfo.getFullName(true)) && FileUtils.deleteFile(historyInfo.getFullName(false))) {
            historyInfo.recycle();
        }

        piLabelChanged.sendEmptyMessage(WhatHistoryLabelList);
    }

    public static class HistoryInfo {

        /**
         * The bare file name, with no directory, as built by valueOf(LabelPage) or passed in by a
         * caller.
         */
        public final String historyFile;
        public final int printPages;

        // 标签所属信息
        public final String location; // 文件所在位置
        public final String userID; // 用户ID，本地文件为空
        public final String templateID; // 模板ID

        public final String labelName; // 标签名称
        public final BitmapUtils.Orientation orientation; // 标签模板的方向
        public final LengthValue labelWidth; // 标签模板的宽度
        public final LengthValue labelHeight; // 标签模板的高度
        public final LabelPage.GapType gapType; // 定位点模式
        public final float gapLength; // 间隙纸长度
        public final int printDarkness; // 打印浓度
        public final int printSpeed; // 打印速度

        public final float horizontalOffset; // 水平偏移量
        public final float verticalOffset; // 垂直偏移量

        public final boolean antiColor; // 反色
        public final boolean horFlip; // 水平镜像

        // 打印时间，由历史文件名携带，因此需要转化
        public final String printDate;
        public final String printTime;

        /**
         * These bitmaps are filled lazily by getBitmap and released by recycle.
         */
        protected Bitmap bitmapPrint;
        protected Bitmap bitmapPreview;

        /**
         * fsp holds the '#'-separated fields of the name. The indexes are 0 time stamp, 1 original
         * count, 2 printed copies, 3 location, 4 user, 5 template, 6 label name, 7 orientation, 8
         * width, 9 height, 10 gap type, 11 gap length, 12 darkness, 13 speed, 14 and 15 offsets,
         * and 16 and 17 the flags.
         */
        public HistoryInfo(String historyFile, String[] fsp) {
            this.historyFile = historyFile;
            int pos = 0;
            // The stamp has the form yyyyMMdd-HHmmss-SSS. Characters 0-3, 4-5 and 6-7 become
            // yyyy-MM-dd, and characters 9-10, 11-12 and 13-14 become HH:mm:ss, which skips the
            // dash at 8.
            this.printDate = fsp[pos].substring(0, 4) + "-" + fsp[pos].substring(4, 6) + "-" + fsp[pos].substring(6, 8);
            this.printTime = fsp[pos].substring(9, 11) + ":" + fsp[pos].substring(11, 13) + ":" + fsp[pos].substring(13, 15);
            ++pos;
            // The second increment skips field 1, the original count, which isValid has already
            // checked.
            ++pos;
            this.printPages = IntValue.parseIntOr(fsp[pos], 1);
            ++pos;
            this.location = fsp[pos];
            ++pos;
            this.userID = fsp[pos];
            ++pos;
            this.templateID = fsp[pos];
            ++pos;
            // The label name was escaped when the name was built, so it is unescaped here.
            this.labelName = FileUtils.unescapeFileName(fsp[pos]);
            ++pos;
            this.orientation = EnumUtils.parseEnum(BitmapUtils.Orientation.class, fsp[pos], BitmapUtils.Orientation.Normal);
            ++pos;
            this.labelWidth = new LengthValue(fsp[pos]);
            ++pos;
            this.labelHeight = new LengthValue(fsp[pos]);
            ++pos;
            this.gapType = EnumUtils.parseEnum(LabelPage.GapType.class, fsp[pos], LabelPage.GapType.Gap);
            ++pos;
            this.gapLength = PrecisionFloat.parseFloatOr(fsp[pos], 3F);
            ++pos;
            // 0xff is the default here, which matches valueOf(LabelPage) writing 0xff as an empty
            // field.
            this.printDarkness = IntValue.parseIntOr(fsp[pos], 0xff);
            ++pos;
            this.printSpeed = IntValue.parseIntOr(fsp[pos], 0xff);
            ++pos;
            this.horizontalOffset = PrecisionFloat.parseFloatOr(fsp[pos], 0f);
            ++pos;
            this.verticalOffset = PrecisionFloat.parseFloatOr(fsp[pos], 0f);
            ++pos;
            // Fields 16 and 17 are read only if they are present. A name with exactly 16 fields,
            // the minimum valueOf accepts, gets false for both flags.
            this.antiColor = fsp.length > pos ? BoolValue.parseBooleanOr(fsp[pos], false) : false;
            ++pos;
            this.horFlip = fsp.length > pos ? BoolValue.parseBooleanOr(fsp[pos], false) : false;
        }

        /**
         * Keeps everything from the first '#' onward and replaces the time stamp before it with
         * date, formatted in the same 19-character pattern.
         */
        static public HistoryInfo valueOf(String historyFile, Date date) {
            if (!isValid(historyFile)) {
                return null;
            }

            // 替换日期
            int pos = historyFile.indexOf('#');
            if (pos < 0) {
                return null;
            }

            return valueOf(DateTimeUtils.formatDateWithPattern(date, "yyyyMMdd-HHmmss-SSS") + historyFile.substring(pos));
        }

        static public HistoryInfo valueOf(String historyFile) {
            if (!isValid(historyFile)) {
                return null;
            }

            // 移除后缀
            String noExt = FileUtils.buildPath(historyFile, "", "");
            // At least 16 fields are required, which covers indexes 0 through 15 that the
            // constructor reads without a length check.
            String[] fsp = StringUtils.splitByChar(noExt, '#');
            if ((fsp == null) || (fsp.length < 16)) {
                return null;
            }

            return new HistoryInfo(historyFile, fsp);
        }

        static public HistoryInfo valueOf(LabelPage labelPage, int printCopies) {
            if (labelPage == null) {
                return null;
            }

            // The label text must be a path under AppDirs.appDir, compared ignoring case. The
            // remaining one or two segments become location and user. For example, appDir+"Local"
            // gives location "Local" and an empty user, while appDir+"Remote"+sep+"u1" gives
            // location "Remote" and user "u1".
            String ta = labelPage.getLabelText();
            String home = AppDirs.appDir;
            if (!StringUtils.startsWithIgnoreCase(ta, home)) {
                return null;
            }

            String[] fsp = StringUtils.splitByChar(ta.substring(home.length()), File.separatorChar);
            if ((fsp == null) || (fsp.length < 1) || (fsp.length > 3)) {
                return null;
            }

            String location = null;
            String userID = null;
            if (fsp.length == 1) {
                location = fsp[0];
                if (location == null) {
                    location = "";
                }
                userID = "";
            } else if ((fsp.length == 2) || ((fsp.length == 3) && TextUtils.isEmpty(fsp[2]))) {
                location = fsp[0];
                if (location == null) {
                    location = "";
                }
                userID = fsp[1];
                if (userID == null) {
                    userID = "";
                }
            } else {
                return null;
            }

            String path = FileUtils.buildPath(labelPage.getFileName(), "", "");
            int printDarkness = labelPage.getPrintDarkness();
            // A darkness or speed of 0xff is written as an empty field.
            String strPrintDarkness = (printDarkness == 0xff) ? "" : ("" + printDarkness);
            int printSpeed = labelPage.getPrintSpeed();
            String strPrintSpeed = (printSpeed == 0xff) ? "" : ("" + printSpeed);
            // The field order must match the constructor's indexes. The original count is always
            // 1, which places '1' at character 20, right after the 19-character stamp, where
            // isValid looks for it. Locale.US makes %f always write '.' as the decimal mark.
            String historyFile = String.format(Locale.US,
                    "%s" + // 打印时间
                            "#%d" + // 原样张数
                            "#%d" + // 打印张数
                            "#%s" + // 所在位置
                            "#%s" + // 用户ID
                            "#%s" + // 标签ID
                            "#%s" + // 标签文件名
                            "#%s" + // 标签方向
                            "#%s" + // 标签宽
                            "#%s" + // 标签高
                            "#%s" + // 间隙类型
                            "#%f" + // 间隙长度
                            "#%s" + // 打印浓度
                            "#%s" + // 打印速度
                            "#%f" + // 水平偏移
                            "#%f" + // 垂直偏移
                            "#%d" + // 反色
                            "#%d" + // 水平镜像
                            "%s" // 后缀
                    , DateTimeUtils.getCurrentTimeWithPattern("yyyyMMdd-HHmmss-SSS") // 打印时间
                    , 1 // 原样张数
                    , printCopies // 打印张数
                    , location // 所在位置
                    , userID // 用户ID
                    , path // 标签ID
                    , FileUtils.escapeFileName(labelPage.getLabelName()) // 标签名称
                    , labelPage.getRotationType() // 标签方向
                    , (new LengthValue(labelPage.getWidth2())).toSimpleString() // 标签宽
                    , (new LengthValue(labelPage.getHeight())).toSimpleString() // 标签高
                    , labelPage.getGapType()
                    , labelPage.getGapLength() // 间隙长度
                    , strPrintDarkness // 打印浓度
                    , strPrintSpeed // 打印速度
                    , labelPage.getHorOffset() // 水平偏移
                    , labelPage.getVerticalOffset() // 垂直偏移
                    , labelPage.isAntiColor() ? 1 : 0
                    , labelPage.isHorFlip() ? 1 : 0
                    , ExtName // 后缀
            );
            // The generated name is parsed through valueOf(String), so it passes the same
            // validation and parsing as a name read back from disk.
            return valueOf(historyFile);
        }

        /**
         * Checks only the fixed prefix: a 19-character stamp, then "#1#" at characters 19 to 21,
         * with a total length of at least 33. An empty or null name is rejected.
         */
        public static boolean isValid(String historyFile) {
            if (TextUtils.isEmpty(historyFile)) {
                return false;
            } else if (historyFile.length() < 33) {
                return false;
            } else if (historyFile.charAt(19) != '#') {
                return false;
            } else if (historyFile.charAt(20) != '1') // 原样张数不是1，表示最初打印
            {
                return false;
            } else if (historyFile.charAt(21) != '#') {
                return false;
            }
            return true;
        }

        /**
         * For the print image, the name is shortened to the stamp plus "#2" plus the extension.
         * For example, "<stamp>#1#3#...png_dtmp" becomes "<stamp>#2" followed by the extension.
         * Both images sit in historyDir under a folder named after the first eight characters.
         */
        static public String getFullName(String historyFile, boolean printOriginal) {
            if (printOriginal) {
                historyFile = historyFile.substring(0, 20) + "2" + FileUtils.getExtension(historyFile);
            }
            return AppDirs.historyDir + historyFile.substring(0, 8) + File.separator + historyFile;
        }

        public String getFullName(boolean printOriginal) {
            return getFullName(historyFile, printOriginal);
        }

        /**
         * When userID is empty, the template is found directly under the location folder.
         * Otherwise it is one level deeper, under the user folder.
         */
        public String getTemplateFile() {
            if (TextUtils.isEmpty(userID)) {
                return AppDirs.appDir + location + File.separator + templateID + ".wdfx";
            } else {
                return AppDirs.appDir + location + File.separator + userID + File.separator + templateID + ".wdfx";
            }
        }

        /**
         * Each image is loaded on first use and then cached. If loading returns null, the next
         * call tries again.
         */
        public Bitmap getBitmap(boolean printOriginal) {
            if (printOriginal) {
                if (bitmapPrint == null) {
                    bitmapPrint = BitmapUtils.loadBitmap(getFullName(true));
                }
                return bitmapPrint;
            } else {
                if (bitmapPreview == null) {
                    bitmapPreview = BitmapUtils.loadBitmap(getFullName(false));
                }
                return bitmapPreview;
            }
        }

        /**
         * Clears the cached references so that getBitmap reloads from disk afterwards.
         */
        public void recycle() {
            if (bitmapPreview != null) {
                bitmapPreview.recycle();
                bitmapPreview = null;
            }
            if (bitmapPrint != null) {
                bitmapPrint.recycle();
                bitmapPrint = null;
            }
        }
    }
}
