/*
 * Checks that ServiceFactory proxies reach the Greeting SOAP service with Negotiate when nothing
 * is set, and with Basic once a user name and password are set.
 */
package com.quaravo.cxf;

import static org.junit.Assert.assertEquals;

import appserver.AppServer;
import appserver.Greeting;

import com.quaravo.StandIn;

import org.junit.Test;

public class ServiceFactoryTest {

	@Test
	public void proxyAuthenticatesWithNegotiateByDefault() throws Exception {
		Greeting greeting = new ServiceFactory().build(Greeting.class,
				StandIn.url() + "soap/greeting");
		assertEquals("Hello Ana", greeting.greet("Ana"));
	}

	@Test
	public void proxyAuthenticatesWithBasicWhenUserAndPasswordAreSet() throws Exception {
		ServiceFactory factory = new ServiceFactory();
		factory.setUserName(AppServer.BASIC_USER);
		factory.setPassword(AppServer.BASIC_PASSWORD);
		// The /basic context requires Basic authentication, so only the user and password set
		// above get through.
		Greeting greeting = factory.build(Greeting.class, StandIn.url() + "basic/soap/greeting");
		assertEquals("Hello Ana", greeting.greet("Ana"));
	}
}
