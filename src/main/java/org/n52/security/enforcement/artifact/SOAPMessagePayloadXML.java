/*
 * Serializes a DOM document to XML bytes each time the stream is asked for.
 */
package org.n52.security.enforcement.artifact;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/** Payload of a request given as XML (POST/XML or SOAP). */
public class SOAPMessagePayloadXML implements Payload {

	private Document m_document;

	public SOAPMessagePayloadXML(Document document) {
		m_document = document;
	}

	/** @return the document as UTF-8 XML */
	public InputStream getAsStream() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// A transformer without a stylesheet copies the tree as it is; its default output is
			// UTF-8 XML with a declaration.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(m_document), new StreamResult(out));
		} catch (TransformerException e) {
			// Unchecked because getAsStream declares no checked exceptions.
			throw new IllegalStateException("Serializing the XML payload failed", e);
		}
		// Changes made to the document later show up in the next stream.
		return new ByteArrayInputStream(out.toByteArray());
	}
}
