/*
 * Implements the commons-httpclient AuthScheme for SPNEGO Negotiate headers. processChallenge
 * stores any server token from a Negotiate challenge. The HttpMethod form of authenticate then
 * initializes the NegotiateCredentials for "HTTP/<host>" when needed. When no server token is
 * held, it returns the client token as the header value and disposes the credentials. The scheme
 * is connection based, and the String form of authenticate always throws.
 */
package com.quaravo.commons.httpclient.auth;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.MalformedChallengeException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NegotiateScheme implements AuthScheme {
    private static final Log  LOG         = LogFactory.getLog(NegotiateScheme.class);

    public static final String SCHEME_NAME   = "Negotiate";

    /**
     * Set true only after a header value has been produced, and false at each other authenticate
     * step.
     */
    private boolean complete = false;

    private byte[] token = null;

    public void processChallenge(final String challenge) throws MalformedChallengeException {
        // The prefix test is case-sensitive, and challenges for other schemes leave the stored
        // token unchanged.
        if (challenge.startsWith(SCHEME_NAME)) {
            // A bare "Negotiate" (length 9 after trimming) clears the token; anything longer is
            // taken to carry one.
            if (challenge.trim().length() > SCHEME_NAME.length()) {
                // Skips the scheme name plus one separator character, so for "Negotiate <data>"
                // only <data> is Base64-decoded.
                this.token = Base64.decodeBase64(challenge.substring(SCHEME_NAME.length() + 1).getBytes());
                if(LOG.isDebugEnabled()) {
                    LOG.debug(String.format("Received token \"%s\"", challenge.substring(SCHEME_NAME.length() + 1)));
                }
            } else {
                this.token = null;
            }
        }
    }

    public String getSchemeName() {
        return SCHEME_NAME;
    }

    public String getParameter(String name) {
        return null;
    }

    public String getRealm() {
        return null;
    }

    public String getID() {
        return null;
    }

    public boolean isConnectionBased() {
        return true;
    }

    public boolean isComplete() {
        return complete;
    }

    public String authenticate(Credentials credentials, String method, String uri) throws AuthenticationException {
        throw new AuthenticationException("method not supported by Negotiate scheme");
    }

    private String buildServiceName(final HttpMethod method) throws AuthenticationException {
        StringBuilder buffer = new StringBuilder();
        try {
            URI uri = method.getURI();
            buffer.append("HTTP").append('/').append(uri.getHost());
        } catch (URIException e) {
            throw new AuthenticationException("Error building service name", e);
        }
        return buffer.toString();
    }

    public String authenticate(final Credentials credentials, final HttpMethod method)
            throws AuthenticationException {
        // Any credentials type other than NegotiateCredentials fails here with a
        // ClassCastException.
        final NegotiateCredentials negotiateCredentials = (NegotiateCredentials) credentials;
        if (!negotiateCredentials.isInitialized()) {
            complete = false;
            String serviceName = buildServiceName(method);
            if(LOG.isDebugEnabled()) {
            	LOG.debug(String.format("Building SPNEGO ticket for service \"%s\"", serviceName));
            }
            negotiateCredentials.initialize(serviceName);
        }
        if (this.token != null) {
            complete = false;
            throw new AuthenticationException("Implement server negotiation");
        } else {
            complete = true;
            // The value must be built before dispose, since getTokenBase64 reads from the client
            // that dispose releases.
            String result = SCHEME_NAME + ' ' + negotiateCredentials.getTokenBase64();
            negotiateCredentials.dispose();
            return result;
        }
    }
}
