/*
 * A request or answer that carries a payload to send or return.
 */
package org.n52.security.enforcement.artifact;

public interface Transferable {

	Payload getPayload();
}
