/*
 * Keeps request parameters in the order added and writes them as a URL-encoded query string;
 * lookup by name ignores case.
 */
package org.n52.security.enforcement.artifact;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Key-value payload of a request given as GET/KVP; names are compared case-insensitively. */
public class SOAPMessagePayloadKVP implements Payload {

	/**
	 * Keys keep their case, so Width and WIDTH become two separate entries.
	 */
	private Map<String, String> m_parameters = new LinkedHashMap<>();

	public void addParameter(String name, String value) {
		m_parameters.put(name, value);
	}

	/**
	 * Linear scan; the first name that matches regardless of case wins, and null is returned if
	 * none does.
	 */
	public String getParameterValue(String name) {
		for (Map.Entry<String, String> param : m_parameters.entrySet()) {
			if (param.getKey().equalsIgnoreCase(name)) {
				return param.getValue();
			}
		}
		return null;
	}

	/** @return the URL-encoded query string */
	public InputStream getAsStream() {
		StringBuffer query = new StringBuffer();
		for (Map.Entry<String, String> param : m_parameters.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			// Both sides are encoded, so BBOX=7,51,8,52 becomes BBOX=7%2C51%2C8%2C52.
			query.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
				.append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
		}
		return new ByteArrayInputStream(query.toString().getBytes(StandardCharsets.UTF_8));
	}
}
