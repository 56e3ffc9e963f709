/*
 * Checked exception for a failed HTTP request that can carry a status code.
 */
package app.net;

public class HttpRequestException extends Exception {
	public final static int CODE_HTTPREQUEST_FAILED = 0x0001;
	private static final long serialVersionUID = -4414340320441755690L;
	/**
	 * Stays -1 unless set by the two-argument constructor or by setStatusCode.
	 */
	private int statusCode = -1;
	
	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	public HttpRequestException(String detailMessage,int statusCode) {
		super(detailMessage);
		this.statusCode = statusCode;
	}
	public HttpRequestException(String detailMessage) {
		super(detailMessage);
	}
	public HttpRequestException(Exception e) {
		super(e);
	}
}
