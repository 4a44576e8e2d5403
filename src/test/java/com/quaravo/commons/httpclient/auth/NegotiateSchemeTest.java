/*
 * Tests the Commons HttpClient 3 Negotiate scheme, first through a full request to the protected
 * page and then by driving the scheme's challenges directly.
 */
package com.quaravo.commons.httpclient.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quaravo.StandIn;

import java.util.Collections;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.junit.Test;

public class NegotiateSchemeTest {

	@Test
	public void getsProtectedPageAsTheLoggedOnUser() throws Exception {
		AuthPolicy.registerAuthScheme(NegotiateScheme.SCHEME_NAME, NegotiateScheme.class);
		HttpClient client = new HttpClient();
		client.getParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY,
				Collections.singletonList(NegotiateScheme.SCHEME_NAME));
		client.getState().setCredentials(AuthScope.ANY, new NegotiateCredentials());
		GetMethod get = new GetMethod(StandIn.url());
		assertEquals(200, client.executeMethod(get));
		// The page prints the authenticated remote user, so "Hello user" shows the server accepted
		// the principal named user.
		assertEquals("Hello user", get.getResponseBodyAsString());
	}

	@Test
	public void answersOnlyTheInitialChallenge() throws Exception {
		GetMethod get = new GetMethod(StandIn.url());
		NegotiateScheme scheme = new NegotiateScheme();
		// A bare "Negotiate" challenge carries no server token, so authenticate answers with the
		// first client token.
		scheme.processChallenge("Negotiate");
		assertTrue(scheme.authenticate(new NegotiateCredentials(), get)
				.matches("Negotiate [A-Za-z0-9+/]+=*"));
		assertTrue(scheme.isComplete());
		// Once complete, the scheme still answers, here for an https URL.
		assertTrue(scheme.authenticate(new NegotiateCredentials(),
				new GetMethod("https://localhost/")).startsWith("Negotiate "));

		// A challenge that carries a token ("YWJj") is a later step of the exchange; authenticate
		// must reject it and leave the scheme incomplete.
		scheme.processChallenge("Negotiate YWJj");
		try {
			scheme.authenticate(new NegotiateCredentials(), get);
			fail("server negotiation is not implemented");
		} catch (AuthenticationException e) {
			assertFalse(scheme.isComplete());
		}

		try {
			// This overload gets no host, so no service name can be built and it must throw.
			scheme.authenticate(new NegotiateCredentials(), "GET", "/");
			fail("method and URI are not enough for Negotiate");
		} catch (AuthenticationException e) {
		}
	}
}
