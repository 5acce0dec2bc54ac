/*
 * POSTs the payload bytes as text/xml to the fixed destination and returns the answer through the
 * inherited receive, mapping IOException as the GET forward does.
 */
package org.n52.security.enforcement.chain.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.n52.security.enforcement.artifact.Transferable;
import org.n52.security.service.base.ServiceException;

/** POSTs a request's XML payload; the method, when set, is sent as the SOAPAction header. */
public class HttpPostRequestForward extends HttpGetRequestForward {

	private String m_method;

	public HttpPostRequestForward(URL destination, String method) {
		super(destination);
		m_method = method;
	}

	public Transferable forward(Transferable request) throws ServiceException {
		try {
			URLConnection connection = m_destination.openConnection();
			// Required before getOutputStream; HttpURLConnection then sends POST instead of GET.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml");
			if (m_method != null) {
				connection.setRequestProperty("SOAPAction", m_method);
			}
			// The body must be written and closed before receive reads the answer.
			try (OutputStream out = connection.getOutputStream()) {
				request.getPayload().getAsStream().transferTo(out);
			}
			return receive(connection);
		} catch (IOException e) {
			throw failure(e);
		}
	}
}
