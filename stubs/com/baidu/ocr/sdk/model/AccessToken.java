// Stand-in for the Baidu OCR SDK's AccessToken (com.baidu.ocr.sdk.model, not served by any registry).
// The stand-in recognizes on the device and signs in nowhere, so the token carries nothing; the
// callers only wait for it.
package com.baidu.ocr.sdk.model;

public class AccessToken {
}
