/*
 * Supplies SPNEGO Authorization header values to CXF HTTP conduits. Every request, preemptive or
 * in reply to a challenge, gets a fresh NegotiateClient token for the target host's service name,
 * and the token is released once its Base64 form is taken.
 */
package com.quaravo.cxf;

import com.quaravo.arquitectura.spnego.win32.NegotiateClient;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.cxf.configuration.security.AuthorizationPolicy;
import org.apache.cxf.message.Message;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transport.http.auth.HttpAuthSupplier;

public class SpnegoAuthSupplier implements HttpAuthSupplier {
	private static final String HTTP_LITERAL = "HTTP";
	private static final String HTTPS_LITERAL = "HTTPS";

	private static final Log LOG = LogFactory.getLog(SpnegoAuthSupplier.class);

	public static final String SCHEME_NAME = "Negotiate";

	private String buildServiceName(URL url) {
		StringBuilder buffer = new StringBuilder();
		String protocolo = url.getProtocol();
		if(protocolo != null && protocolo.equalsIgnoreCase(HTTPS_LITERAL)) {
			protocolo = HTTP_LITERAL;
		}
		buffer.append(protocolo).append('/')
				.append(url.getHost());
		return buffer.toString();
	}

	public String getPreemptiveAuthorization(HTTPConduit conduit, URL currentURL,
			Message message) {
		NegotiateClient client = new NegotiateClient();
		try {
			if (!client.hasToken()) {
				String serviceName = buildServiceName(currentURL);
				client.obtainToken(serviceName);
			}
			return SCHEME_NAME + ' ' + client.getTokenBase64();
		} finally {
			client.releaseToken();
		}
	}

	public String getAuthorizationForRealm(HTTPConduit conduit, URL currentURL,
			Message message, String realm, String fullHeader) {
		return getPreemptiveAuthorization(conduit, currentURL, message);
	}

	public boolean requiresRequestCaching() {
		return false;
	}

	public String getAuthorization(AuthorizationPolicy authPolicy, URI url,
			Message message, String fullHeader) {
		URL urlAuth = null;
		try {
			urlAuth = url.toURL();
		} catch (MalformedURLException e) {
			LOG.error("Uri malformada: "+url);
		}
		// The conduit argument is not used by getPreemptiveAuthorization, so null is passed.
		return getPreemptiveAuthorization(null, urlAuth, message);
	}

}
