/*
 * Turns an Android bitmap into a chain of printer commands, one dot row at a time. configure
 * starts a fresh command chain and writes setup commands from a Bundle of options. printBitmap
 * thresholds each image row into packed bits and hands it to printRows, and endPage flushes
 * whatever is pending and closes the page. Rows pass through a small state machine (None, Line,
 * Print): runs of blank rows and repeats of an identical row are counted rather than written.
 * flushPrintLine then emits each distinct row once, in the smallest encoding the printer allows,
 * followed by repeat commands. For models other than 16 and 303, per-row dot statistics gathered
 * along the way are patched into a placeholder in the first block.
 */
package com.syrovia.data;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.BitmapUtils;
import com.syrovia.common.ResourceValues;
import com.syrovia.common.DrawableUtils2;
import com.syrovia.common.IntValue;
import com.syrovia.common.AppLogger;
import com.syrovia.printer.PrinterConnector;
import com.syrovia.printer.R;
import printer.ble.BluetoothUtils;

/**
 * Row and feed calls return false until configure sets the state to Line, and every write helper
 * needs the chain that configure creates.
 */
public class BitmapPackage {
    public static final AppLogger LOG = AppLogger.get("DzPrinter.BitmapPackage");
    /**
     * Gray levels at or below this become dots, or stay blank when antiColor is set; configure
     * falls back to it for thresholds outside 1..254.
     */
    public static final int DEFAULT_THRESHOLD = 192; // 64 + 128
    /**
     * Read once when the class loads, with true as the fallback argument. It is not final, and
     * compressLines is only enabled when both it and statsEnabled are true.
     */
    public static boolean superBitmapSupported =
            ResourceValues.getBooleanOr(R.bool.DzPrinter_support_super_bitmap, true);

    public final BluetoothUtils.FlowControl printerSpec;
    public final PrinterConnector.PrinterParam printerCapabilities;
    public final short printerModel;
    /**
     * softwareFlags with the 5- and 6-bit run bits cleared. Bit 0x80 allows the byte RLE
     * candidate, and bits 0x600 give the default alignment.
     */
    public final int capabilities;
    public final int dpi;
    public final int printWidth;

    /**
     * Replaced by each configure call; append writes to it, so a write helper called before
     * configure throws a NullPointerException.
     */
    public CommandBuffer.CommandChain buffer;
    public int bufferLimit;  // Offset of the page setting command in the first block, patched in endPage()

    /**
     * When true, light pixels become dots and dark ones stay blank.
     */
    public boolean antiColor;
    public boolean rotate;

    public int leftMarginPx;
    public int rightMarginPx;
    public int topMarginPx;
    public int bottomMarginPx;

    public int alignment; // bit flags: 0x200 centre, 0x400 right
    public BitmapUtils.Orientation direction;

    public int horizontalOffset;
    /**
     * Signed dot offsets. Once configure returns, verticalOffset is zero or negative, because a
     * positive value has been moved into topMarginPx.
     */
    public int verticalOffset;
    public int threshold;

    /**
     * Its meaning depends on state: in Line it is the number of blank rows still to feed, in Print
     * the number of times the pending row lineData must be printed.
     */
    public int lineCount;  // 待绘印的行
    public byte[] lineData;  // 待绘印的一行数据
    public int dataLength;   // 待绘印的数据长度
    /**
     * Last row that flushPrintLine emitted, used as the base for the delta encodings.
     * feedBlankLines clears it so a delta is never taken across a blank gap.
     */
    public byte[] prevLineData;
    public int prevDataLength;
    /**
     * Bytes per printed row, set to (bmWidth + 7) / 8 by printBitmap. It also caps every
     * compressed output, so an encoding that grows past a full row is abandoned.
     */
    public int lineBytes;


    public int maxSfDots;  // 最大单行点数
    public int maxLeDots;  // 最大等效点数
    public int minSfDots;  // 最小单行点数
    public int totalDots;  // 总点点数

    /**
     * Ring buffer of the dot counts of the most recent rows, sized by configure to about 3 mm of
     * paper. recentIndex is the next slot to overwrite and recentSum the total of all slots;
     * updateLineStats keeps them in step.
     */
    public int[] recentSums;
    public int recentIndex;
    public int recentSum;

    public int sumLines;   // 走纸总行数
    public int sumPrints;  // 打印总行数

    public boolean compressLines;
    /**
     * Taken from DataPackage.isStandardMode(). Besides gating compression, it allows the short ESC
     * J feed in feedBlankLines and the compression counters in the endPage log.
     */
    public final boolean statsEnabled;

    /**
     * Rows sent with each encoding, repeats included; getTotalLines adds them to sumPrints.
     */
    public int countUncompressed;
    public int countPack5;
    public int countDelta5;
    public int countPack6;
    public int countDelta6;
    /**
     * Rows covered by repeat commands, counted separately and not added into getTotalLines.
     */
    public int sumRepeats;

    /**
     * Bytes saved per encoding against the estimated raw size; they are only logged.
     */
    public int savedUncompressed;
    public int saved5;
    public int savedDelta5;
    public int saved6;
    public int savedDelta6;

    /**
     * None before configure and after endPage, Line while blank rows are pending, Print while one
     * printed row is pending.
     */
    public BufferState state;

    /**
     * Fixes the printer description and capability flags, while configure resets every per-page
     * field. One instance can therefore lay out several pages in turn, but each configure replaces
     * the chain, so the previous page's chain must be taken first.
     */
    public BitmapPackage(BluetoothUtils.FlowControl spec, PrinterConnector.PrinterParam capabilities) {
        statsEnabled = DataPackage.isStandardMode();
        compressLines = superBitmapSupported && statsEnabled;
        // Placeholder row width until printBitmap computes the real one.
        lineBytes = 48;

        alignment = 0;
        direction = BitmapUtils.Orientation.Normal;
        horizontalOffset = 0;
        verticalOffset = 0;
        threshold = DEFAULT_THRESHOLD;

        maxSfDots = 0;
        maxLeDots = 0;
        minSfDots = 0;
        totalDots = 0;

        leftMarginPx = 0;
        rightMarginPx = 0;
        topMarginPx = 0;
        bottomMarginPx = 0;

        sumLines = 0;
        sumPrints = 0;

        countUncompressed = 0;
        countPack5 = 0;
        countDelta5 = 0;
        countPack6 = 0;
        countDelta6 = 0;
        sumRepeats = 0;

        savedUncompressed = 0;
        saved5 = 0;
        savedDelta5 = 0;
        saved6 = 0;
        savedDelta6 = 0;

        printerSpec = spec;
        printerCapabilities = capabilities;
        printerModel = spec.model;
        // The 5- and 6-bit run codes (0x10, 0x20) index their run tables, which are empty here, so
        // only the printer's other compression modes are used.
        this.capabilities = capabilities.softwareFlags
                & ~(CODE5_RUN_TABLE.length == 0 ? 0x10 : 0) & ~(CODE6_RUN_TABLE.length == 0 ? 0x20 : 0);
        dpi = capabilities.printerDPI;
        printWidth = capabilities.printerWidth;
        state = BufferState.None;
    }

    public enum BufferState {
        None,
        Line,
        Print,
    }

    /**
     * Writes length big-endian into bytes 3 and 4 of the first block of the chain. Returns false
     * when there is no chain, the model is 16 or 303, or the head block is shorter than 6 bytes.
     * For other models that block starts with the commands configure writes first.
     */
    public boolean patchHeaderLength(short length) {
        if (buffer == null) return false;
        if (printerModel == 16 || printerModel == 303) {
            return false;
        }
        CommandBuffer head = buffer.getHead();
        if (head == null) return false;
        if (head.getLength() < 6) return false;
        byte[] data = head.data;
        data[3] = (byte) (length >>> 8);
        data[4] = (byte) (length & 0xFF);
        return true;
    }

    @SuppressWarnings("UnusedReturnValue")
    public boolean print(Bitmap bitmap, Bundle param) {
        configure(param);
        return printBitmap(bitmap) && endPage();
    }

