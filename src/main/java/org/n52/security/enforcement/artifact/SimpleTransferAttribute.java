/*
 * Names a value; only the name is readable, used as key by SecuredServiceHttpRequest.
 */
package org.n52.security.enforcement.artifact;

public class SimpleTransferAttribute {

	private String m_name;
	private Object m_value;

	public SimpleTransferAttribute(String name, Object value) {
		m_name = name;
		m_value = value;
	}

	public String getName() {
		return m_name;
	}
}
