/*
 * Parses the SOAP envelope in the file named by the first argument, has EnforcementFacade build a
 * secured request for the local ProtectedServiceStub server, forwards it and prints the answer, or
 * prints the XML exception report on ServiceException.
 */
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.axiom.om.OMXMLBuilderFactory;
import org.n52.security.enforcement.artifact.Transferable;
import org.n52.security.enforcement.chain.SecuredServiceRequest;
import org.n52.security.service.base.ServiceException;
import org.n52.security.service.gatekeeper.adapter.EnforcementFacade;

import ows.ProtectedServiceStub;

/** Sends the SOAP envelope in the file named as argument through the facade to the stand-in service. */
public class GatekeeperExample {

	public static void main(String[] args) throws Exception {
		// Created before the try so that the finally block can stop it on any outcome.
		ProtectedServiceStub service = new ProtectedServiceStub();
		try (InputStream in = new FileInputStream(args[0])) {
			Object envelope = OMXMLBuilderFactory.createSOAPModelBuilder(in, "UTF-8").getSOAPEnvelope();
			SecuredServiceRequest req = new EnforcementFacade(service.getUrl(), null, null).getSecureServiceRequest(envelope);
			print(req.getRequestForward().forward(req));
		} catch (ServiceException e) {
			print(e.getAsTransferable());
		} finally {
			service.stop();
		}
	}

	private static void print(Transferable answer) throws Exception {
		// Decodes as UTF-8 whatever encoding the answer declares.
		System.out.println(new String(answer.getPayload().getAsStream().readAllBytes(), "UTF-8"));
	}
}
