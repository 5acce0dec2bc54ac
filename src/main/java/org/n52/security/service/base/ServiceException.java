/*
 * Carries an OGC exception code with the message and renders both as a UTF-8
 * ServiceExceptionReport document through TransferableFactory.
 */
package org.n52.security.service.base;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.n52.security.enforcement.artifact.Transferable;
import org.n52.security.enforcement.artifact.TransferableFactory;

/** A failure of the service, with its OGC exception code. */
public class ServiceException extends Exception {

	private String m_code;

	public ServiceException(String message, String code) {
		super(message);
		m_code = code;
	}

	public ServiceException(String message, String code, Throwable cause) {
		super(message, cause);
		m_code = code;
	}

	/** @return the XML service exception report of this exception */
	public Transferable getAsTransferable() {
		// Code and message are escaped, so the message a < b & c is written as a &lt; b &amp; c.
		String report = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ServiceExceptionReport><ServiceException code=\""
			+ escape(m_code) + "\">" + escape(getMessage()) + "</ServiceException></ServiceExceptionReport>";
		try {
			return TransferableFactory.getInstance().createStreamTransferable("text/xml",
					new ByteArrayInputStream(report.getBytes(StandardCharsets.UTF_8)), "UTF-8");
		} catch (IOException e) {
			// readAllBytes on a byte array stream does not throw IOException, so the checked
			// exception is only rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	private static String escape(String text) {
		// String.valueOf writes a null as the text null; & is replaced first so that the entities
		// added later are not escaped twice.
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
