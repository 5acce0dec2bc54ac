package ows;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the protected OGC web service, which cannot be had here: an HTTP server on a free
 * loopback port that answers a GET with its query string and a POST with its body and content type.
 */
public class ProtectedServiceStub {

	private HttpServer m_server;

	public ProtectedServiceStub() throws IOException {
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_server.createContext("/", exchange -> {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] answer = exchange.getRequestBody().readAllBytes();
			if ("GET".equals(exchange.getRequestMethod())) {
				type = "text/plain";
				answer = String.valueOf(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		m_server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + m_server.getAddress().getPort() + "/wms";
	}

	public void stop() {
		m_server.stop(0);
	}
}
