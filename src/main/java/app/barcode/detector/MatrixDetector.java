/*
 * Finds a matrix barcode in a binary image and samples it into a grid of modules. detect chains
 * the steps: the finder supplies four rough corners, orderCorners and rotateCorners reorder them
 * by counting colour changes along edges, correctCorner replaces the fourth corner with an
 * estimate built from the other three, and expandCorners adjusts all four. The edge counts then
 * fix the grid size passed to sampleGrid. Every count and the final sampling read the image field
 * set in the constructor.
 */
package app.barcode.detector;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.detector.WhiteRectangleDetector;

/**
 * <p>矩阵条码的检测器。<br>
 * 定位条码的四个角，并按检测到的尺寸采样得到条码的像素点矩阵。<br></p>
 */
public final class MatrixDetector {

    /**
     * Built over image in the constructor; its detect call gives detect its four starting points.
     */
    public final WhiteRectangleDetector finder;

    public final BitMatrix image;

    /**
     * 构造一个编码检测器。<br>
     *
     * @param image 条码的像素点矩阵。<br>
     * @throws NotFoundException 如果创建定位器失败则抛出异常。<br>
     */
    public MatrixDetector(BitMatrix image) throws NotFoundException {
        this.image = image;
        this.finder = new WhiteRectangleDetector(image);
    }

    /**
     * Moves the point one pixel away from the reference on each axis, and a coordinate equal to
     * the reference moves by +1: with reference (50, 50), (10, 60) becomes (9, 61).
     */
    public static ResultPoint extendPoint(ResultPoint point, float scanLineX, float scanLineY) {
        float x = point.getX();
        float y = point.getY();
        x = x < scanLineX ? x - 1 : x + 1;
        y = y < scanLineY ? y - 1 : y + 1;
        return new ResultPoint(x, y);
    }

    /**
     * Samples at module centres from (0.5, 0.5) to (dimensionX - 0.5, dimensionY - 0.5). The end
     * of the first grid row is paired with bottomLeft and the start of the last row with topRight,
     * so grid rows run along the topLeft to bottomLeft edge.
     */
    public static BitMatrix sampleGrid(BitMatrix image,
                                 ResultPoint topLeft,
                                 ResultPoint topRight,
                                 ResultPoint bottomRight,
                                 ResultPoint bottomLeft,
                                 int dimensionX,
                                 int dimensionY) throws NotFoundException {
        BitMatrix transform =
                GridSampler.getInstance().sampleGrid(image,
                        dimensionX,
                        dimensionY,
                        0.5F,
                        0.5F,
                        dimensionX - 0.5F,
                        0.5F,
                        dimensionX - 0.5F,
                        dimensionY - 0.5F,
                        0.5F,
                        dimensionY - 0.5F,
                        topLeft.getX(),
                        topLeft.getY(),
                        bottomLeft.getX(),
                        bottomLeft.getY(),
                        bottomRight.getX(),
                        bottomRight.getY(),
                        topRight.getX(),
                        topRight.getY());
        return transform;
    }

    /**
     * Returns the point 1/(steps + 1) of the way from a to b: a = (0, 0), b = (100, 50) and steps
     * = 4 give (20, 10).
     */
    public static ResultPoint intermediatePoint(ResultPoint a, ResultPoint b, int steps) {
        float dx = b.getX() - a.getX();
        float dy = (b.getY() - a.getY()) / (steps + 1);
        return new ResultPoint(a.getX() + (dx / (steps + 1)), a.getY() + dy);
    }