    /**
     * Must come before printBitmap and the row calls: it replaces the chain, writes setup commands
     * in a fixed order and resets every per-page counter. A null Bundle is treated as empty, so
     * every option takes its default.
     */
    public void configure(Bundle param) {
        if (param == null) param = new Bundle();

        LOG.info("Start BitmapPackage");
        if (LOG.isDebugEnabled()) {
            LOG.debug(param.toString());
            LOG.debug("PrinterDPI   : " + dpi);
            LOG.debug("PrinterWidth : " + printWidth);
        }

        // Basket to save drawing commands
        buffer = new CommandBuffer.CommandChain();
        // Models 16 and 303 get no head block here, which is why patchHeaderLength and endPage
        // treat them apart.
        if (printerModel != 16) {
            if (printerModel != 303) {
                writeCommandShort((byte) 32, (short) 0, false);
                // Records where the next command starts inside the head block. endPage later
                // overwrites the head block at this offset, once the dot maxima are known.
                bufferLimit = buffer.getHead().getLength();
                // This local array shadows the field buffer inside the block; append below still
                // writes to the field.
                byte[] buffer = new byte[4];
                // Both values start at 16384, the same base that endPage adds to maxSfDots and
                // maxLeDots.
                DataPackage.putVarShort(buffer, 0, (short) 16384);
                DataPackage.putVarShort(buffer, 2, (short) 16384);
                append(new DataPackage((byte) 37, buffer));
            } else {
                writeBytes(new byte[]{});
            }
        }

        // Get anti the color config
        antiColor = param.getBoolean("ANTI_COLOR", false);
        // Image rotate
        rotate = param.getBoolean("", false);

        // Margins prefer the 0.01 mm key and fall back to the pixel key. The conversion is dots =
        // dpi / 25.4 × value / 100, so 500 (5 mm) at 203 dpi gives 7.992 × 5 = 39.96, rounded to
        // 40. A missing or negative value ends up as 0.
        int marginPx = param.getInt("LEFT_MARGIN_01MM", -1);
        if (marginPx < 0) marginPx = param.getInt("LEFT_MARGIN_PX", -1); // 兼容旧的单位为像素的接口
        else marginPx = Math.round(((float) dpi) / 25.4f * (marginPx / 100f));
        leftMarginPx = Math.max(0, marginPx);

        marginPx = param.getInt("RIGHT_MARGIN_01MM", -1);
        if (marginPx < 0) marginPx = param.getInt("RIGHT_MARGIN_PX", -1); // 兼容旧的单位为像素的接口
        else marginPx = Math.round(((float) dpi) / 25.4f * (marginPx / 100f));
        rightMarginPx = Math.max(0, marginPx);

        marginPx = param.getInt("TOP_MARGIN_01MM", -1);
        if (marginPx < 0) marginPx = param.getInt("TOP_MARGIN_PX", -1); // 兼容旧的单位为像素的接口
        else marginPx = Math.round(((float) dpi) / 25.4f * (marginPx / 100f));
        topMarginPx = Math.max(0, marginPx);

        marginPx = param.getInt("BOTTOM_MARGIN_01MM", -1);
        if (marginPx < 0) marginPx = param.getInt("BOTTOM_MARGIN_PX", -1); // 兼容旧的单位为像素的接口
        else marginPx = Math.round(((float) dpi) / 25.4f * (marginPx / 100f));
        bottomMarginPx = Math.max(0, marginPx);

        int density = param.getInt("PRINT_DENSITY", -1);
        // Sent only when the value lies inside the printer's reported range. Model 303 receives it
        // one higher, so density 0 goes out as 1.
        if (density >= 0 && density < 255 && printerCapabilities.darknessCount > density) {
            if (printerSpec.model != 303) {
                writeCommand2((byte) 67, (byte) density);
            } else {
                writeCommand2((byte) 67, (byte) (density + 1));
            }
        }
        int speed = param.getInt("PRINT_SPEED", -1);
        // Same range check and model 303 shift as for density, checked against speedCount.
        if (speed >= 0 && speed < 255 && printerCapabilities.speedCount > speed) {
            if (printerSpec.model != 303) {
                writeCommand2((byte) 68, (byte) speed);
            } else {
                writeCommand2((byte) 68, (byte) (speed + 1));
            }
        }

        int gapType = param.getInt("GAP_TYPE", -1);
        // Model 303 gets no gap-type command. A gap length follows only for non-zero types and
        // only on models other than 16 and 303.
        if (gapType >= 0 && gapType < 255) {
            if (printerSpec.model != 303) {
                writeCommand2((byte) 66, (byte) gapType);
            }
            if (gapType != 0) {
                if (printerSpec.model != 16 && printerSpec.model != 303) {
                    marginPx = param.getInt("GAP_LENGTH_01MM", -1);
                    if (marginPx < 0) {
                        marginPx = param.getInt("GAP_LENGTH_PX", -1);
                        // Pixel lengths become 0.01 mm with integer division: 24 px at 203 dpi
                        // gives 60960 / 203 = 300.
                        if (marginPx >= 0) marginPx = (marginPx * 2540) / dpi;
                    }
                    if (marginPx >= 0) {
                        // Lengths above 16383 use a three-byte form with the top two bits of the
                        // first byte set. The cap of 4194303 keeps the high part within the
                        // remaining six bits, since 4194303 >>> 16 = 63.
                        if (marginPx > 16383) {
                            marginPx = Math.min(marginPx, 4194303);
                            byte[] buffer = {(byte) (0xC0 | (marginPx >>> 16)), (byte) ((marginPx >>> 8) & 0xFF), (byte) (marginPx & 0xFF)};
                            append(new DataPackage((byte) 69, buffer));
                        } else {
                            writeCommandShort((byte) 69, (short) marginPx, true);
                        }
                    }
                }
            }
        }
        if (printerSpec.model != 16 && printerSpec.model != 303) {
            int motorMode = param.getInt("MOTOR_MODE", -1);
            if (motorMode >= 0 && motorMode < 255) {
                writeCommand2((byte) 71, (byte) motorMode);
            }
        }

        // Without the key, alignment defaults to the printer's own 0x600 bits.
        alignment = param.getInt("PRINT_ALIGNMENT", capabilities & 0x600);
        // Get print direction config
        int dir = param.getInt("PRINT_DIRECTION", -1);
        if (dir >= 0) direction = BitmapUtils.Orientation.valueOf(dir);
        else direction = BitmapUtils.Orientation.Normal;
        LOG.debug("Direction    : " + direction.toString());

        // Integer.MIN_VALUE marks an absent key because offsets may be negative, so the -1
        // sentinel used for margins would not work here.
        marginPx = param.getInt("HORIZONTAL_OFFSET_01MM", Integer.MIN_VALUE);
        if (marginPx == Integer.MIN_VALUE) marginPx = param.getInt("HORIZONTAL_OFFSET_PX", 0);
        else marginPx = Math.round(((float) dpi) / 25.4f * (marginPx / 100f));
        horizontalOffset = marginPx;
        LOG.debug("HorOffset    : " + horizontalOffset);

        marginPx = param.getInt("VERTICAL_OFFSET_01MM", Integer.MIN_VALUE);
        if (marginPx == Integer.MIN_VALUE) marginPx = param.getInt("VERTICAL_OFFSET_PX", 0);
        else marginPx = Math.round(((float) dpi) / 25.4f * (marginPx / 100f));
        verticalOffset = marginPx;
        LOG.debug("VerOffset    : " + verticalOffset);

        int thresh = param.getInt("IMAGE_THRESHOLD", -1);
        // Only 1..254 is accepted; 0, 255 and anything outside fall back to DEFAULT_THRESHOLD.
        if (thresh > 0 && thresh < 255) {
            threshold = thresh;
        } else {
            threshold = DEFAULT_THRESHOLD;
        }
        LOG.debug("Threshold    : " + threshold);

        // A positive vertical offset only adds blank paper, so it is folded into the top margin. A
        // negative one stays and later skips that many image rows.
        if (verticalOffset > 0) {
            topMarginPx += verticalOffset;
            verticalOffset = 0;
        }

        // Reset all values
        state = BufferState.Line;
        // The top margin starts as pending blank rows, fed as one command when the first printed
        // row arrives or at endPage.
        lineCount = topMarginPx + 0;
        prevLineData = null;
        lineData = null;
        prevDataLength = 0;
        dataLength = 0;
        // One slot per dot row in 3 mm of paper: at 203 dpi, 609 / 25.4 + 0.5 = 24.48, truncated
        // to 24 slots.
        recentSums = new int[(int) (dpi * 3 / 25.4 + 0.5)];
        recentSum = 0;
        recentIndex = 0;
        maxSfDots = 0;
        maxLeDots = 0;
        minSfDots = 0;
        totalDots = 0;

        sumLines = 0;
        sumPrints = 0;
        countUncompressed = 0;
        countPack5 = 0;
        countDelta5 = 0;
        countPack6 = 0;
        countDelta6 = 0;
        sumRepeats = 0;
        savedUncompressed = 0;
        saved5 = 0;
        savedDelta5 = 0;
        saved6 = 0;
        savedDelta6 = 0;
    }

