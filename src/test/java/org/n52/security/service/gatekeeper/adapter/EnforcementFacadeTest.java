/*
 * Runs the facade end to end against one ProtectedServiceStub shared by all tests: a request file
 * has its binding swapped, is turned into a secured request and forwarded, and the echoed answer
 * is checked; a closed port and an unknown binding must fail with ServiceException.
 */
package org.n52.security.service.gatekeeper.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.axiom.om.OMXMLBuilderFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.n52.security.enforcement.artifact.Transferable;
import org.n52.security.enforcement.chain.SecuredServiceRequest;
import org.n52.security.service.base.ServiceException;

import ows.ProtectedServiceStub;

public class EnforcementFacadeTest {

	private static ProtectedServiceStub s_service;

	@BeforeClass
	public static void start() throws Exception {
		s_service = new ProtectedServiceStub();
	}

	@AfterClass
	public static void stop() {
		s_service.stop();
	}

	/** Sends the example's envelope with the given binding through the facade to the url. */
	private static String forward(String binding, String url) throws Exception {
		// The path is relative to the working directory; every GET/KVP in the file is replaced.
		String xml = Files.readString(Paths.get("example/request.xml")).replace("GET/KVP", binding);
		// Null authentication service and null enforcement chain.
		SecuredServiceRequest req = new EnforcementFacade(url, null, null).getSecureServiceRequest(
				OMXMLBuilderFactory.createSOAPModelBuilder(new StringReader(xml)).getSOAPEnvelope());
		return text(req.getRequestForward().forward(req));
	}

	private static String text(Transferable t) throws Exception {
		return new String(t.getPayload().getAsStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void getKvpSendsParametersAsQueryString() throws Exception {
		// The server echoes a GET's raw query, so this is exactly what was sent, in order and
		// encoded.
		assertEquals("SERVICE=WMS&REQUEST=GetMap&LAYERS=roads&BBOX=7%2C51%2C8%2C52", forward("GET/KVP", s_service.getUrl()));
	}

	@Test
	public void postXmlSendsBodyElement() throws Exception {
		String answer = forward("POST/XML", s_service.getUrl());
		assertTrue(answer, answer.contains("<GetMap>") && answer.contains("<Parameter name=\"LAYERS\">roads</Parameter>"));
	}

	@Test
	public void soapAnswerIsResponseBodyElement() throws Exception {
		String answer = forward("SOAP", s_service.getUrl());
		// Must start at the GetMap element, with no envelope or XML declaration before it.
		assertTrue(answer, answer.startsWith("<GetMap") && answer.contains("<Parameter name=\"LAYERS\">roads</Parameter>"));
	}

	@Test(expected = ServiceException.class)
	public void forwardToClosedPortFails() throws Exception {
		// Port 0 yields a free port; once it is closed nothing usually listens there, so the
		// connection is refused.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		forward("GET/KVP", "http://127.0.0.1:" + socket.getLocalPort() + "/wms");
	}

	@Test
	public void unknownBindingIsInvalidFormat() throws Exception {
		try {
			forward("FTP", s_service.getUrl());
			// fail throws AssertionError, which the ServiceException catch does not take.
			fail();
		} catch (ServiceException e) {
			String report = text(e.getAsTransferable());
			assertTrue(report, report.contains("code=\"InvalidFormat\""));
		}
	}
}