    /**
     * Reads the corners as entries 0 to 3 in cyclic order and returns a new position for entry 3,
     * or null. pt1 and pt2 sit just inside entries 0 and 2, each nudged toward entry 1.
     */
    public ResultPoint correctCorner(ResultPoint[] corners) {
        ResultPoint topLeft = corners[0];
        ResultPoint topRight = corners[1];
        ResultPoint bottomRight = corners[2];
        ResultPoint bottomLeft = corners[3];

        int dimension = countTransitions(topLeft, bottomLeft);

        // Steps are 4 * (count + 1), so with 5 transitions steps is 24 and pt1 lies 1/25 of the
        // way from entry 0 to entry 1.
        ResultPoint pt1 = intermediatePoint(topLeft, topRight,
                4 * (countTransitions(topRight, bottomLeft) + 1));
        ResultPoint pt2 = intermediatePoint(bottomRight, topRight,
                4 * (dimension + 1));
        int dimension1 = countTransitions(pt1, bottomLeft);
        int dimension2 = countTransitions(pt2, bottomLeft);
        // Both candidates start at entry 3 and shift by 1/(count + 1) of an edge vector, corner1
        // along entry 1 to entry 2 and corner2 along entry 1 to entry 0. With entries (0,0),
        // (100,0), (100,100), (0,90) and dimension1 = 9, corner1 is (0, 100).
        ResultPoint corner1Ret = new ResultPoint(bottomLeft.getX()
                + (bottomRight.getX() - topRight.getX()) / (dimension1 + 1),
                bottomLeft.getY()
                        + (bottomRight.getY() - topRight.getY()) / (dimension1 + 1));
        ResultPoint corner2Ret = new ResultPoint(bottomLeft.getX()
                + (topLeft.getX() - topRight.getX()) / (dimension2 + 1),
                bottomLeft.getY()
                        + (topLeft.getY() - topRight.getY()) / (dimension2 + 1));
        // A candidate outside the image is dropped; if both are outside, null makes detect throw.
        if (!isInImage(corner1Ret)) {
            if (isInImage(corner2Ret)) {
                return corner2Ret;
            }
            return null;
        }
        if (!isInImage(corner2Ret)) {
            return corner1Ret;
        }

        // With both inside, the candidate reached through more colour changes from pt1 and pt2
        // wins, and a tie goes to corner2.
        int d1 = countTransitions(pt1, corner1Ret) + countTransitions(pt2, corner1Ret);
        int d2 = countTransitions(pt1, corner2Ret) + countTransitions(pt2, corner2Ret);
        if (d1 > d2) {
            return corner1Ret;
        }
        return corner2Ret;
    }

