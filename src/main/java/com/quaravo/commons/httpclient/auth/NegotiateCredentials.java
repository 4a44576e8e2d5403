/*
 * Wraps a NegotiateClient and its token: initialize creates the client and fetches a token for a
 * service name, and dispose releases that token and drops the client, so isInitialized reads false
 * until the next initialize.
 */
package com.quaravo.commons.httpclient.auth;

import com.quaravo.arquitectura.spnego.win32.NegotiateClient;

import org.apache.commons.httpclient.Credentials;

public class NegotiateCredentials implements Credentials {
    private NegotiateClient client;

    private byte[] token;

    public boolean isInitialized() {
        return client != null;
    }

    public void initialize(final String serviceName) {
        this.client = new NegotiateClient();
        this.client.obtainToken(serviceName);
        this.token = client.getToken();
    }

    public byte[] getToken() {
        return token;
    }

    public String getTokenBase64() {
        return client.getTokenBase64();
    }

    public void dispose() {
        if (this.client != null) {
            this.client.releaseToken();
            this.client = null;
        }
    }
}
