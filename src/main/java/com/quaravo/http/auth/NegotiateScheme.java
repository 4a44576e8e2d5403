/*
 * Adapts a native Negotiate (SPNEGO) client to Apache HttpClient's scheme model. The base class
 * hands the text after the scheme name to parseChallenge, which keeps the decoded server token.
 * authenticate derives a service name from the request, asks a fresh NegotiateClient for a token
 * and sends it as an Authorization header only while no server token is stored; otherwise it
 * throws AuthenticationException. The scheme reports itself as connection based.
 */
package com.quaravo.http.auth;

import com.quaravo.arquitectura.spnego.win32.NegotiateClient;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.MalformedChallengeException;
import org.apache.http.impl.auth.AuthSchemeBase;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.CharArrayBuffer;

/**
 * Implementa el protocolo negotiate (SPNEGO).
 */
public class NegotiateScheme extends AuthSchemeBase {

	/** Authentication process state */
	private boolean complete = false;

	/** Name of the base challenge */
	public static final String SCHEME_NAME = "Negotiate";

	/** Negotiate challenge token sent by the server. */
	private byte[] token;

	@Override
	public String getSchemeName() {
		return SCHEME_NAME;
	}

	@Override
	public String getParameter(String name) {
		return null;
	}

	@Override
	public String getRealm() {
		return null;
	}

	@Override
	public boolean isConnectionBased() {
		return true;
	}

	@Override
	public boolean isComplete() {
		return this.complete;
	}

	@Override
	protected void parseChallenge(final CharArrayBuffer buffer, final int pos,
			final int len) throws MalformedChallengeException {
		// A bare "Negotiate" challenge clears the token, so the next authenticate call sends an
		// initial client token.
		final String challenge = buffer.substringTrimmed(pos,len);
		if (challenge.length() == 0) {
			this.token = null;
		} else {
			this.token = Base64.decodeBase64(challenge.getBytes());
		}

	}
	
	/**
	 * The name is the protocol, a slash and the first Host header's value before any colon: Host
	 * "example.org:8080" over HTTP gives "HTTP/example.org". With no Host header it is the empty
	 * string.
	 */
	private static String buildServiceName(HttpRequest method) {
		StringBuilder buffer = new StringBuilder();
		
		String protocol = method.getRequestLine().getProtocolVersion()
				.getProtocol();
		
		Header[] hostHeaders = method.getHeaders("Host");
		
		if ((hostHeaders != null) && hostHeaders.length > 0) {
			String hostPort = hostHeaders[0].getValue();
			String[] parts = hostPort.split(":");
			
			buffer.append(protocol).append('/').append(parts[0]);
		}
		return buffer.toString();
	}
	
	public Header authenticate(final Credentials credentials,
			final HttpRequest request) throws AuthenticationException {
		// Reset first so a failed attempt is never reported as complete.
		this.complete = false;
		BasicHeader response = null;

		String serviceName = buildServiceName(request);
		
		NegotiateClient client = new NegotiateClient();
		
		try {
			client.obtainToken(serviceName);
			if (token == null) {
				// No server token yet: send the initial client token
				response = new BasicHeader("Authorization", SCHEME_NAME + " "
						+ client.getTokenBase64());
				this.complete = true;
			} else {
				this.complete = false;
				throw new AuthenticationException(String.format("Implement server negotiation for token '%s'", token));
			}
		} finally {
			// Runs in finally so the native token is released even when obtainToken or the header
			// building throws.
			client.releaseToken();
		}

		
		return response;
	}

}