    /**
     * Places the image across the page width, writes the page width and height commands, then
     * converts the image band by band into packed rows for printRows. Returns false when there is
     * no bitmap or when the rotate or transform step yields null; configure must have run first.
     */
    public boolean printBitmap(Bitmap bitmap) {
        if (bitmap == null) return false;
        Bitmap rotated = bitmap;
        if (rotate) {
            rotated = BitmapUtils.rotate(bitmap, 0);
            if (rotated == null) return false;
        }
        // Apply the print direction
        Bitmap image = BitmapUtils.transform(rotated, direction, Bitmap.Config.ARGB_8888);
        if (image == null) return false;

        int drawWidth = image.getWidth();
        int drawHeight = image.getHeight();

        int imageLeft;  // first dot of the image in the printed line
        int drawLeft;   // first image column to print
        int copyWidth;  // count of image columns to print
        int dots;

        // Width needed for both margins plus the image; remainWidth > 0 means it overflows
        // printWidth and columns must be cut.
        int totalWidth = leftMarginPx + drawWidth + rightMarginPx;
        int bmWidth = printWidth;

        // 如果图片宽度超出绘印宽度
        int remainWidth = totalWidth - bmWidth;
        // Overflow case: centring cuts half the excess, bit 0x400 sets remainWidth to 0, and
        // otherwise the full excess is kept. With printWidth 384, no margins and a 400-dot image,
        // centring gives imageLeft -8. That makes drawLeft 8, imageLeft 0 and copyWidth min(384,
        // 392) = 384.
        if (remainWidth > 0) {
            // 图片居中
            if ((alignment & 0x200) != 0) {
                remainWidth /= 2;
            }
            // 图片居右
            else if ((alignment & 0x400) != 0) {
                remainWidth = 0;
            }
            imageLeft = leftMarginPx - remainWidth + horizontalOffset;

            // A negative start means the first image columns fall off the paper; they are skipped
            // through drawLeft, and printing starts at dot 0.
            if (imageLeft >= 0) {
                drawLeft = 0;
            } else {
                drawLeft = -imageLeft;
                imageLeft = 0;
            }
            imageLeft = Math.min(imageLeft, bmWidth);
            drawLeft = Math.min(drawLeft, drawWidth);
            // copyWidth is bounded both by the paper left after imageLeft and by the image columns
            // left after drawLeft.
            copyWidth = Math.min(bmWidth - imageLeft, drawWidth - drawLeft);
        } else {
            // Fitting case: usedWidth is the width the placement needs, and bmWidth shrinks the
            // page to it, clamped to 0..printWidth. For left alignment with 8-dot margins, a
            // 200-dot image and no offset, usedWidth is 216, imageLeft 8 and copyWidth min(208,
            // 200) = 200.
            int usedWidth;
            // 图片居中
            if ((alignment & 0x200) != 0) {
                // A centred offset moves the image away from both edges alike, so it costs twice
                // its size in width.
                usedWidth = Math.abs(horizontalOffset) * 2 + totalWidth;
            }
            // 图片居右
            else if ((alignment & 0x400) != 0) {
                usedWidth = horizontalOffset + totalWidth;
            }
            // 图片居左
            else {
                usedWidth = totalWidth - horizontalOffset;
            }

            int overflow = usedWidth - printWidth;
            bmWidth = Math.max(Math.min(usedWidth, printWidth), 0);
            dots = horizontalOffset;
            if (dots >= 0) {
                int drawRight;
                if ((alignment & 0x200) != 0) {
                    remainWidth /= 2;
                    imageLeft = dots * 2 + leftMarginPx - (overflow > 0 ? overflow / 2 : 0);
                    drawRight = rightMarginPx + drawWidth - remainWidth;
                } else if ((alignment & 0x400) == 0) {
                    imageLeft = leftMarginPx;
                    drawRight = rightMarginPx + drawWidth;
                } else {
                    imageLeft = leftMarginPx + dots;
                    drawRight = rightMarginPx + drawWidth - remainWidth;
                }
                imageLeft = Math.min(imageLeft, printWidth);
                copyWidth = Math.max(Math.min(drawRight - dots, drawWidth), 0);
                drawLeft = 0;
            } else {
                // Negative offset: drawLeft counts the image columns pushed left of dot 0, limited
                // to drawWidth, and imageLeft is clamped to 0..leftMarginPx.
                int imageRight;
                int base;
                if ((alignment & 0x200) != 0) {
                    remainWidth /= 2;
                    imageLeft = leftMarginPx - remainWidth + dots;
                    imageRight = drawWidth + leftMarginPx - remainWidth + dots;
                    base = leftMarginPx - remainWidth;
                } else if ((alignment & 0x400) != 0) {
                    base = leftMarginPx;
                    imageLeft = base + dots;
                    imageRight = drawWidth + base + dots;
                } else {
                    imageLeft = leftMarginPx - remainWidth + dots;
                    imageRight = drawWidth + leftMarginPx - remainWidth + dots;
                    base = leftMarginPx - remainWidth;
                }
                imageLeft = Math.max(Math.min(imageLeft, leftMarginPx), 0);
                copyWidth = Math.max(Math.min(imageRight, drawWidth), 0);
                drawLeft = Math.min(Math.max(-(base + dots), 0), drawWidth);
            }
        }

        // Prepare for drawing image

        // Send the command to set page width
        lineBytes = (bmWidth + 7) / 8;
        // Models other than 303 send the row width in bytes, which is bmWidth rounded up to whole
        // bytes; 216 dots give 27.
        switch (printerModel) {
            case 303:
                dots = printerSpec.width - bmWidth;
                dots /= 2;
                if (dots > 0) {
                    dots = (int) ((double) dots / (printerSpec.dpi / 25.4));
                    dots += 150;
                    writeBytes(new byte[]{});
                }
                break;
            default:
                writeCommandShort((byte) 39, (short) lineBytes, true);
        }

        // Send the command to set page height
        int pageHeight = Math.min(verticalOffset, 0) + drawHeight + topMarginPx + bottomMarginPx;
        // Page height counts both margins plus the image rows actually printed. A negative
        // verticalOffset removes the rows the loop below skips, and a positive one is already in
        // topMarginPx. Model 16 uses a three-byte form with 0xC0 in the first byte.
        switch (printerModel) {
            case 16:
                writeCommand4((byte) 38, (byte) 0xC0, (byte) ((pageHeight >>> 8) & 0xFF), (byte) (pageHeight & 0xFF));
                break;
            case 303:
                break;
            default:
                writeCommandShort((byte) 38, (short) pageHeight, true);
        }

        // Create bitmap line queue
        int size = 2048;
        // Rows are read in bands so the int buffer stays bounded at min(drawHeight, size) ×
        // drawWidth. Images under 2048 dots wide get 4096-row bands and widths 2048–5119 get 2048.
        // From 5120, 10240 and 20480 dots the band drops to 1024, 512 and 256 rows.
        if (drawWidth < 2048) {
            size = 4096;
        } else if (drawWidth >= 5120) {
            if (drawWidth < 10240) {
                size = 1024;
            } else if (drawWidth < 20480) {
                size = 512;
            } else {
                size = 256;
            }
        }
        int[] pixelData = new int[Math.min(drawHeight, size) * drawWidth];
        // Scanning the bitmap and send to printer
        dots = Math.max(-verticalOffset, 0);
        int marginTop = 0;
        int curLines = 0;
        for (int lineIndex = dots; lineIndex < drawHeight; ++lineIndex) {
            // NOTE: 获取位图
            if (curLines <= 0 || lineIndex % size == 0) {
                // A band is loaded on the first row, which may fall mid-band when rows are
                // skipped, and whenever the row index crosses a band boundary. marginTop is the
                // band's first row and curLines its height, which is shorter for the last band.
                marginTop = (lineIndex / size) * size;
                dots = marginTop + size;
                curLines = dots > drawHeight ? (drawHeight - marginTop) : size;
                image.getPixels(pixelData, 0, drawWidth, 0, marginTop, drawWidth, curLines);
            }
            // Composition image data
            byte[] buffer = new byte[lineBytes];
            // Index of the row's first copied pixel within the band buffer. A new byte array is
            // made for each row because printRows keeps a reference to it as the pending row.
            int colIndex = (lineIndex - marginTop) * drawWidth + drawLeft;
            for (int bitIndex = 0; bitIndex < copyWidth; ++bitIndex) {
                // A dot is set when the pixel is at or below the threshold, flipped by antiColor:
                // gray 100 against threshold 192 prints unless antiColor is true.
                if (BitmapUtils.toGray(pixelData[colIndex + bitIndex]) <= threshold != antiColor) {
                    // Bits are packed most significant first, so dot 10 lands in byte 1 under mask
                    // 0x20.
                    int byteIndex = (imageLeft + bitIndex) / 8;
                    buffer[byteIndex] |= (128 >>> ((imageLeft + bitIndex) % 8));
                }
            }
            // Send the bitmap data
            printRow(buffer);
        }

        // Only intermediate bitmaps are recycled; the caller's bitmap is never recycled here.
        if (image != bitmap) {
            image.recycle();
        }

        if (rotated != bitmap) {
            rotated.recycle();
        }
        return true;
    }

