package com.quaravo.hessian;

import static org.junit.Assert.assertEquals;

import appserver.Greeting;

import com.quaravo.StandIn;

import org.junit.Test;

public class SpnegoHessianProxyFactoryTest {

	@Test
	public void proxyCallsNegotiateProtectedService() throws Exception {
		Greeting greeting = (Greeting) new SpnegoHessianProxyFactory().create(Greeting.class,
				StandIn.url() + "hessian");
		assertEquals("Hello Ana", greeting.greet("Ana"));
	}
}
