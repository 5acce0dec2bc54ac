/*
 * Forwards an XML payload to a SOAP endpoint through the Axis2 client and returns the reply as a
 * stream. The constructor fixes the endpoint and the SOAP action. Each forward call parses the
 * payload into an Axiom tree, wraps it in a fresh SOAP 1.2 envelope and sends it on an anonymous
 * out-in operation. It then turns the first element of the response body into a UTF-8 text/xml
 * Transferable. Axis2 faults, XML stream errors and encoding errors are rethrown as a
 * ServiceException with code SERVICE_ERROR.
 */
package org.n52.security.service.gatekeeper.adapter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;

import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMNode;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.OperationClient;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.util.XMLUtils;
import org.apache.log4j.Logger;
import org.n52.security.enforcement.artifact.SOAPMessagePayloadXML;
import org.n52.security.enforcement.artifact.Transferable;
import org.n52.security.enforcement.artifact.TransferableFactory;
import org.n52.security.enforcement.chain.RequestForward;
import org.n52.security.service.base.ServiceException;

/**
 * RequestForward implementation for SOAP services, using the Axis2 client API
 * classes ServiceClient and Options.
 */
public class SOAPRequestForward implements RequestForward {

	private String m_Destination;
	/**
	 * Set as the SOAP action of each outgoing message; it may be null, and then null is passed to
	 * options.setAction.
	 */
	private String m_MethodName;
	private static Logger sLogger = Logger.getLogger(SOAPRequestForward.class);
		
	public SOAPRequestForward(URL destination, String method) {
		
		m_Destination = destination.toString();
		m_MethodName = method;
	}

	/**
	 * The request payload must be a SOAPMessagePayloadXML, because the cast below throws for any
	 * other payload type.
	 */
	public Transferable forward(Transferable request) throws ServiceException {

		MessageContext inMsgCtx = null;
		ServiceClient serviceClient = null;

		// set up the Axis2 stuff
		 try {
			serviceClient = new ServiceClient();
		} catch (AxisFault e) {
			throw new ServiceException("Axis2 Error", "SERVICE_ERROR", e);
		}			
		
		SOAPMessagePayloadXML payload =	(SOAPMessagePayloadXML) request.getPayload();
		OMNode element = null;
		SOAPFactory soapFac = OMAbstractFactory.getSOAP12Factory();
		SOAPEnvelope requestEnvelope = soapFac.getDefaultEnvelope();		
		OperationClient operationClient = null;
		
		try {
			// From Stream in, then XMLBase in, then OM in ...
			element = XMLUtils.toOM(payload.getAsStream());			
			// ANON_OUT_IN_OP sends one message and waits for one reply, which is read further down
			// from the "In" message context.
			operationClient = serviceClient.createClient(ServiceClient.ANON_OUT_IN_OP);
		} catch (AxisFault e1) {
			throw new ServiceException("Axis2 Error", "SERVICE_ERROR", e1);
		} catch (XMLStreamException e) {
			throw new ServiceException("Axis2 Error", "SERVICE_ERROR", e);
		}
		
		MessageContext outMsgCtx = new MessageContext();
		Options options = outMsgCtx.getOptions();
		// m_Destination is read on each call, so a setServiceEndpoint call affects every later
		// forward.
		options.setTo(new EndpointReference(m_Destination));
		options.setAction(m_MethodName);

		// add the OM that came in
		requestEnvelope.getBody().addChild(element);
		
		// Set up all of the soap message stuff
		try {
			
			outMsgCtx.setEnvelope(requestEnvelope);
			operationClient.addMessageContext(outMsgCtx);

			// Execute the method call
			operationClient.execute(true);			
			// Read the response
			inMsgCtx = operationClient.getMessageContext("In");
			
		} catch (AxisFault e) {
			throw new ServiceException("Axis2 Error", "SERVICE_ERROR", e);
		}

		// Only the first child element of the response body is returned, without envelope or
		// headers, and its text is encoded as UTF-8 to match the declared encoding.
		SOAPEnvelope responseEnvelope = inMsgCtx.getEnvelope();
		try {
			return TransferableFactory.getInstance().createStreamTransferable("text/xml",
					new ByteArrayInputStream(responseEnvelope.getBody().getFirstElement().toString().getBytes("UTF-8")), "UTF-8");
		} catch (IOException e) {
			throw new ServiceException("Axis2 Error", "SERVICE_ERROR", e);
		}
	}

	public String getServiceEndpoint() {
				
		return m_Destination;
	}
	
	public void setServiceEndpoint(String endpoint) {
		m_Destination = endpoint;		
	}
	
	
}
