package qrcode;

import com.syrovia.zxing.BarcodeFormat;
import com.syrovia.zxing.BinaryBitmap;
import com.syrovia.zxing.DecodeHintType;
import com.syrovia.zxing.NotFoundException;
import com.syrovia.zxing.Result;
import com.syrovia.zxing.ResultMetadataType;
import com.syrovia.zxing.ResultPoint;
import com.syrovia.zxing.s_2;

import e7.i_2;

import h6.e_2;
import h6.g_2;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import elrelia.c_2;

/**
 * Detects and decodes every QR code in one image, then merges structured-append parts into a
 * single result.
 */
public final class QrCodeDecoder extends d7.a_2 implements c_2 {

    public static final Result[] EMPTY_RESULTS = new Result[0];
    public static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];

    @Override
    public Result[] b(BinaryBitmap image) throws NotFoundException {
        // Same as c with no decode hints.
        return c(image, null);
    }

    @Override
    public Result[] c(BinaryBitmap image,
                      Map<DecodeHintType, ?> hints) throws NotFoundException {

        List<Result> results = new ArrayList<>();
        for (g_2 detectorResult : new t6.a_2(image.b()).n(hints)) {
            // Each detected code is decoded separately, so one code that fails to decode does not
            // drop the others.
            try {
                e_2 decoderResult = a.d(detectorResult.a(), hints);
                ResultPoint[] points = detectorResult.b();
                if (decoderResult.h instanceof i_2) {
                    ((i_2) decoderResult.h).a(points);
                }
                Result result = new Result(decoderResult.c, decoderResult.a, points, BarcodeFormat.QR_CODE);
                List<byte[]> byteSegments = decoderResult.d;
                if (byteSegments != null) {
                    result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
                }
                String ecLevel = decoderResult.e;
                if (ecLevel != null) {
                    result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
                }
                // Only structured-append codes get sequence and parity. mergeStructuredAppend uses
                // the sequence key to pick them out.
                if (decoderResult.l()) {
                    result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE,
                            decoderResult.j);
                    result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_PARITY,
                            decoderResult.i);
                }
                results.add(result);
            } catch (s_2 ignored) {
                // skip codes that fail to decode
            }
        }

        // Returns the shared empty array rather than throwing when no code decodes.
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
            if (result.f.containsKey(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE)) {
                saResults.add(result);
            } else {
                newResults.add(result);
            }
        }
        if (saResults.isEmpty()) {
            return results;
        }

        // Example: parts with sequences 2, 0, 1 are joined in the order 0, 1, 2.
        Collections.sort(saResults, new SequenceComparator());

        StringBuilder concatenatedText = new StringBuilder();
        ByteArrayOutputStream concatenatedRawBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream concatenatedByteSegment = new ByteArrayOutputStream();
        for (Result saResult : saResults) {
            // Text and raw bytes are appended in sequence order. Every part must carry raw bytes,
            // or the write fails.
            concatenatedText.append(saResult.a);
            byte[] saResultRawBytes = saResult.b;
            concatenatedRawBytes.write(saResultRawBytes, 0, saResultRawBytes.length);
            @SuppressWarnings("unchecked")
            Iterable<byte[]> byteSegments = (Iterable<byte[]>) saResult.f.get(ResultMetadataType.BYTE_SEGMENTS);
            if (byteSegments != null) {
                for (byte[] segment : byteSegments) {
                    concatenatedByteSegment.write(segment, 0, segment.length);
                }
            }
        }

        // The merged result has no points because its parts come from different places in the
        // image.
        Result newResult = new Result(concatenatedText.toString(), concatenatedRawBytes.toByteArray(), EMPTY_POINTS, BarcodeFormat.QR_CODE);
        // The byte segments of all parts become one segment. The metadata is left out when no part
        // had any segments.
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
            // Unboxing assumes both results carry a sequence. The filter in mergeStructuredAppend
            // ensures that.
            int aNumber = (Integer) a.f.get(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE);
            int bNumber = (Integer) b.f.get(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE);
            // Integer.compare avoids the overflow that subtracting the two values could cause.
            return Integer.compare(aNumber, bNumber);
        }
    }

}
