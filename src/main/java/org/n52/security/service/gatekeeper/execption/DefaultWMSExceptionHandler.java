/*
 * Turns an exception raised while enforcing a WMS key-value request into the response the client
 * asked for through its EXCEPTIONS parameter. A value containing BLANK yields a white image, and
 * INIMAGE yields an image with the exception message drawn in red. Anything else, including a
 * missing parameter, yields an AuthorizationFailed service exception. Both image paths read WIDTH,
 * HEIGHT and FORMAT from the same request, bound the size by MAX_SIZE and encode the image through
 * ImageIO. A payload that is not key-value gets a generic internal server error.
 */
package org.n52.security.service.gatekeeper.execption;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.n52.security.enforcement.artifact.Payload;
import org.n52.security.enforcement.artifact.SOAPMessagePayloadKVP;
import org.n52.security.enforcement.artifact.Transferable;
import org.n52.security.enforcement.artifact.TransferableFactory;
import org.n52.security.enforcement.exception.ExceptionHandler;
import org.n52.security.service.base.ServiceException;

/**
 * Exception handler specialised for WMS requests given as key-value pairs.
 * 
 * Supported WMS-Exception:
 *  	INIMAGE
 * 		BLANK
 * 		XML
 */

public class DefaultWMSExceptionHandler implements ExceptionHandler {

	private static Logger sLogger = Logger
	.getLogger(DefaultWMSExceptionHandler.class);

	/** the largest WIDTH and HEIGHT of an exception image */
	private static final int MAX_SIZE = 4096;
	
	/**
	 * Failures handled here, such as a bad size, a format with no image writer or a stream error,
	 * are returned as a ServiceException rendered as a Transferable rather than thrown.
	 */
	public Transferable handleException(Exception e, Transferable req) {

		Payload lReqPayload = req.getPayload();
		SOAPMessagePayloadKVP lQueryString = null;

		if (lReqPayload instanceof SOAPMessagePayloadKVP) {
			lQueryString = (SOAPMessagePayloadKVP) lReqPayload;
		} else {
			return new ServiceException("Internal Server Error", "Internal Server Error").getAsTransferable();
		}	
				
		String exceptionType = lQueryString.getParameterValue("EXCEPTIONS");
		// Uppercasing makes the matching below case-insensitive; for example
		// "application/vnd.ogc.se_blank" becomes "APPLICATION/VND.OGC.SE_BLANK" and selects the
		// blank image. BLANK is tested first, so it wins if both words occur.
		exceptionType = exceptionType==null ? "XML":exceptionType.toUpperCase();
						
			if(exceptionType.indexOf("BLANK") != -1) {
					
				int width, height;
				try {
					width = Integer.parseInt(lQueryString.getParameterValue("WIDTH"));
					height = Integer.parseInt(lQueryString.getParameterValue("HEIGHT"));
				} catch (NumberFormatException e1) {
					// Integer.parseInt also throws NumberFormatException for a missing (null)
					// parameter, so absent or non-numeric sizes become 0 and fail the range check
					// below.
					width = height = 0;
				}
				// The upper bound limits the memory taken by the ARGB image; for example
				// WIDTH=5000 is refused before any image is allocated.
				if (width < 1 || height < 1 || width > MAX_SIZE || height > MAX_SIZE) {
					return new ServiceException("WIDTH and HEIGHT must lie from 1 to " + MAX_SIZE, "InvalidParameterValue").getAsTransferable();
				}
				String format = lQueryString.getParameterValue("FORMAT");
				BufferedImage img = new BufferedImage(width,height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = img.createGraphics();
				
				g.setColor(Color.WHITE);
				g.fillRect(0,0,width,height);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					if(format == null || format.equals("")) {						
							ImageIO.write(img,"png",baos);
							format = "image/png";
					} else {
						// Only the part after the slash names the ImageIO writer, so "image/jpeg"
						// gives "jpeg", while the full FORMAT string remains the content type of
						// the response.
						StringTokenizer formatTokenizer = new StringTokenizer(format,"/");
						formatTokenizer.nextToken();
						// ImageIO.write returns false when it finds no writer for the name; that
						// case is raised as an IOException and becomes a ServiceError response.
						if (!ImageIO.write(img,formatTokenizer.nextToken(),baos)) {
							throw new IOException("No image writer for " + format);
						}
					}				
				} catch (IOException e1) {							
					return new ServiceException(e1.getMessage(), "ServiceError").getAsTransferable();
				}
				
				try {																								
					// The content type is the requested FORMAT, or image/png when none was given;
					// no character encoding is passed for the binary image data.
					return TransferableFactory.getInstance().createStreamTransferable(
							format, new ByteArrayInputStream(baos.toByteArray()),	null);
				} catch (IOException e1) {			
					return new ServiceException(e1.getMessage(), "ServiceError").getAsTransferable();
				}
			} else if (exceptionType.indexOf("INIMAGE") != -1 || exceptionType.indexOf("inimage") != -1) {
				
				int width, height;
				try {
					width = Integer.parseInt(lQueryString.getParameterValue("WIDTH"));
					height = Integer.parseInt(lQueryString.getParameterValue("HEIGHT"));
				} catch (NumberFormatException e1) {
					width = height = 0;
				}
				if (width < 1 || height < 1 || width > MAX_SIZE || height > MAX_SIZE) {
					return new ServiceException("WIDTH and HEIGHT must lie from 1 to " + MAX_SIZE, "InvalidParameterValue").getAsTransferable();
				}
				String format = lQueryString.getParameterValue("FORMAT");
				BufferedImage img = new BufferedImage(width,height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = img.createGraphics();
				
				g.setColor(Color.RED);
				// String.valueOf prints "null" when the exception has no message; the text begins
				// 20 pixels in from the left and top edges, so a very small image may clip it.
				g.drawString(String.valueOf(e.getMessage()),20,20);
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					if(format == null || format.equals("")) {						
							ImageIO.write(img,"png",baos);
							format = "image/png";
					} else {
						StringTokenizer formatTokenizer = new StringTokenizer(format,"/");
						formatTokenizer.nextToken();
						if (!ImageIO.write(img,formatTokenizer.nextToken(),baos)) {
							throw new IOException("No image writer for " + format);
						}
					}				
				} catch (IOException e1) {							
					return new ServiceException(e1.getMessage(), "ServiceError").getAsTransferable();
				}
				
				try {																								
					return TransferableFactory.getInstance().createStreamTransferable(
							format, new ByteArrayInputStream(baos.toByteArray()),	null);
				} catch (IOException e1) {			
					return new ServiceException(e1.getMessage(), "ServiceError").getAsTransferable();
				}						
			} else {
				// Any other exception type reports the original message as an authorization
				// failure in the service exception format.
				return new ServiceException(e.getMessage(), "AuthorizationFailed").getAsTransferable();
			}
		
	}
}
