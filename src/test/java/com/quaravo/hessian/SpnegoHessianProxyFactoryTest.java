/*
 * Checks that the Hessian proxy factory authenticates with Negotiate against the protected Hessian
 * servlet.
 */
package com.quaravo.hessian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import appserver.Greeting;

import com.quaravo.StandIn;

import java.net.URL;

import org.junit.Test;

public class SpnegoHessianProxyFactoryTest {

	@Test
	public void proxyCallsNegotiateProtectedService() throws Exception {
		Greeting greeting = (Greeting) new SpnegoHessianProxyFactory().create(Greeting.class,
				StandIn.url() + "hessian");
		assertEquals("Hello Ana", greeting.greet("Ana"));
	}

	@Test
	public void secureUrlAsksForTheHttpService() throws Exception {
		// Called only for the Kerberos setup it performs.
		StandIn.url();
		SpnegoHessianProxyFactory factory = new SpnegoHessianProxyFactory();
		factory.openConnection(new URL("https://localhost/hessian"));
		// This passes only if the https URL maps to the HTTP service class, since HTTP/localhost
		// is the only service principal the KDC has.
		assertTrue(factory.getAuthentication().startsWith("Negotiate "));
	}
}
