package org.n52.security.service.gatekeeper.adapter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMText;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.util.XMLUtils;
import org.apache.log4j.Logger;
import org.n52.security.authentication.AuthenticationService;
import org.n52.security.enforcement.artifact.Payload;
import org.n52.security.enforcement.artifact.SOAPMessagePayloadKVP;
import org.n52.security.enforcement.artifact.SOAPMessagePayloadXML;
import org.n52.security.enforcement.artifact.SimpleTransferAttribute;
import org.n52.security.enforcement.chain.RequestForward;
import org.n52.security.enforcement.chain.SecuredServiceRequest;
import org.n52.security.enforcement.chain.impl.HttpGetRequestForward;
import org.n52.security.enforcement.chain.impl.HttpPostRequestForward;
import org.n52.security.enforcement.chain.impl.SecuredServiceHttpRequest;
import org.n52.security.service.base.ServiceException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Provides methods to dispatch incoming request according to its transport
 * protocol and content type to the common enforcement chain of OGC Gatekeeper.
 * <p>
 * The method
 * {@link #getSecureServiceRequest(Object)} prepare the request and create of <code>RequestForward</code> instance
 */

public class EnforcementFacade extends AbstractEnforcementFacade {
	
	private static final Logger LOG = Logger.getLogger(EnforcementFacade.class);
	private static final boolean LOG_IS_DEBUG = LOG.isDebugEnabled();
	private String m_protectedServiceUrl;
	
	public EnforcementFacade(String protectedServiceUrl, AuthenticationService authn, List enf) throws Exception {
		super(authn, enf);
		this.m_protectedServiceUrl = protectedServiceUrl;
	}
	
	/**
	 * 
     * This method transforms the incoming request depended on its
     * original binding (GET/KVP, POST/XML or SOAP) into a
     * <code>SecuredServiceRequest</code>.
	 * 
	 * @param request
	 *            the SOAP envelope coming from a client
	 * @return the request that should be forwarded and the payload
	 * @throws ServiceException if the original binding is missing or unknown
	 */
	public SecuredServiceRequest getSecureServiceRequest(Object request)	throws ServiceException, MalformedURLException {

		SOAPEnvelope env = (SOAPEnvelope)request;
		SOAPBody body = env.getBody();
		
		// read the original binding from the SOAP header
		OMElement binding = env.getHeader() == null ? null : env.getHeader().getFirstChildWithName(new QName("http://gatekeeper.service.security.n52.org","OriginalBinding"));
		if (binding == null) {
			throw new ServiceException("Missing or unknown DCP parameter", "InvalidFormat");
		}
		
		OMText bindingName = (OMText) binding.getFirstOMChild();
		String originalBinding = bindingName.getText();
		String soapMethodeName = null; // to transport soap method name
		
		/* get payload and the matching forward */
		
		Payload payload = null;
		RequestForward requestForward = null;		
		
		URL endpointURL = new URL(m_protectedServiceUrl);

		if (originalBinding.equalsIgnoreCase("GET/KVP")) {			

			SOAPMessagePayloadKVP soapKVPPayload = new SOAPMessagePayloadKVP();				
			Iterator requestNodes = body.getFirstElement().getChildElements();
			while (requestNodes.hasNext()) {
				OMElement elem = (OMElement) requestNodes.next();
				if (elem != null) {
					soapKVPPayload.addParameter(elem.getAttributeValue(new QName("name")),elem.getText());
				}
			}
			payload = soapKVPPayload;					
			requestForward = new HttpGetRequestForward(endpointURL);
		} else if (originalBinding.equalsIgnoreCase("POST/XML")) {
			payload = new SOAPMessagePayloadXML(getSoapBodyAsDocument(body));
			// soapMethodeName is not set, a null value is used
			requestForward = new HttpPostRequestForward(endpointURL,null);
		} else if (originalBinding.equalsIgnoreCase("SOAP")) {
			payload = new SOAPMessagePayloadXML(getSoapBodyAsDocument(body));
			requestForward = new SOAPRequestForward(endpointURL,soapMethodeName);
		} else 
			throw new ServiceException("Missing or unknown DCP parameter", "InvalidFormat");
		
		SecuredServiceHttpRequest secReq = new SecuredServiceHttpRequest(payload, requestForward);
		secReq.addAttribute(new SimpleTransferAttribute("originalBinding", originalBinding));
		return secReq;		
	}	
			
	private Document getSoapBodyAsDocument(SOAPBody body) throws ServiceException {
		Element element = null;
		try {			
			// transform body element to w3c element
			element = XMLUtils.toDOM(body.getFirstElement());
			
		} catch (Exception e)
		{
			LOG.warn("Converting to W3C Document failed");
			throw new ServiceException("Converting to W3C Document failed", "InvalidFormat", e);
		}
		
		Document document = element.getOwnerDocument();
		return document;
	}
}
