package org.n52.security.enforcement.artifact;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TransferableFactory {

	private static final TransferableFactory INSTANCE = new TransferableFactory();

	public static TransferableFactory getInstance() {
		return INSTANCE;
	}

	/** Reads the stream whole; content type and encoding may be null. */
	public Transferable createStreamTransferable(String contentType, InputStream in, String encoding) throws IOException {
		return new StreamTransferable(contentType, in.readAllBytes(), encoding);
	}

	/** A transferable that is its own payload: the bytes read, their content type and encoding. */
	private static class StreamTransferable implements Transferable, Payload {

		private String m_contentType;
		private byte[] m_content;
		private String m_encoding;

		StreamTransferable(String contentType, byte[] content, String encoding) {
			m_contentType = contentType;
			m_content = content;
			m_encoding = encoding;
		}

		public Payload getPayload() {
			return this;
		}

		public InputStream getAsStream() {
			return new ByteArrayInputStream(m_content);
		}
	}
}
