/*
 * Checks that NegotiateClient gets a token for the HTTP/localhost principal from the KDC that
 * StandIn.url starts, and that a GSS failure for an unknown host is wrapped.
 */
package com.quaravo.arquitectura.spnego.win32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quaravo.StandIn;

import org.ietf.jgss.GSSException;
import org.junit.Before;
import org.junit.Test;

public class NegotiateClientTest {

	@Before
	public void startStandIn() throws Exception {
		// Called before each test only for its side effects, because the KDC and the Kerberos
		// login settings must exist before GSS-API runs.
		StandIn.url();
	}

	@Test
	public void obtainsSpnegoTokenForLowerCaseServiceClass() {
		NegotiateClient client = new NegotiateClient();
		client.obtainToken("http/localhost");
		assertTrue(client.hasToken());
		// GSS-API initial context token (RFC 2743, 3.1)
		assertEquals(0x60, client.getToken()[0]);
		client.releaseToken();
		assertFalse(client.hasToken());
	}

	@Test
	public void failsForServiceUnknownToTheKdc() {
		try {
			new NegotiateClient().obtainToken("http/127.0.0.1");
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e.getCause() instanceof GSSException);
		}
	}
}
