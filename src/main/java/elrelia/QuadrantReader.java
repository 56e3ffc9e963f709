/*
 * Decodes one barcode by handing cropped regions of the image to a wrapped Reader. It tries the
 * four quadrants in turn, then a centered region of the same half size, and returns the first
 * success with its points moved back into whole-image coordinates.
 */
package elrelia;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.util.Map;

/**
 * Decodes a barcode from subsets of an image instead of the whole image:
 * the image is split into quadrants and each of them is tried in turn,
 * then the center region.
 */
public final class QuadrantReader implements Reader {

  public final Reader delegate;

  public QuadrantReader(Reader delegate) {
    this.delegate = delegate;
  }

  @Override
  public Result decode(BinaryBitmap image)
      throws NotFoundException, ChecksumException, FormatException {
    return decode(image, null);
  }

  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws NotFoundException, ChecksumException, FormatException {

    int width = image.getWidth();
    int height = image.getHeight();
    // Integer halving drops an odd last row or column from every quadrant: a width of 101 gives
    // quadrants 50 wide, covering columns 0 to 99.
    int halfWidth = width / 2;
    int halfHeight = height / 2;

    // Only NotFoundException moves on to the next region; a ChecksumException or FormatException
    // from any quadrant ends the search and reaches the caller.
    try {
      // The top-left crop starts at the origin, so its points need no shift.
      return delegate.decode(image.crop(0, 0, halfWidth, halfHeight), hints);
    } catch (NotFoundException re) {
      // continue
    }

    try {
      Result result = delegate.decode(image.crop(halfWidth, 0, halfWidth, halfHeight), hints);
      shiftPoints(result.getResultPoints(), halfWidth, 0);
      return result;
    } catch (NotFoundException re) {
      // continue
    }

    try {
      Result result = delegate.decode(image.crop(0, halfHeight, halfWidth, halfHeight), hints);
      shiftPoints(result.getResultPoints(), 0, halfHeight);
      return result;
    } catch (NotFoundException re) {
      // continue
    }

    try {
      Result result = delegate.decode(image.crop(halfWidth, halfHeight, halfWidth, halfHeight), hints);
      shiftPoints(result.getResultPoints(), halfWidth, halfHeight);
      return result;
    } catch (NotFoundException re) {
      // continue
    }

    // The center crop has the same half size and is offset by a quarter, so 200x100 gives a 100x50
    // region at (50, 25). Its failure is not caught and becomes the method's outcome.
    int quarterWidth = halfWidth / 2;
    int quarterHeight = halfHeight / 2;
    BinaryBitmap centerImage = image.crop(quarterWidth, quarterHeight, halfWidth, halfHeight);
    Result result = delegate.decode(centerImage, hints);
    shiftPoints(result.getResultPoints(), quarterWidth, quarterHeight);
    return result;
  }

  @Override
  public void reset() {
    delegate.reset();
  }

  /**
   * Replaces each non-null entry of the given array in place with a translated copy; a null array
   * is ignored.
   */
  public static void shiftPoints(ResultPoint[] points, int dx, int dy) {
    if (points != null) {
      for (int i = 0; i < points.length; i++) {
        ResultPoint point = points[i];
        if (point != null) {
          points[i] = new ResultPoint(point.getX() + dx, point.getY() + dy);
        }
      }
    }
  }

}
