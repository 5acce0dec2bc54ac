/*
 * Sends a request on to a service and returns its answer, or throws ServiceException.
 */
package org.n52.security.enforcement.chain;

import org.n52.security.enforcement.artifact.Transferable;
import org.n52.security.service.base.ServiceException;

public interface RequestForward {

	Transferable forward(Transferable request) throws ServiceException;
}
