/*
 * Detects each QR code that MultiDetector finds in a bitmap and decodes it with the inherited QR
 * decoder. Each decoded code becomes a zxing Result carrying byte segments, error-correction level
 * and structured-append metadata, and a code whose decode throws ReaderException is dropped while
 * the rest go on. mergeStructuredAppend then keeps results without a sequence number as they are.
 * It joins those with one, sorted by SequenceComparator, into a single result added last.
 */
package qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.multi.MultipleBarcodeReader;
import com.google.zxing.multi.qrcode.detector.MultiDetector;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.decoder.QRCodeDecoderMetaData;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class QrCodeDecoder extends QRCodeReader implements MultipleBarcodeReader {

    /**
     * Shared zero-length arrays: EMPTY_RESULTS is returned when nothing decodes and serves as the
     * toArray type hint, and EMPTY_POINTS gives the merged result its empty point list.
     */
    public static final Result[] EMPTY_RESULTS = new Result[0];
    public static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];

    @Override
    public Result[] decodeMultiple(BinaryBitmap image) throws NotFoundException {
        // Same as decodeMultiple with no decode hints.
        return decodeMultiple(image, null);
    }

    @Override
    public Result[] decodeMultiple(BinaryBitmap image,
                      Map<DecodeHintType, ?> hints) throws NotFoundException {

        List<Result> results = new ArrayList<>();
        // A NotFoundException from binarizing or detection is not caught here and reaches the
        // caller; only per-code decode failures inside the loop are skipped.
        for (DetectorResult detectorResult : new MultiDetector(image.getBlackMatrix()).detectMulti(hints)) {
            try {
                DecoderResult decoderResult = getDecoder().decode(detectorResult.getBits(), hints);
                ResultPoint[] points = detectorResult.getPoints();
                // For a code read mirrored, the metadata reorders the points array in place to
                // correct for the mirroring.
                if (decoderResult.getOther() instanceof QRCodeDecoderMetaData) {
                    ((QRCodeDecoderMetaData) decoderResult.getOther()).applyMirroredCorrection(points);
                }
                Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.QR_CODE);
                List<byte[]> byteSegments = decoderResult.getByteSegments();
                if (byteSegments != null) {
                    result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
                }
                String ecLevel = decoderResult.getECLevel();
                if (ecLevel != null) {
                    result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
                }
                if (decoderResult.hasStructuredAppend()) {
                    result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE,
                            decoderResult.getStructuredAppendSequenceNumber());
                    result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_PARITY,
                            decoderResult.getStructuredAppendParity());
                }
                results.add(result);
            } catch (ReaderException ignored) {
                // skip codes that fail to decode
            }
        }

        // An empty list returns the shared EMPTY_RESULTS without calling mergeStructuredAppend.
        if (results.isEmpty()) {
            return EMPTY_RESULTS;
        } else {
            results = mergeStructuredAppend(results);
            return results.toArray(EMPTY_RESULTS);
        }
    }

    // Joins structured-append parts, in sequence order, into a single result.
    public static List<Result> mergeStructuredAppend(List<Result> results) {
        List<Result> newResults = new ArrayList<>();

        List<Result> saResults = new ArrayList<>();
        for (Result result : results) {
            if (result.getResultMetadata().containsKey(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE)) {
                saResults.add(result);
            } else {
                newResults.add(result);
            }
        }
        // With no structured-append parts, the input list itself is returned rather than
        // newResults, so the caller gets back the same list object.
        if (saResults.isEmpty()) {
            return results;
        }

        // Parts are joined in ascending sequence number, not detection order: parts found as 2, 0,
        // 1 give text part0+part1+part2. Every part lands in the one merged result, and parity is
        // not compared.
        Collections.sort(saResults, new SequenceComparator());

        StringBuilder concatenatedText = new StringBuilder();
        ByteArrayOutputStream concatenatedRawBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream concatenatedByteSegment = new ByteArrayOutputStream();
        for (Result saResult : saResults) {
            concatenatedText.append(saResult.getText());
            byte[] saResultRawBytes = saResult.getRawBytes();
            concatenatedRawBytes.write(saResultRawBytes, 0, saResultRawBytes.length);
            // decodeMultiple stores BYTE_SEGMENTS as a List<byte[]>, which is what this cast
            // expects.
            @SuppressWarnings("unchecked")
            Iterable<byte[]> byteSegments = (Iterable<byte[]>) saResult.getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS);
            if (byteSegments != null) {
                for (byte[] segment : byteSegments) {
                    concatenatedByteSegment.write(segment, 0, segment.length);
                }
            }
        }

        // The merged result has no points and no error-correction or structured-append metadata,
        // so passing it through this method again leaves it as a plain result.
        Result newResult = new Result(concatenatedText.toString(), concatenatedRawBytes.toByteArray(), EMPTY_POINTS, BarcodeFormat.QR_CODE);
        // Segments of all parts are flattened into one array, e.g. a 3-byte segment in part 0 and
        // 2- and 4-byte segments in part 1 become one 9-byte segment; with none the key stays
        // unset.
        if (concatenatedByteSegment.size() > 0) {
            newResult.putMetadata(ResultMetadataType.BYTE_SEGMENTS, Collections.singletonList(concatenatedByteSegment.toByteArray()));
        }
        newResults.add(newResult);

        return newResults;
    }

    public static final class SequenceComparator implements Comparator<Result>, Serializable {

        private static final long serialVersionUID = -7967435428565072215L;

        @Override
        public int compare(Result a, Result b) {
            // Unboxing needs the sequence key on both results, which mergeStructuredAppend ensures
            // by sorting only results that contain it; a missing key would throw
            // NullPointerException.
            int aNumber = (Integer) a.getResultMetadata().get(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE);
            int bNumber = (Integer) b.getResultMetadata().get(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE);
            return Integer.compare(aNumber, bNumber);
        }
    }

}
