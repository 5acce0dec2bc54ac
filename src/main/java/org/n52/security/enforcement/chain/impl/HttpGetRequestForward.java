/*
 * Reads the payload as text, appends it to the destination URL and returns the response body with
 * its content type and encoding through TransferableFactory; any IOException becomes a
 * ServiceException with code SERVICE_ERROR. The POST subclass reuses receive and failure.
 */
package org.n52.security.enforcement.chain.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.n52.security.enforcement.artifact.Transferable;
import org.n52.security.enforcement.artifact.TransferableFactory;
import org.n52.security.enforcement.chain.RequestForward;
import org.n52.security.service.base.ServiceException;

/** Sends a request's KVP payload as the query string of an HTTP GET. */
public class HttpGetRequestForward implements RequestForward {

	protected URL m_destination;

	public HttpGetRequestForward(URL destination) {
		m_destination = destination;
	}

	public Transferable forward(Transferable request) throws ServiceException {
		try {
			String query = new String(request.getPayload().getAsStream().readAllBytes(), "UTF-8");
			// Uses & when the destination already has a query, so .../wms?map=a gives
			// .../wms?map=a&SERVICE=WMS...; the query is not encoded again.
			URL url = new URL(m_destination + (m_destination.getQuery() == null ? "?" : "&") + query);
			return receive(url.openConnection());
		} catch (IOException e) {
			throw failure(e);
		}
	}

	/** @return the answer of the connection, with its content type and encoding */
	protected Transferable receive(URLConnection connection) throws IOException {
		// For GET the connection is first opened here, so a closed port fails here with
		// IOException; the stream is closed once read.
		try (InputStream in = connection.getInputStream()) {
			return TransferableFactory.getInstance().createStreamTransferable(
					connection.getContentType(), in, connection.getContentEncoding());
		}
	}

	protected ServiceException failure(IOException e) {
		return new ServiceException("Forwarding to " + m_destination + " failed: " + e, "SERVICE_ERROR", e);
	}
}