    /**
     * Closes the page. It feeds pending blank rows or flushes the pending row, adds the bottom
     * margin, then writes the closing commands. Returns false, writing nothing, when the state is
     * None: before configure or on a second call.
     */
    public boolean endPage() {

        switch (state) {
            case Line:
                // Pending blank rows and the bottom margin go out as a single feed.
                feedBlankLines(lineCount + bottomMarginPx);
                break;
            case Print:
                flushPrintLine();
                feedBlankLines(bottomMarginPx);
                break;
            default:
                return false;
        }
        state = BufferState.None;

        // Send the command to patch fixed image width and height
        switch (printerModel) {
            case 16:
            case 303:
                writeBytes(new byte[]{});
                break;
            default: {
                // Rebuilds the placeholder from configure with the measured maxima, each added to
                // the base 16384. It copies the result into the head block at bufferLimit, then
                // appends the closing command 40.
                byte[] setting = new byte[4];
                DataPackage.putVarShort(setting, 0, (short) (maxSfDots + 16384));
                DataPackage.putVarShort(setting, 2, (short) (maxLeDots + 16384));
                byte[] command = (new DataPackage((byte) 37, setting)).toBytes();
                ArrayUtil.copy(buffer.getHead().getData(), bufferLimit, command);
                writeCommand((byte) 40);
            }
        }

        // Rows fed blank plus rows printed, repeats included.
        int totalLines = sumLines + getTotalLines();

        // Print statics information
        if (LOG.isDebugEnabled()) {
            if (antiColor) LOG.debug("Anti  Color  : YES");

            LOG.debug("Line  Bytes  : " + lineBytes);
            LOG.debug("Image Lines  : " + totalLines);
            LOG.debug("Buffer Count : " + buffer.countBlocks());

            // Statics line dots information
            LOG.debug(" MaxSfDots   : " + maxSfDots);
            LOG.debug(" MaxLEDots   : " + maxLeDots);
            LOG.debug(" MinSfDots   : " + minSfDots);
            LOG.debug(" TotalDots   : " + totalDots);

            LOG.debug(" =============");

            LOG.debug(" SumLines    : " + sumLines);
            LOG.debug(" SumPrints   : " + sumPrints);

            if (statsEnabled) {
                LOG.debug("" + countUncompressed);
                LOG.debug("" + countPack5);
                LOG.debug("" + countDelta5);
                LOG.debug("" + countPack6);
                LOG.debug("" + countDelta6);
                LOG.debug(" SumRepeats  : " + sumRepeats);

                LOG.debug(" =============");

                LOG.debug("" + savedUncompressed);
                LOG.debug("" + saved5);
                LOG.debug("" + savedDelta5);
                LOG.debug("" + saved6);
                LOG.debug("" + savedDelta6);
            }
        }

        LOG.info(" Total Bytes : " + buffer.getTotalLength());
        int bitmapBytes = lineBytes * totalLines;
        LOG.info(" Image Bytes : " + bitmapBytes);
        // Double division, so an empty image logs Infinity or NaN instead of throwing.
        LOG.info(String.format("    Percent  : %.2f%%", buffer.getTotalLength() * 100.0 / bitmapBytes));
        LOG.info("End   BitmapPackage");
        return true;
    }

    /**
     * Returns null rather than an empty chain, so callers can tell when there is nothing to send.
     */
    public CommandBuffer.CommandChain getBuffer() {
        return buffer == null || buffer.isEmpty() ? null : buffer;
    }

    @Override
    public String toString() {
        if (buffer != null && !buffer.isEmpty()) {
            return "Bitmap Buffer Count : " + buffer.countBlocks() + ", Total Bytes : " + buffer.getTotalLength();
        }
        return "Empty Bitmap Package";
    }

    public boolean feedLine() {
        return feedLines(1);
    }

    /**
     * Adds blank rows: in Line state they join the pending count, and in Print state the pending
     * row is flushed first and a new blank count starts. Returns false in None state.
     */
    public boolean feedLines(int lineCount) {
        switch (state) {
            case Line:
                this.lineCount += lineCount;
                return true;
            case Print:
                flushPrintLine();
                lineData = null;
                dataLength = 0;
                this.lineCount = lineCount;
                state = BufferState.Line;
                return true;
            default:
                return false;
        }
    }

    public boolean printRow(byte[] line) {
        return printRows(line, 1);
    }

    /**
     * Printed rows across all encodings; each count already includes the row's repeats.
     */
    public int getTotalLines() {
        return sumPrints + countUncompressed
                + countPack5 + countDelta5
                + countPack6 + countDelta6;
    }

    /**
     * Queues a row to print repeatCount times. The row is cut to lineBytes, trailing zero bytes
     * are dropped, and an all-zero row becomes blank feed. A row equal to the pending one over its
     * trimmed length only raises the repeat count, so runs of identical rows become one row plus
     * repeat commands.
     */
    public boolean printRows(byte[] rowData, int repeatCount) {
        if (state == BufferState.None) return false;

        int dataLength;
        // Finds the last non-zero byte: a 27-byte row whose last 5 bytes are zero gives index 21
        // and a length of 22.
        for (dataLength = Math.min(rowData.length, lineBytes) - 1; dataLength >= 0 && rowData[dataLength] == 0; dataLength--) ;

        if (dataLength < 0) {
            return feedLines(repeatCount);
        }

        int length = dataLength + 1;

        switch (state) {
            case Line:
                // Pending blank rows are written out before the first printed row that follows
                // them.
                feedBlankLines(lineCount);
                break;
            case Print:
                if (this.dataLength == length && ArrayUtil.rangeEquals(lineData, rowData, 0, length)) {
                    lineCount += repeatCount;
                    return true;
                }
                flushPrintLine();
                break;
            default:
                return false;
        }

        // The array is kept by reference, so the caller must not change it afterwards; printBitmap
        // allocates a new one per row.
        lineData = rowData;
        this.dataLength = length;
        lineCount = repeatCount;
        state = BufferState.Print;
        return true;
    }