    /**
     * 检测条码并获得检测结果。<br>
     *
     * @return 返回条码的检测结果。<br>
     * @throws NotFoundException 如果条码检测失败则抛出异常。<br>
     */
    public DetectorResult detect() throws NotFoundException {
        // rotateCorners works on orderCorners' output, in which entries 1 and 2 bound the edge
        // with the fewest colour changes.
        ResultPoint[] corners = rotateCorners(orderCorners(finder.detect()));
        ResultPoint correct = correctCorner(corners);
        if (correct == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        corners[3] = correct;
        corners = expandCorners(corners);

        ResultPoint topLeft = corners[0];
        ResultPoint topRight = corners[1];
        ResultPoint bottomRight = corners[2];
        ResultPoint bottomLeft = corners[3];

        // Each side's module count is transitions plus one, rounded up to even, so 13 transitions
        // give 14.
        int dimensionTop = countTransitions(topLeft, bottomLeft) + 1;
        int dimensionRight = countTransitions(bottomRight, bottomLeft) + 1;
        if ((dimensionTop & 0x01) == 1) {
            dimensionTop += 1;
        }
        if ((dimensionRight & 0x01) == 1) {
            dimensionRight += 1;
        }

        // Sides within a 3 to 2 ratio both take the larger value: 14 and 16 pass 56 < 96 and 64 <
        // 84 and both become 16, while 10 and 16 fail 64 < 60 and stay apart.
        if (4 * dimensionTop < 6 * dimensionRight && 4 * dimensionRight < 6 * dimensionTop) {
            dimensionTop = Math.max(dimensionTop, dimensionRight);
            dimensionRight = dimensionTop;
        }
        BitMatrix bits = sampleGrid(image, topLeft, topRight, bottomRight, bottomLeft, dimensionTop, dimensionRight);

        return new DetectorResult(bits, new ResultPoint[]{topLeft,
                topRight,
                bottomRight,
                bottomLeft});
    }

    /**
     * Counts the sides 0-1, 1-3, 3-2 and 2-0, which go round the cycle 0, 1, 3, 2, and returns
     * that cycle rotated so the side with the fewest changes joins output entries 1 and 2. a holds
     * the running minimum and strict comparisons keep the earliest side on a tie, so equal counts
     * give entries 2, 0, 1, 3.
     */
    public ResultPoint[] orderCorners(ResultPoint[] corners) {
        ResultPoint topLeft = corners[0];
        ResultPoint topRight = corners[1];
        ResultPoint bottomLeft = corners[3];
        ResultPoint bottomRight = corners[2];

        int a = countTransitions(topLeft, topRight);
        int b = countTransitions(topRight, bottomLeft);
        int c = countTransitions(bottomLeft, bottomRight);
        int d = countTransitions(bottomRight, topLeft);

        ResultPoint[] noder = {bottomRight, topLeft, topRight, bottomLeft};

        if (a > b) {
            noder[0] = topLeft;
            noder[1] = topRight;
            noder[2] = bottomLeft;
            noder[3] = bottomRight;
            a = b;
        }
        if (a > c) {
            noder[0] = topRight;
            noder[1] = bottomLeft;
            noder[2] = bottomRight;
            noder[3] = topLeft;
            a = c;
        }
        if (a > d) {
            noder[0] = bottomLeft;
            noder[1] = bottomRight;
            noder[2] = topLeft;
            noder[3] = topRight;
        }
        return noder;
    }

    /**
     * Overwrites and returns the given array. c1 and c2 sit just inside entries 1 and 2, each
     * nudged toward the other; the counts from c1 to entry 0 and from c2 to entry 3 decide whether
     * the order stays or shifts to entries 1, 2, 3, 0, and a tie shifts it.
     */
    public ResultPoint[] rotateCorners(ResultPoint[] corners) {
        ResultPoint topLeft = corners[0];
        ResultPoint topRight = corners[1];
        ResultPoint bottomLeft = corners[2];
        ResultPoint bottomRight = corners[3];

        int dimension = 4 * (countTransitions(topLeft, bottomRight) + 1);

        ResultPoint c1 = intermediatePoint(topRight, bottomLeft, dimension);
        ResultPoint c2 = intermediatePoint(bottomLeft, topRight, dimension);
        int d1 = countTransitions(c1, topLeft);
        int d2 = countTransitions(c2, bottomRight);
        if (d1 < d2) {
            corners[0] = topLeft;
            corners[1] = topRight;
            corners[2] = bottomLeft;
            corners[3] = bottomRight;
        } else {
            corners[0] = topRight;
            corners[1] = bottomLeft;
            corners[2] = bottomRight;
            corners[3] = topLeft;
        }
        return corners;
    }

    /**
     * x is checked against the image width and y against its height.
     */
    public boolean isInImage(ResultPoint point) {
        // y must be strictly positive while x may be 0.
        return point.getX() >= 0 && point.getX() <= image.getWidth() - 1 && point.getY() > 0 && point.getY() <= image.getHeight() - 1;
    }

    /**
     * Each corner is pushed one pixel outward from the centroid, then pulled toward its two
     * neighbours, by 1/(4 * dimension2 + 1) of the way to one and then 1/(4 * dimension1 + 1) of
     * the way to the other. Output entry i still matches input entry i.
     */
    public ResultPoint[] expandCorners(ResultPoint[] corners) {
        ResultPoint topLeft = corners[0];
        ResultPoint topRight = corners[1];
        ResultPoint bottomLeft = corners[2];
        ResultPoint bottomRight = corners[3];

        int dimensionTop = countTransitions(topLeft, bottomRight) + 1;

        ResultPoint pt1 = intermediatePoint(topLeft, topRight,
                4 * (countTransitions(bottomLeft, bottomRight) + 1));
        ResultPoint pt2 = intermediatePoint(bottomLeft, topRight, 4 * dimensionTop);

        int dimension1 = countTransitions(pt1, bottomRight) + 1;
        int dimension2 = countTransitions(pt2, bottomRight) + 1;
        // Counts are rounded up to even, so 9 transitions give 10 and a pull of 1/41.
        if ((dimension1 & 0x01) == 1) {
            dimension1 += 1;
        }
        if ((dimension2 & 0x01) == 1) {
            dimension2 += 1;
        }

        float centerX = (topLeft.getX() + topRight.getX() + bottomLeft.getX() + bottomRight.getX()) / 4;
        float centerY = (topLeft.getY() + topRight.getY() + bottomLeft.getY() + bottomRight.getY()) / 4;

        ResultPoint noderTopLeft = extendPoint(topLeft, centerX, centerY);
        ResultPoint noderTopRight = extendPoint(topRight, centerX, centerY);
        ResultPoint noderBottomLeft = extendPoint(bottomLeft, centerX, centerY);
        ResultPoint noderBottomRight = extendPoint(bottomRight, centerX, centerY);

        ResultPoint c1 = intermediatePoint(noderTopLeft, noderTopRight, 4 * dimension2);
        ResultPoint c2 = intermediatePoint(noderTopRight, noderTopLeft, 4 * dimension2);
        ResultPoint c3 = intermediatePoint(noderBottomLeft, noderBottomRight, 4 * dimension2);
        ResultPoint c4 = intermediatePoint(noderBottomRight, noderBottomLeft, 4 * dimension2);

        return new ResultPoint[]{intermediatePoint(c1, noderBottomRight, 4 * dimension1),
                intermediatePoint(c2, noderBottomLeft, 4 * dimension1),
                intermediatePoint(c3, noderTopRight, 4 * dimension1),
                intermediatePoint(c4, noderTopLeft, 4 * dimension1),};
    }

    /**
     * Walks a Bresenham line from A toward B and counts the changes of image.get along it. The start
     * pixel sets the initial state, the end pixel is never read, and B's y is clamped to the last
     * row while x is not. A run of set, unset, set gives 2.
     */
    public int countTransitions(ResultPoint cornerA, ResultPoint cornerB) {
        int x0 = (int) cornerA.getX();
        int y0 = (int) cornerA.getY();
        int x1 = (int) cornerB.getX();
        int y1 = Math.min(image.getHeight() - 1, (int) cornerB.getY());

        // Steep lines swap x and y so the loop always steps along the longer axis; each image.get
        // call swaps them back.
        boolean steep = Math.abs(y1 - y0) > Math.abs(x1 - x0);
        if (steep) {
            int temp = x0;
            x0 = y0;
            y0 = temp;
            temp = x1;
            x1 = y1;
            y1 = temp;
        }

        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int error = -dx / 2;
        int xstep = x0 < x1 ? 1 : -1;
        int ystep = y0 < y1 ? 1 : -1;

        boolean state = image.get(steep ? y0 : x0, steep ? x0 : y0);

        int transitions = 0;
        // When the endpoints share the same major-axis coordinate the loop reads no pixel and the
        // count is 0.
        for (int x = x0, y = y0; x != x1; x += xstep) {
            boolean newState = image.get(steep ? y : x, steep ? x : y);
            if (newState != state) {
                transitions++;
                state = newState;
            }
            error += dy;
            if (error > 0) {
                // If the minor axis has already reached y1, the walk ends early instead of
                // stepping past the end row.
                if (y == y1) {
                    break;
                }
                y += ystep;
                error -= dx;
            }
        }
        return transitions;
    }

}
