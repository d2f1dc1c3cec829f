/*
 * Runs OaidProvider.executeRequest against a local HttpServer that echoes what it received. The
 * tests check that GET carries the query and headers and that POST carries the body. They also
 * check that a non-200 status comes back as a code and message, and a failed request as its
 * exception. Each test gets a fresh server on a free loopback port, and the server is stopped
 * afterwards.
 */
package device.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import http.OaidResult;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ExecuteRequestTest {

	private HttpServer server;
	private String url;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Echoes the method, query, header X-Id and body on two lines; /missing answers 404.
		server.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().equals("/missing")) {
				// -1 means no response body, so the result's body stays null.
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
						+ exchange.getRequestHeaders().getFirst("X-Id") + "\r\n"
						+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply);
			}
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void getSendsQueryAndHeaders() {
		HashMap<String, String> headers = new HashMap<>();
		headers.put("X-Id", "7");
		OaidResult result = OaidProvider.executeRequest(new OaidRequest(url + "/id", "a=1&b=2", 1, null, headers), 500);
		// The echo ends its first line with \r\n and the GET body is empty, yet the expected body
		// has a single \n. executeRequest is expected to give each line it reads followed by \n.
		assertEquals("GET a=1&b=2 7\n", result.body);
		assertNull(result.exception);
	}

	@Test
	public void postSendsBody() {
		byte[] body = "oaid=é".getBytes(StandardCharsets.UTF_8);
		OaidResult result = OaidProvider.executeRequest(new OaidRequest(url + "/id", null, 2, body, null), 30000);
		// A null query and null headers echo as "null", so no "?" and no X-Id were sent. The é
		// checks that the reply is decoded as UTF-8.
		assertEquals("POST null null\noaid=é\n", result.body);
	}

	@Test
	public void statusOtherThan200GivesCodeAndMessage() {
		OaidResult result = OaidProvider.executeRequest(new OaidRequest(url + "/missing", null, 1, null, null), 1000);
		assertEquals(404, result.code);
		assertEquals("Not Found", result.message);
		assertNull(result.body);
	}

	@Test
	public void failureGivesTheException() throws Exception {
		int closedPort;
		// Binding to port 0 and then closing the socket leaves a free port with nothing listening,
		// so connecting to it is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		OaidResult refused = OaidProvider.executeRequest(new OaidRequest("http://127.0.0.1:" + closedPort, null, 1, null, null), 1000);
		assertTrue(refused.exception instanceof java.net.ConnectException);
		// Method 3 is neither GET (1) nor POST (2), and the test expects a NullPointerException
		// for it.
		OaidResult unknownMethod = OaidProvider.executeRequest(new OaidRequest(url, null, 3, null, null), 1000);
		assertTrue(unknownMethod.exception instanceof NullPointerException);
	}

}
