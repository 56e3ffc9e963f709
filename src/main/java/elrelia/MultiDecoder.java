package elrelia;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;

import java.util.Map;

/**
 * Implementations of this interface can detect and decode multiple barcodes from an
 * image.
 */
public interface MultiDecoder {

  Result[] decodeMultiple(BinaryBitmap image) throws NotFoundException;

  /**
   * Callers in this package pass null hints for the variant without hints.
   */
  Result[] decodeMultipleWithHints(BinaryBitmap image, Map<DecodeHintType,?> hints) throws NotFoundException;

}