    /**
     * Writes a feed of the given number of dot rows. Other models use command 34 with the count
     * minus one, in chunks of 16384, so 20000 rows become 16383 then 3615. When statsEnabled is
     * set, a remainder of at most 255 uses ESC J instead. Models 16 and 303 use only ESC J, up to
     * 255 at a time, so 600 rows become 255, 255 and 90.
     */
    public void feedBlankLines(int lines) {
        if (lines <= 0) return;
        // Blank rows count as zero-dot rows in the dot statistics and window.
        updateLineStats(0, lines);
        sumLines += lines;
        if (printerModel != 16 && printerModel != 303) {
            for (; lines > 16383; lines -= 16384) {
                writeCommandShort((byte) 34, (short) 16383, true);
            }
            if (lines > 0) {
                if (statsEnabled && lines <= 255) {
                    // ESC J n: feed n dot lines
                    append(DataPackage.of((byte) 27, (byte) 74, (byte) lines));
                } else {
                    writeCommandShort((byte) 34, (short) (lines - 1), true);
                }
            }
        } else {
            for (; lines >= 255; lines -= 255) {
                append(DataPackage.of((byte) 27, (byte) 74, (byte) -1));
            }
            if (lines > 0) {
                append(DataPackage.of((byte) 27, (byte) 74, (byte) lines));
            }
        }
        // The next printed row is never encoded as a delta across this blank gap.
        prevLineData = null;
        prevDataLength = 0;
    }


    /**
     * Emits the pending row once, then repeat commands for the rest of lineCount, and records the
     * row as prevLineData. Does nothing when lineCount is 0 or less. Leading zero bytes are left
     * out of the raw forms, and their count travels in the header instead.
     */
    public void flushPrintLine() {

        int lineCount = this.lineCount;
        if (lineCount <= 0) return;

        // NOTE: 1. 去除行首空白字节
        int blankBytes = 0;
        while (blankBytes < dataLength && lineData[blankBytes] == 0) {
            blankBytes += 1;
        }
        // dotTotal counts bytes from the first non-zero byte to the end, not dots.
        int dotTotal = dataLength - blankBytes;

        // NOTE: 3. 统计本行有效点数
        int dots = 0;
        for (int i = blankBytes; i < dataLength; ++i) {
            dots += DrawableUtils2.bitCount(lineData[i]);
        }

        // Statistics are recorded once with the repeat count, whatever encoding follows.
        updateLineStats(dots, lineCount);

        // NOTE: 3. 然后判断压缩方式,降序不压缩，方式1压缩，方式2压缩 那个小就是用哪个
        if (compressLines) {
            // Each allowed encoder fills its own zeroed buffer. A length of 0 means the encoder
            // was not allowed, ran out of room or produced nothing.
            byte[] bytesUnc = null;
            int lenUnc = 0;
            byte[] bytes5Comm = null;
            int len5Comm = 0;
            byte[] bytes5Delta = null;
            int len5Delta = 0;
            byte[] bytes6Comm = null;
            int len6Comm = 0;
            byte[] bytes6Delta = null;
            int len6Delta = 0;

            if ((capabilities & 0x80) != 0) {
                bytesUnc = new byte[lineBytes + 4];
                lenUnc = encodeRowRle(lineData, dataLength, bytesUnc);
            }

            if ((capabilities & 0x10) != 0) {
                bytes5Comm = new byte[lineBytes + 4];
                len5Comm = encodeRow5(lineData, dataLength, bytes5Comm);
            }

            // The delta forms need the last emitted row as their base.
            if ((capabilities & 0x10) != 0 && prevLineData != null) {
                bytes5Delta = new byte[lineBytes + 4];
                len5Delta = encodeDelta5(prevLineData, prevDataLength, lineData, dataLength, bytes5Delta);
            }

            if ((capabilities & 0x20) != 0) {
                bytes6Comm = new byte[lineBytes + 4];
                len6Comm = encodeRow6(lineData, dataLength, bytes6Comm);
            }

            if ((capabilities & 0x20) != 0 && prevLineData != null) {
                bytes6Delta = new byte[lineBytes + 4];
                len6Delta = encodeDelta6(prevLineData, prevDataLength, lineData, dataLength, bytes6Delta);
            }

            // Size estimates include the command header. They assume a length field of one byte
            // below 192 and two bytes from 192 up; the raw form has a two-byte prefix and two such
            // fields.
            int sizeRaw = ((blankBytes < 192) ? 3 : 4) + ((dotTotal < 192) ? 1 : 2) + dotTotal;

            int sizeUnc;
            // An unusable candidate is given lineBytes + 100 bytes, which always exceeds sizeRaw
            // (at most lineBytes + 6), so it can never win.
            if (lenUnc <= 0) {
                sizeUnc = lineBytes + 100;
            } else {
                sizeUnc = lenUnc + (lenUnc < 192 ? 3 : 4);
            }

            int size5Comm;
            if (len5Comm <= 0) {
                size5Comm = lineBytes + 100;
            } else {
                // Five bits per code, rounded up to whole bytes: 10 codes take 50 bits, which is 7
                // bytes plus the header.
                size5Comm = ((len5Comm * 5 + 7) / 8) + (len5Comm < 192 ? 3 : 4);
            }
            int size5Delta;
            if (len5Delta <= 0) {
                size5Delta = lineBytes + 100;
            } else {
                size5Delta = ((len5Delta * 5 + 7) / 8) + (len5Delta < 192 ? 3 : 4);
            }

            int size6Comm;
            if (len6Comm <= 0) {
                size6Comm = lineBytes + 100;
            } else {
                size6Comm = ((len6Comm * 6 + 7) / 8) + (len6Comm < 192 ? 3 : 4);
            }
            int size6Delta;
            if (len6Delta <= 0) {
                size6Delta = lineBytes + 100;
            } else {
                size6Delta = ((len6Delta * 6 + 7) / 8) + (len6Delta < 192 ? 3 : 4);
            }

            // Candidates are tried in a fixed order; each must be strictly smaller than raw and
            // than the candidates after it, and 5-bit forms win ties with 6-bit ones. With sizeRaw
            // 30, sizeUnc 20 and every other candidate unusable, the byte RLE form is sent and
            // savedUncompressed grows by 10.
            boolean done = false;
            if (size5Delta < sizeRaw
                    && size5Delta < sizeUnc
                    && size5Delta < size5Comm
                    && size5Delta < size6Comm
                    && size5Delta <= size6Delta) {
                countDelta5 += lineCount;
                savedDelta5 += sizeRaw - size5Delta;
                writeCompressed5((byte) 45, bytes5Delta, len5Delta);
                done = true;
            }

            if (!done && size6Delta < sizeRaw
                    && size6Delta < sizeUnc
                    && size6Delta < size5Comm
                    && size6Delta < size6Comm) {
                countDelta6 += lineCount;
                savedDelta6 += sizeRaw - size6Delta;
                writeCompressed6((byte) 61, bytes6Delta, len6Delta);
                done = true;
            }

            if (!done && size5Comm < sizeRaw
                    && size5Comm < sizeUnc
                    && size5Comm <= size6Comm) {
                countPack5 += lineCount;
                saved5 += sizeRaw - size5Comm;
                writeCompressed5((byte) 44, bytes5Comm, len5Comm);
                done = true;
            }

            if (!done && size6Comm < sizeRaw
                    && size6Comm < sizeUnc) {
                countPack6 += lineCount;
                saved6 += sizeRaw - size6Comm;
                writeCompressed6((byte) 60, bytes6Comm, len6Comm);
                done = true;
            }

            if (!done && sizeUnc < sizeRaw) {
                countUncompressed += lineCount;
                savedUncompressed += sizeRaw - sizeUnc;
                writeRaw((byte) 41, bytesUnc, lenUnc);
                done = true;
            }

            // Raw fallback: the prefix, the skipped leading byte count, the byte count, then the
            // remaining bytes, using at most the 6 header bytes reserved.
            if (!done) {
                sumPrints += lineCount;
                byte[] buffer = new byte[dotTotal + 6];
                int headLen = 0;

                buffer[headLen++] = DataPackage.V1_CODE;
                buffer[headLen++] = 43;
                headLen = DataPackage.putVarShort(buffer, headLen, (short) blankBytes);
                headLen = DataPackage.putVarShort(buffer, headLen, (short) dotTotal);
                ArrayUtil.copy(buffer, headLen, lineData, blankBytes, dataLength);
                append(DataPackage.ofRange(buffer, 0, headLen + dotTotal));
            }
            // Every branch above sends a single copy; the other lineCount - 1 rows go out as
            // repeat commands.
            writeRepeatLines(lineCount - 1);
        }
        // NOTE: 4. 不能压缩就用原图发送
        else {
            sumPrints += lineCount;
            switch (printerModel) {
                case 16: {
                    byte[] buffer = new byte[6 + dotTotal];
                    int headLen = 0;
                    buffer[headLen++] = DataPackage.V1_CODE;
                    buffer[headLen++] = 43;
                    headLen = DataPackage.putVarShort(buffer, headLen, (short) blankBytes);
                    headLen = DataPackage.putVarShort(buffer, headLen, (short) dotTotal);
                    ArrayUtil.copy(buffer, headLen, lineData, blankBytes, dataLength);
                    append(DataPackage.ofRange(buffer, 0, headLen + dotTotal));
                    writeRepeatLines(lineCount - 1);
                    break;
                }
                case 303: {
                    // GS v 0: raster bit image, one line
                    byte[] buffer = new byte[dataLength + 8];
                    buffer[0] = 29;
                    buffer[1] = (byte) 'v';
                    buffer[2] = 48;
                    buffer[3] = 0;
                    // The width in bytes is little-endian in bytes 4–5, and the height in bytes
                    // 6–7 is one row.
                    buffer[4] = (byte) (dataLength & 255);
                    buffer[5] = (byte) ((dataLength >>> 8) & 255);
                    buffer[6] = 1;
                    buffer[7] = 0;
                    ArrayUtil.copy(buffer, 8, lineData, 0, dataLength);
                    // writeRepeatLines sends nothing for model 303, so the row command is written
                    // once per repeat.
                    for (int i = 0; i < lineCount; i++) {
                        writeBytes(buffer);
                    }
                    break;
                }
                default: {
                    // Command 33 carries the repeat count minus one and the skipped leading bytes,
                    // then the row data. A count above 16383 is split: the command covers 16384
                    // rows and writeRepeatLines sends the rest, so 20000 rows become one row
                    // command plus 3616 repeats.
                    byte[] buffer = new byte[4];
                    int bufLen = 0;
                    if (lineCount > 16383) {
                        bufLen = DataPackage.putVarShort(buffer, bufLen, (short) 16383);
                        bufLen = DataPackage.putVarShort(buffer, bufLen, (short) blankBytes);
                        append(new DataPackage((byte) 33, buffer, 0, bufLen, lineData, blankBytes, dataLength));
                        lineCount -= 16384;
                        writeRepeatLines(lineCount);
                    } else if (lineCount > 0) {
                        lineCount--;
                        bufLen = DataPackage.putVarShort(buffer, bufLen, (short) lineCount);
                        bufLen = DataPackage.putVarShort(buffer, bufLen, (short) blankBytes);
                        append(new DataPackage((byte) 33, buffer, 0, bufLen, lineData, blankBytes, dataLength));
                    }
                }
            }
        }
        // The emitted row becomes the base for the next delta encoding.
        prevLineData = lineData;
        prevDataLength = dataLength;
    }

