/*
 * Obtains the first SPNEGO token for a host-based service through the JDK's GSS-API, and keeps the
 * GSS context and the token in fields between calls. obtainToken must run before getToken,
 * getTokenBase64 or hasToken have a token to report. releaseToken drops the token and disposes the
 * context, after which obtainToken can be called again.
 */
package com.quaravo.arquitectura.spnego.win32;

import org.apache.commons.codec.binary.Base64;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Obtains the SPNEGO token of the logged-on user for a service through GSS-API.
 */
public class NegotiateClient {

	/** Object identifier of the SPNEGO mechanism */
	private static final String SPNEGO_OID = "1.3.6.1.5.5.2";

	/**
	 * Context from the last obtainToken, kept so releaseToken can dispose it.
	 */
	private GSSContext context;

	private byte[] token;

	/**
	 * Obtains the first token for a service named "protocol/host".
	 */
	public void obtainToken(String serviceName) {
		// Splits at the first slash only, so "http/localhost" gives "http" and "localhost"; a name
		// with no slash leaves a single part, and parts[1] then throws
		// ArrayIndexOutOfBoundsException instead of the IllegalStateException below.
		String[] parts = serviceName.split("/", 2);
		try {
			GSSManager manager = GSSManager.getInstance();
			// The service class is upper-cased, so "http/localhost" becomes the host-based name
			// "HTTP@localhost".
			GSSName service = manager.createName(parts[0].toUpperCase() + '@'
					+ parts[1], GSSName.NT_HOSTBASED_SERVICE);
			context = manager.createContext(service, new Oid(SPNEGO_OID), null,
					GSSContext.DEFAULT_LIFETIME);
			// The empty input marks the first step of the exchange; no reply from the server is
			// ever passed back in.
			token = context.initSecContext(new byte[0], 0, 0);
		} catch (GSSException e) {
			throw new IllegalStateException(String.format(
					"Cannot obtain SPNEGO token for service '%s'", serviceName), e);
		}
	}

	public byte[] getToken() {
		return token;
	}

	public String getTokenBase64() {
		return Base64.encodeBase64String(token);
	}

	public boolean hasToken() {
		return token != null;
	}

	public void releaseToken() {
		token = null;
		if (context != null) {
			try {
				context.dispose();
			} catch (GSSException e) {
				throw new IllegalStateException(e);
			} finally {
				// Runs even when dispose throws, so a second releaseToken does not dispose the
				// context again.
				context = null;
			}
		}
	}

	/**
	 * Name of the operating-system account running this JVM; it is not read from the GSS context.
	 */
	public static String getUserName() {
		return System.getProperty("user.name");
	}
}
