package com.quaravo;

import appserver.AppServer;

import java.io.File;

import org.apache.kerby.util.NetworkUtil;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * Starts the stand-in once per test JVM, on free ports, and logs this JVM's
 * Kerberos client in as its user: the JDK keeps the first configuration it reads.
 */
public final class StandIn {
	private static String url;

	public static synchronized String url() throws Exception {
		if (url == null) {
			// With this set to false, GSS-API logs in by itself through the login.conf entry
			// instead of needing a Subject from the caller.
			System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
			System.setProperty("java.security.auth.login.config",
					new File(AppServer.DIR, "login.conf").getPath());
			// HTTP port 0 lets Jetty pick a free port, and the real one is read back below.
			Server server = AppServer.start(0, NetworkUtil.getServerPort());
			url = "http://localhost:"
					+ ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
		}
		return url;
	}
}
