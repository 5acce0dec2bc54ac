/*
 * Gives a request's or an answer's body as an input stream.
 */
package org.n52.security.enforcement.artifact;

import java.io.InputStream;

public interface Payload {

	InputStream getAsStream();
}
