/*
 * Pairs a payload with the forward that sends it on, so getRequestForward().forward(this) delivers
 * this request's payload; attributes are kept by name.
 */
package org.n52.security.enforcement.chain.impl;

import java.util.HashMap;
import java.util.Map;

import org.n52.security.enforcement.artifact.Payload;
import org.n52.security.enforcement.artifact.SimpleTransferAttribute;
import org.n52.security.enforcement.chain.RequestForward;
import org.n52.security.enforcement.chain.SecuredServiceRequest;

public class SecuredServiceHttpRequest implements SecuredServiceRequest {

	private Payload m_payload;
	private RequestForward m_requestForward;
	private Map<String, SimpleTransferAttribute> m_attributes = new HashMap<>();

	/**
	 * Neither argument is checked; the exception handler test passes a null forward.
	 */
	public SecuredServiceHttpRequest(Payload payload, RequestForward requestForward) {
		m_payload = payload;
		m_requestForward = requestForward;
	}

	public void addAttribute(SimpleTransferAttribute attribute) {
		// An attribute whose name is already present replaces the earlier one.
		m_attributes.put(attribute.getName(), attribute);
	}

	public Payload getPayload() {
		return m_payload;
	}

	public RequestForward getRequestForward() {
		return m_requestForward;
	}
}
