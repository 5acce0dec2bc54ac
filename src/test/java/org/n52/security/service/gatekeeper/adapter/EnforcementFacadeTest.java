package org.n52.security.service.gatekeeper.adapter;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import org.apache.axiom.om.OMXMLBuilderFactory;
import org.junit.Test;
import org.n52.security.service.base.ServiceException;

public class EnforcementFacadeTest {

	@Test
	public void unknownBindingIsInvalidFormat() throws Exception {
		String xml = "<s:Envelope xmlns:s='http://www.w3.org/2003/05/soap-envelope'><s:Header>"
			+ "<OriginalBinding xmlns='http://gatekeeper.service.security.n52.org'>FTP</OriginalBinding>"
			+ "</s:Header><s:Body><GetMap/></s:Body></s:Envelope>";
		try {
			new EnforcementFacade("http://localhost/wms", null, null).getSecureServiceRequest(
					OMXMLBuilderFactory.createSOAPModelBuilder(new StringReader(xml)).getSOAPEnvelope());
			fail();
		} catch (ServiceException e) {
			String report = new String(e.getAsTransferable().getPayload().getAsStream().readAllBytes(), "UTF-8");
			assertTrue(report, report.contains("code=\"InvalidFormat\""));
		}
	}
}
