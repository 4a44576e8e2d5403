/*
 * Calls one server three ways as the logged-on user: a plain GET through Commons HttpClient 3 with
 * the Negotiate scheme, then a Greeting proxy over Hessian, then one over SOAP built by
 * ServiceFactory. Each call appends its own path to the base URL, so that URL must end with a
 * slash.
 */
package com.quaravo;

import appserver.Greeting;

import com.quaravo.commons.httpclient.auth.NegotiateCredentials;
import com.quaravo.commons.httpclient.auth.NegotiateScheme;
import com.quaravo.cxf.ServiceFactory;
import com.quaravo.hessian.SpnegoHessianProxyFactory;

import java.util.Collections;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * The library's example: calls the stand-in's services as the logged-on user.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// The default base URL uses port 8080, the port AppServer.main listens on.
		String url = args.length > 0 ? args[0] : "http://localhost:8080/";

		// Commons HttpClient 3
		AuthPolicy.registerAuthScheme(NegotiateScheme.SCHEME_NAME, NegotiateScheme.class);
		HttpClient client = new HttpClient();
		// Negotiate is the only scheme HttpClient may choose when answering a challenge; the
		// registration above lets the name resolve to NegotiateScheme.
		client.getParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY,
				Collections.singletonList(NegotiateScheme.SCHEME_NAME));
		// The credentials are built with no arguments, and AuthScope.ANY offers them to every host
		// and realm.
		client.getState().setCredentials(AuthScope.ANY, new NegotiateCredentials());
		GetMethod get = new GetMethod(url);
		int status = client.executeMethod(get);
		System.out.println(status + " " + get.getResponseBodyAsString());

		// Hessian
		Greeting hessian = (Greeting) new SpnegoHessianProxyFactory().create(Greeting.class,
				url + "hessian");
		System.out.println(hessian.greet("Hessian"));

		// CXF, with the messages logged
		ServiceFactory factory = new ServiceFactory();
		factory.setDebug(true);
		Greeting soap = factory.build(Greeting.class, url + "soap/greeting");
		System.out.println(soap.greet("SOAP"));
	}
}
