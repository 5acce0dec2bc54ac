package org.n52.security.enforcement.chain;

import org.n52.security.enforcement.artifact.Transferable;

/** A request whose payload is sent on with <code>getRequestForward().forward(this)</code>. */
public interface SecuredServiceRequest extends Transferable {

	RequestForward getRequestForward();
}
