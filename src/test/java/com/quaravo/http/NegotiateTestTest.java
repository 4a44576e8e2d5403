/*
 * Tests the HttpClient 4 Negotiate support through the NegotiateTest program, and checks that its
 * scheme rejects a server token.
 */
package com.quaravo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quaravo.StandIn;
import com.quaravo.http.auth.NegotiateCredentials;
import com.quaravo.http.auth.NegotiateScheme;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHeader;
import org.junit.Test;

public class NegotiateTestTest {

	@Test
	public void printsThePageOfTheLoggedOnUser() throws Exception {
		String url = StandIn.url();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Captures standard output; the finally block restores it even when main throws, so later
		// output still reaches the console.
		System.setOut(new PrintStream(out, true));
		try {
			NegotiateTest.main(new String[] { url });
		} finally {
			System.setOut(console);
		}
		// trim removes surrounding whitespace, such as a trailing line break.
		assertEquals("Hello user", out.toString().trim());
	}

	@Test
	public void serverTokenIsReadWhole() throws Exception {
		HttpGet get = new HttpGet(StandIn.url());
		// The Host header names localhost, the host of the HTTP/localhost principal.
		get.addHeader("Host", "localhost");
		NegotiateScheme scheme = new NegotiateScheme();
		// A challenge carrying a token means the server continues the exchange, which authenticate
		// must reject with AuthenticationException.
		scheme.processChallenge(new BasicHeader("WWW-Authenticate", "Negotiate YWJj"));
		try {
			scheme.authenticate(new NegotiateCredentials(), get);
			fail("server negotiation is not implemented");
		} catch (AuthenticationException e) {
		}
	}
}
