/*
 * Finds several barcodes in one image by decoding with a wrapped Reader, then cropping the strips
 * left of, above, right of and below the bounding box of each found barcode's points, and
 * searching each strip recursively. All levels add to one shared list and skip results whose text
 * is already present. They carry accumulated offsets so each stored result is shifted into
 * whole-image coordinates. An empty list at the end becomes a NotFoundException.
 */
package elrelia;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A simple recursive decoder implementation for decoding multiple barcodes in one image.
 */
public final class RecursiveMultiReader implements MultiDecoder {

  /**
   * A side strip is searched only when it is more than this many pixels wide or tall.
   */
  public static final int MIN_SIZE = 100;
  /**
   * Depths 0 through 4 are decoded, so at most five nested levels.
   */
  public static final int MAX_DEPTH = 4;

  public static final Result[] EMPTY_RESULTS = new Result[0];

  public final Reader delegate;

  public RecursiveMultiReader(Reader delegate) {
    this.delegate = delegate;
  }

  @Override
  public Result[] decodeMultiple(BinaryBitmap image) throws NotFoundException {
    return decodeMultipleWithHints(image, null);
  }

  @Override
  public Result[] decodeMultipleWithHints(BinaryBitmap image, Map<DecodeHintType,?> hints) throws NotFoundException {
    List<Result> results = new ArrayList<>();
    collectResults(image, hints, results, 0, 0, 0);
    if (results.isEmpty()) {
      throw NotFoundException.getNotFoundInstance();
    }
    // The zero-length array only fixes the element type; since the list is not empty, toArray
    // allocates a right-sized array.
    return results.toArray(EMPTY_RESULTS);
  }

  public final void collectResults(
      BinaryBitmap image, Map<DecodeHintType,?> hints, List<Result> results,
      int xOffset, int yOffset, int currentDepth) {

    if (currentDepth > MAX_DEPTH) {
      return;
    }

    Result result;
    try {
      result = delegate.decode(image, hints);
    } catch (ReaderException e) {
      return;
    }

    boolean alreadyFound = false;
    for (Result otherResult : results) {
      if (otherResult.getText().equals(result.getText())) {
        alreadyFound = true;
        break;
      }
    }
    // Matching is by text alone; a duplicate is not stored, but its position still drives the
    // search below.
    if (!alreadyFound) {
      results.add(shiftResult(result, xOffset, yOffset));
    }

    ResultPoint[] resultPoints = result.getResultPoints();
    if (resultPoints == null || resultPoints.length == 0) {
      return;
    }

    int width = image.getWidth();
    int height = image.getHeight();
    float minX = width;
    float minY = height;
    float maxX = 0;
    float maxY = 0;
    for (ResultPoint point : resultPoints) {
      if (point == null) {
        continue;
      }

      float x = point.getX();
      float y = point.getY();
      if (x < minX) {
        minX = x;
      }
      if (y < minY) {
        minY = y;
      }
      if (x > maxX) {
        maxX = x;
      }
      if (y > maxY) {
        maxY = y;
      }
    }

    // search the regions left, above, right and below the found barcode
    if (minX > MIN_SIZE) {
      // Left and top strips begin at the crop origin, so the offsets pass through unchanged.
      collectResults(image.crop(0, 0, (int) minX, height), hints, results,
          xOffset, yOffset, currentDepth + 1);
    }
    if (minY > MIN_SIZE) {
      collectResults(image.crop(0, 0, width, (int) minY), hints, results,
          xOffset, yOffset, currentDepth + 1);
    }
    // Example: a width of 500 with points spanning x 150 to 300 searches a left strip 150 wide and
    // a right strip 200 wide starting at x 300, whose offset grows by 300.
    if (maxX < width - MIN_SIZE) {
      collectResults(image.crop((int) maxX, 0, width - (int) maxX, height), hints, results,
          xOffset + (int) maxX, yOffset, currentDepth + 1);
    }
    if (maxY < height - MIN_SIZE) {
      collectResults(image.crop(0, (int) maxY, width, height - (int) maxY), hints, results,
          xOffset, yOffset + (int) maxY, currentDepth + 1);
    }
  }

  /**
   * Returns the same object when there are no points. Otherwise it builds a new Result with the
   * same text, raw bytes, bit count, format, timestamp and metadata, plus translated point copies
   * with null entries kept null.
   */
  public static Result shiftResult(Result result, int xOffset, int yOffset) {
    ResultPoint[] oldResultPoints = result.getResultPoints();
    if (oldResultPoints == null) {
      return result;
    }

    ResultPoint[] newResultPoints = new ResultPoint[oldResultPoints.length];
    for (int i = 0; i < oldResultPoints.length; i++) {
      ResultPoint oldPoint = oldResultPoints[i];
      if (oldPoint != null) {
        newResultPoints[i] = new ResultPoint(
            oldPoint.getX() + xOffset, oldPoint.getY() + yOffset);
      }
    }

    Result newResult = new Result(result.getText(), result.getRawBytes(), result.getNumBits(), newResultPoints,
        result.getBarcodeFormat(), result.getTimestamp());
    newResult.putAllMetadata(result.getResultMetadata());
    return newResult;
  }

}
