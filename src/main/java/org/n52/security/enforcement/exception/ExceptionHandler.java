/*
 * Turns an exception raised for a request into an answer for it.
 */
package org.n52.security.enforcement.exception;

import org.n52.security.enforcement.artifact.Transferable;

public interface ExceptionHandler {

	Transferable handleException(Exception e, Transferable req);
}