    /**
     * Records one row of dots shown repeat times. maxSfDots is the highest row, and minSfDots the
     * lowest non-zero row, checked only when the row does not raise the maximum. maxLeDots is the
     * highest average over the recentSums window.
     */
    public void updateLineStats(int dots, int repeat) {
        if (maxSfDots < dots) {
            maxSfDots = dots;
        } else if (dots > 0 && (minSfDots == 0 || minSfDots > dots)) {
            minSfDots = dots;
        }
        totalDots += dots * repeat;

        // A run at least as long as the window fills it entirely, so the window average equals
        // dots.
        if (repeat >= recentSums.length) {
            for (int i = 0; i < recentSums.length; ++i) {
                recentSums[i] = dots;
            }
            recentSum = recentSums.length * dots;
            if (maxLeDots < dots) {
                maxLeDots = dots;
            }
            return;
        }
        // Otherwise the repeat copies push out as many old slots: with 24 zero slots, a 48-dot row
        // repeated 12 times makes recentSum 576 and the average 24.
        recentSum += dots * repeat;
        for (int j = 0; j < repeat; ++j) {
            recentSum -= recentSums[recentIndex];
            recentSums[recentIndex] = dots;
            if (++recentIndex >= recentSums.length) {
                recentIndex = 0;
            }
        }
        int curMaxLe = recentSum / recentSums.length;
        if (maxLeDots < curMaxLe) {
            maxLeDots = curMaxLe;
        }
    }

    /**
     * Appends repeat commands (code 46) for count more copies of the previous row, each carrying
     * its count minus one. Model 16 allows 192 rows per command and other models 16384. Model 303
     * gets none, though sumRepeats still grows. Model 16 with 400 repeats sends 191, 191 and 15,
     * covering 192 + 192 + 16 rows.
     */
    public void writeRepeatLines(int count) {
        if (count <= 0) return;
        int chunkSize;
        sumRepeats += count;

        byte[] buffer = new byte[4];
        int bufLen = 0;

        buffer[bufLen++] = DataPackage.V1_CODE;
        buffer[bufLen++] = 46;
        switch (printerModel) {
            case 16:
                chunkSize = 191;
                break;
            case 303:
                return;
            default:
                chunkSize = 16383;
        }

        while (count > chunkSize) {
            // Each full chunk stands for chunkSize + 1 rows, hence the extra 1 subtracted.
            bufLen = DataPackage.putVarShort(buffer, 2, (short) chunkSize);
            append(DataPackage.ofRange(buffer, 0, bufLen));
            count -= 1 + chunkSize;
        }
        if (count > 0) {
            bufLen = DataPackage.putVarShort(buffer, 2, (short) (count - 1));
            append(DataPackage.ofRange(buffer, 0, bufLen));
        }
    }

    public void writeCommand(byte code) {
        append(new DataPackage(code));
    }

    public void writeCommand2(byte code, byte param) {
        append(new DataPackage(code, param));
    }

    public void writeCommand3(byte code, byte param, byte param2) {
        append(new DataPackage(code, param, param2));
    }

    public void writeCommand4(byte code, byte param, byte param2, byte param3) {
        append(new DataPackage(code, param, param2, param3));
    }

    public void writeCommandShort(byte code, short param, boolean swap) {
        append(new DataPackage(code, param, swap));
    }

    public void append(DataPackage command) {
        buffer.appendCommand(command);
    }

    public void writeBytes(byte[] data) {
        writeBytesN(data, data.length);
    }

    public void writeBytesN(byte[] data, int size) {
        buffer.appendBytesLength(data, size);
    }

    /**
     * Wraps dataLen 5-bit codes in a command: prefix, code, code count, then the packed bytes
     * rounded up. Nothing is written for zero codes.
     */
    public void writeCompressed5(byte code, byte[] data, int dataLen) {
        if (dataLen <= 0) return;
        int byteCount = (dataLen * 5 + 7) / 8; // 变长X位计数
        byte[] buffer = new byte[byteCount + 4 + 4];
        int bufLen = 0;
        buffer[bufLen++] = DataPackage.V1_CODE;
        buffer[bufLen++] = code;
        bufLen = DataPackage.putVarShort(buffer, bufLen, (short) dataLen);
        ArrayUtil.copy(buffer, bufLen, data, 0, byteCount);
        bufLen += byteCount;
        append(DataPackage.ofRange(buffer, 0, bufLen));
    }

