package device.oaid;

import java.util.HashMap;

/**
 * One HTTP request for OaidProvider.executeRequest.
 */
public final class OaidRequest {

	public final String url;
	/**
	 * Appended after "?" as given, or null for none.
	 */
	public final String query;
	/**
	 * 1 = GET, 2 = POST
	 */
	public final int method;
	/**
	 * Written with a POST, or null for none.
	 */
	public final byte[] body;
	public final HashMap<String, String> headers;

	public OaidRequest(String url, String query, int method, byte[] body, HashMap<String, String> headers) {
		this.url = url;
		this.query = query;
		this.method = method;
		this.body = body;
		this.headers = headers;
	}

	public String getUrl() {
		return url;
	}

	public String getQuery() {
		return query;
	}

	public int getMethod() {
		return method;
	}

	public byte[] getBody() {
		return body;
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

}
