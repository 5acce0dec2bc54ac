/*
 * Methodless type whose instances the enforcement facade keeps as its authentication service.
 */
package org.n52.security.authentication;

public interface AuthenticationService {
}
