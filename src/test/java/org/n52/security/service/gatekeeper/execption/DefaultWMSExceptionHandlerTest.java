/*
 * Checks the answer DefaultWMSExceptionHandler gives for a failed request, chosen by the request's
 * WMS parameters: a white image, or an image with the message in red, for the two exception
 * formats; an XML report with code InvalidParameterValue or ServiceError when the image cannot be
 * made; AuthorizationFailed without an exceptions parameter; and Internal Server Error for an XML
 * payload.
 */
package org.n52.security.service.gatekeeper.execption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.n52.security.enforcement.artifact.Payload;
import org.n52.security.enforcement.artifact.SOAPMessagePayloadKVP;
import org.n52.security.enforcement.artifact.SOAPMessagePayloadXML;
import org.n52.security.enforcement.chain.impl.SecuredServiceHttpRequest;
import org.w3c.dom.Element;

public class DefaultWMSExceptionHandlerTest {

	private static InputStream handle(Payload payload) {
		// The message holds < and &, which the XML report must escape to stay parseable.
		return new DefaultWMSExceptionHandler().handleException(new Exception("a < b & c"),
				new SecuredServiceHttpRequest(payload, null)).getPayload().getAsStream();
	}

	private static InputStream handle(String exceptions) {
		return handle(exceptions, "120", "image/png");
	}

	private static InputStream handle(String exceptions, String width, String format) {
		SOAPMessagePayloadKVP kvp = new SOAPMessagePayloadKVP();
		// Names are given in mixed case, so the handler must match them regardless of case.
		kvp.addParameter("Width", width);
		kvp.addParameter("HEIGHT", "40");
		kvp.addParameter("format", format);
		if (exceptions != null) {
			kvp.addParameter("exceptions", exceptions);
		}
		return handle(kvp);
	}

	private static Element report(InputStream in) throws Exception {
		return (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
			.getElementsByTagName("ServiceException").item(0);
	}

	@Test
	public void blankGivesWhiteImageOfRequestedSize() throws Exception {
		BufferedImage img = ImageIO.read(handle("application/vnd.ogc.se_blank"));
		assertEquals(120, img.getWidth());
		assertEquals(40, img.getHeight());
		// 0xFFFFFFFF is opaque white in ARGB; pixel 119,39 is the last one of a 120 by 40 image.
		assertEquals(0xFFFFFFFF, img.getRGB(0, 0));
		assertEquals(0xFFFFFFFF, img.getRGB(119, 39));
	}

	@Test
	public void inImageDrawsMessageInRed() throws Exception {
		BufferedImage img = ImageIO.read(handle("application/vnd.ogc.se_inimage"));
		int red = 0;
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				// 0xFFFF0000 is opaque red; more than ten such pixels means text was drawn.
				red += img.getRGB(x, y) == 0xFFFF0000 ? 1 : 0;
			}
		}
		assertTrue(red > 10);
	}

	@Test
	public void imageThatCannotBeMadeGivesReport() throws Exception {
		// 100000000 by 40 is 4,000,000,000 pixels, beyond Integer.MAX_VALUE.
		assertEquals("InvalidParameterValue", report(handle("BLANK", "100000000", "image/png")).getAttribute("code"));
		assertEquals("ServiceError", report(handle("INIMAGE", "120", "image/jpeg")).getAttribute("code"));
	}

	@Test
	public void withoutExceptionsParameterReportsXml() throws Exception {
		// The cast picks the String overload; a bare null would match both overloads and not
		// compile.
		Element e = report(handle((String) null));
		assertEquals("AuthorizationFailed", e.getAttribute("code"));
		assertEquals("a < b & c", e.getTextContent());
	}

	@Test
	public void xmlRequestGivesInternalServerError() throws Exception {
		Payload xml = new SOAPMessagePayloadXML(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
		assertEquals("Internal Server Error", report(handle(xml)).getAttribute("code"));
	}
}
