package http;

/**
 * The outcome of one request: a 200 reply's body, another status's code and message, or the
 * exception that the request failed with. The fields that don't apply are null, or 0 for code.
 */
public final class OaidResult {

	public final String body;
	public final int code;
	public final String message;
	public final Exception exception;

	public OaidResult(String body) {
		this.body = body;
		this.code = 200;
		this.message = null;
		this.exception = null;
	}

	public OaidResult(int code, String message) {
		this.body = null;
		this.code = code;
		this.message = message;
		this.exception = null;
	}

	public OaidResult(Exception exception) {
		this.body = null;
		this.code = 0;
		this.message = null;
		this.exception = exception;
	}

}