    /**
     * Same as writeCompressed5 with 6-bit codes: 10 codes take 60 bits, so 8 data bytes.
     */
    public void writeCompressed6(byte code, byte[] data, int dataLen) {
        if (dataLen <= 0) return;
        int byteCount = (dataLen * 6 + 7) / 8; // 变长X位计数
        byte[] buffer = new byte[byteCount + 4 + 4];
        int bufLen = 0;
        buffer[bufLen++] = DataPackage.V1_CODE;
        buffer[bufLen++] = code;
        bufLen = DataPackage.putVarShort(buffer, bufLen, (short) dataLen);
        ArrayUtil.copy(buffer, bufLen, data, 0, byteCount);
        bufLen += byteCount;
        append(DataPackage.ofRange(buffer, 0, bufLen));
    }

    /**
     * Wraps dataCount bytes of byte-RLE output with the prefix, op and byte count; the 8 extra
     * bytes leave room for the header.
     */
    public void writeRaw(byte op, byte[] data, int dataCount) {
        if (dataCount <= 0) return;
        byte[] buffer = new byte[dataCount + 4 + 4];
        int offset = 0;

        buffer[offset++] = DataPackage.V1_CODE;
        buffer[offset++] = op;
        offset = DataPackage.putVarShort(buffer, offset, (short) dataCount);
        ArrayUtil.copy(buffer, offset, data, 0, dataCount);
        offset += dataCount;
        append(DataPackage.ofRange(buffer, 0, offset));
    }

    // Byte run-length encoding: a run is written as (0xC0 | count) followed by the value
    public boolean encodeRepeatByte(byte[] buffer, IntValue outIndex, byte value, int repeat) {
        // Runs of 63 or more go out as 0xFF value pairs, 63 being the largest count the six low
        // bits hold; 70 zero bytes become FF 00 then C7 00. Output may not pass lineBytes even
        // though callers allocate four bytes more, and false ends the whole row encoding.
        while (repeat >= 63) {
            if (outIndex.value + 2 > lineBytes) return false;
            buffer[outIndex.value++] = (byte) 0xFF;
            buffer[outIndex.value++] = value;
            repeat -= 63;
        }
        switch (repeat) {
            // Two bytes below 192 are written literally, the same size as a run pair. A value of
            // 192 or more is always marked, since on its own it would read as a run header.
            case 2: {
                if (outIndex.value + 2 > lineBytes) return false;
                int chunk = value & 255;
                if (chunk >= 192) {
                    buffer[outIndex.value++] = (byte) 194;
                    buffer[outIndex.value++] = value;
                } else {
                    buffer[outIndex.value++] = value;
                    buffer[outIndex.value++] = value;
                }
                break;
            }
            case 1: {
                int chunk = value & 255;
                if (chunk >= 192) {
                    if (outIndex.value + 2 > lineBytes) {
                        return false;
                    }
                    buffer[outIndex.value++] = (byte) 193;
                    buffer[outIndex.value++] = value;
                } else {
                    if (outIndex.value + 1 > lineBytes) {
                        return false;
                    }
                    buffer[outIndex.value++] = value;
                }
                break;
            }
            default: {
                // A count of 0 writes nothing.
                if (repeat > 0) {
                    if (outIndex.value + 2 > lineBytes) return false;
                    buffer[outIndex.value++] = (byte) (repeat | 192);
                    buffer[outIndex.value++] = value;
                }
                break;
            }
        }
        return true;
    }

    /**
     * Appends codes for one run of length bits to a 5-bit packed stream, setting bit 16 on runs
     * flagged isRepeat. The length is split greedily over CODE5_RUN_TABLE from its last entry
     * down, and once at most 12 remain the search jumps straight to index length - 1. outIndex
     * counts the codes written; returns false once they would pass lineBytes bytes.
     */
    public boolean encodeRun5(byte[] out, IntValue outIndex, boolean isRepeat, int length) {
        if (length <= 0) return true;
        // Byte that holds the first bit of the next code.
        int index = (outIndex.value * 5) / 8; // variable-width
        int i = CODE5_RUN_TABLE.length - 1;
        while (length > 0) {
            int runLen = CODE5_RUN_TABLE[i];
            if (length >= runLen) {
                length -= runLen;
                int code = i | (isRepeat ? 16 : 0);
                outIndex.value++;
                if (outIndex.value * 5 > lineBytes * 8) return false;
                // Eight codes fill 40 bits (five bytes), so a code's place in its group decides
                // how it splits across bytes. Code 1 takes the top five bits of byte 0; code 2
                // takes the low three of byte 0 and the top two of byte 1. Bits are ORed in, which
                // relies on out starting zeroed, as the fresh arrays from flushPrintLine do.
                switch (outIndex.value & 7) {
                    case 0:
                        out[index] |= code;
                        index += 1;
                        break;
                    case 1:
                        out[index] |= code << 3;
                        break;
                    case 2:
                        out[index] |= code >>> 2;
                        out[index + 1] |= (code & 3) << 6;
                        index += 1;
                        break;
                    case 3:
                        out[index] |= code << 1;
                        break;
                    case 4:
                        out[index] |= code >>> 4;
                        out[index + 1] |= (code & 15) << 4;
                        index += 1;
                        break;
                    case 5:
                        out[index] |= code >>> 1;
                        out[index + 1] |= (code & 1) << 7;
                        index += 1;
                        break;
                    case 6:
                        out[index] |= code << 2;
                        break;
                    case 7:
                        out[index] |= code >>> 3;
                        out[index + 1] |= (code & 7) << 5;
                        index += 1;
                        break;
                }
            } else {
                if (length <= 12) {
                    i = length - 1;
                } else {
                    i--;
                }
            }
        }
        return true;
    }

    /**
     * Same as encodeRun5 with 6-bit codes, flag bit 32, and a direct jump once at most 20 remain.
     */
    public boolean encodeRun6(byte[] out, IntValue outIndex, boolean isRepeat, int length) {
        if (length <= 0) return true;
        int index = (outIndex.value * 6) / 8; // variable-width
        int i = CODE6_RUN_TABLE.length - 1;
        while (length > 0) {
            int runLen = CODE6_RUN_TABLE[i];
            if (length >= runLen) {
                length -= runLen;
                int code = i | (isRepeat ? 32 : 0);
                outIndex.value++;
                if (outIndex.value * 6 > lineBytes * 8) return false;
                // Four codes fill 24 bits (three bytes). Code 1 takes the top six bits of byte 0,
                // code 2 the low two of byte 0 and the top four of byte 1. Code 3 takes the low
                // four of byte 1 and the top two of byte 2, and code 4 the low six of byte 2.
                switch (outIndex.value & 3) {
                    case 0:
                        out[index] |= code;
                        index += 1;
                        break;
                    case 1:
                        out[index] |= code << 2;
                        break;
                    case 2:
                        out[index] |= code >>> 4;
                        out[index + 1] |= (code & 15) << 4;
                        index += 1;
                        break;
                    case 3:
                        out[index] |= code >>> 2;
                        out[index + 1] |= (code & 3) << 6;
                        index += 1;
                        break;
                }
            } else {
                if (length <= 20) {
                    i = length - 1;
                } else {
                    i--;
                }
            }
        }
        return true;
    }

