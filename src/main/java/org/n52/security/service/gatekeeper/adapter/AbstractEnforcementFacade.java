/*
 * Base for facades that keep an authentication service and an enforcement chain and build a
 * SecuredServiceRequest from an incoming request object.
 */
package org.n52.security.service.gatekeeper.adapter;

import java.net.MalformedURLException;
import java.util.List;

import org.n52.security.authentication.AuthenticationService;
import org.n52.security.enforcement.chain.SecuredServiceRequest;
import org.n52.security.service.base.ServiceException;

/** Turns the requests that reach the gatekeeper into secured service requests. */
public abstract class AbstractEnforcementFacade {

	protected AuthenticationService m_authenticationService;
	protected List m_enforcementChain;

	public AbstractEnforcementFacade(AuthenticationService authn, List enf) {
		m_authenticationService = authn;
		m_enforcementChain = enf;
	}

	/**
	 * The example passes a parsed SOAP envelope as the request.
	 */
	public abstract SecuredServiceRequest getSecureServiceRequest(Object request) throws ServiceException, MalformedURLException;
}