    /**
     * Encodes the current row as runs of bits that match or differ from the previous row, with
     * differing runs flagged. Past the shorter row, the longer one's set bits count as
     * differences. Returns the code count, or 0 on overflow and also when the rows are equal,
     * since then no run is ever written.
     */
    public int encodeDelta6(byte[] prevLine, int prevLen, byte[] currentLine, int currentLen, byte[] out) {
        IntValue outIndex = new IntValue();
        int commonLen = Math.min(prevLen, currentLen);
        boolean done = true;
        boolean state = false;
        int repeat = 0;
        int i = 0;
        // Bits are taken most significant first. A run is written only when the state flips, so an
        // opening matching run of length 0 costs nothing.
        while (done && i < commonLen) {
            int mask = 128;
            do {
                if ((currentLine[i] & mask) != (prevLine[i] & mask)) {
                    if (state) {
                        repeat += 1;
                    } else {
                        if (!encodeRun6(out, outIndex, false, repeat)) {
                            done = false;
                            break;
                        }
                        repeat = 1;
                        state = true;
                    }
                } else if (state) {
                    if (!encodeRun6(out, outIndex, true, repeat)) {
                        done = false;
                        break;
                    }
                    repeat = 1;
                    state = false;
                } else {
                    repeat += 1;
                }

                if (mask == 1) break;
                mask >>>= 1;
            } while (true);
            if (!done) break;
            i++;
        }
        // Beyond the common length, the missing row is treated as zero bytes.
        if (done && prevLen != currentLen) {
            byte[] longLine = prevLen < currentLen ? currentLine : prevLine;
            int totalLen = prevLen >= currentLen ? prevLen : currentLen;
            while (done && i < totalLen) {
                int mask = 128;
                do {
                    if ((longLine[i] & mask) != 0) {
                        if (state) {
                            repeat += 1;
                        } else {
                            if (!encodeRun6(out, outIndex, false, repeat)) {
                                done = false;
                                break;
                            }
                            repeat = 1;
                            state = true;
                        }
                    } else if (state) {
                        if (!encodeRun6(out, outIndex, true, repeat)) {
                            done = false;
                            break;
                        }
                        repeat = 1;
                        state = false;
                    } else {
                        repeat += 1;
                    }
                    if (mask == 1) break;
                    mask >>>= 1;
                } while (true);
                if (!done) break;
                i++;
            }
        }
        // A trailing differing run is flushed; a trailing matching run is left out.
        if (done && state && !encodeRun6(out, outIndex, true, repeat)) {
            done = false;
        }
        return done ? outIndex.value : 0;
    }

    /**
     * Encodes a row as alternating runs of clear and set bits, starting with a clear run and
     * flagging the set runs; a trailing clear run is not written. A byte 0x0F gives a clear run of
     * 4 and a flagged run of 4, two codes. Returns the code count, or 0 when the row is empty or
     * out of room.
     */
    public int encodeRow6(byte[] rowData, int dataLength, byte[] outData) {
        if (dataLength <= 0) return 0;

        IntValue outIndex = new IntValue();
        boolean done = true;
        boolean inWhite = false;
        int runLength = 0;
        for (int i = 0; done && i < dataLength; i++) {
            int mask = 128;
            do {
                if ((rowData[i] & mask) != 0) {
                    if (inWhite) {
                        runLength += 1;
                    } else {
                        if (!encodeRun6(outData, outIndex, false, runLength)) {
                            done = false;
                            break;
                        }
                        runLength = 1;
                        inWhite = true;
                    }
                } else if (inWhite) {
                    if (!encodeRun6(outData, outIndex, true, runLength)) {
                        done = false;
                        break;
                    }
                    runLength = 1;
                    inWhite = false;
                } else {
                    runLength += 1;
                }

                if (mask == 1) break;
                mask >>>= 1;
            } while (true);
        }

        if (done && inWhite && !encodeRun6(outData, outIndex, true, runLength)) {
            done = false;
        }
        return done ? outIndex.value : 0;
    }

    /**
     * Same algorithm as encodeDelta6, packed with 5-bit codes.
     */
    public int encodeDelta5(byte[] prevLine, int prevLen, byte[] currentLine, int currentLen, byte[] out) {
        IntValue outIndex = new IntValue();
        int commonLen = Math.min(prevLen, currentLen);
        boolean done = true;
        boolean state = false;
        int repeat = 0;
        int i = 0;
        while (done && i < commonLen) {
            int mask = 128;
            do {
                if ((currentLine[i] & mask) != (prevLine[i] & mask)) {
                    if (state) {
                        repeat += 1;
                    } else {
                        if (!encodeRun5(out, outIndex, false, repeat)) {
                            done = false;
                            break;
                        }
                        repeat = 1;
                        state = true;
                    }
                } else if (state) {
                    if (!encodeRun5(out, outIndex, true, repeat)) {
                        done = false;
                        break;
                    }
                    repeat = 1;
                    state = false;
                } else {
                    repeat += 1;
                }

                if (mask == 1) break;
                mask >>>= 1;
            } while (true);

            if (!done) break;
            i++;
        }
        if (done && prevLen != currentLen) {
            byte[] longLine = prevLen < currentLen ? currentLine : prevLine;
            int totalLen = prevLen >= currentLen ? prevLen : currentLen;
            while (done && i < totalLen) {
                int mask = 128;
                do {
                    if ((longLine[i] & mask) != 0) {
                        if (state) {
                            repeat += 1;
                        } else {
                            if (!encodeRun5(out, outIndex, false, repeat)) {
                                done = false;
                                break;
                            }
                            repeat = 1;
                            state = true;
                        }
                    } else if (state) {
                        if (!encodeRun5(out, outIndex, true, repeat)) {
                            done = false;
                            break;
                        }
                        repeat = 1;
                        state = false;
                    } else {
                        repeat += 1;
                    }

                    if (mask == 1) break;
                    mask >>>= 1;
                } while (true);
                if (!done) break;
                i++;
            }
        }
        if (done && state && !encodeRun5(out, outIndex, true, repeat)) {
            done = false;
        }
        return done ? outIndex.value : 0;
    }

    /**
     * Same algorithm as encodeRow6, packed with 5-bit codes.
     */
    public int encodeRow5(byte[] rowData, int dataLength, byte[] outData) {
        if (dataLength <= 0) return 0;

        IntValue outIndex = new IntValue();
        boolean done = true;
        boolean inWhite = false;
        int runLength = 0;
        for (int i = 0; done && i < dataLength; i++) {
            int mask = 128;
            do {
                if ((rowData[i] & mask) != 0) {
                    if (inWhite) {
                        runLength += 1;
                    } else {
                        if (!encodeRun5(outData, outIndex, false, runLength)) {
                            done = false;
                            break;
                        }
                        runLength = 1;
                        inWhite = true;
                    }
                } else if (inWhite) {
                    if (!encodeRun5(outData, outIndex, true, runLength)) {
                        done = false;
                        break;
                    }
                    runLength = 1;
                    inWhite = false;
                } else {
                    runLength += 1;
                }

                if (mask == 1) break;
                mask >>>= 1;
            } while (true);
        }

        if (done && inWhite && !encodeRun5(outData, outIndex, true, runLength)) {
            done = false;
        }
        return done ? outIndex.value : 0;
    }

    /**
     * Groups equal neighbouring bytes and writes each group through encodeRepeatByte. Returns the
     * output length in bytes, or 0 for an empty row or when the result would exceed lineBytes.
     */
    public int encodeRowRle(byte[] rowData, int dataLength, byte[] outData) {
        if (dataLength <= 0) return 0;

        IntValue outIndex = new IntValue();
        byte value = rowData[0];
        int repeat = 1;
        for (int i = 1; i < dataLength; i++) {
            if (rowData[i] == value) {
                repeat++;
            } else {
                if (!encodeRepeatByte(outData, outIndex, value, repeat)) {
                    return 0;
                }
                value = rowData[i];
                repeat = 1;
            }
        }
        if (!encodeRepeatByte(outData, outIndex, value, repeat)) {
            return 0;
        }
        return outIndex.value;
    }

    /**
     * Run lengths indexed by code value; encodeRun5 and encodeRun6 walk their table from the last
     * entry down.
     */
    public static final short[] CODE5_RUN_TABLE = {};

    public static final short[] CODE6_RUN_TABLE = {};
}
