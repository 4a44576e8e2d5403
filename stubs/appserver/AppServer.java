package appserver;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;

import javax.security.auth.Subject;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.caucho.hessian.server.HessianServlet;

import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.eclipse.jetty.security.AbstractLoginService;
import org.eclipse.jetty.security.Authenticator;
import org.eclipse.jetty.security.ConfigurableSpnegoLoginService;
import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.DefaultUserIdentity;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.LoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.security.authentication.ConfigurableSpnegoAuthenticator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.security.Password;

/**
 * Stand-in for the Windows domain (an Apache Kerby KDC) and the application
 * server (Jetty 9.4: a page and a Greeting service over Hessian and SOAP, behind its
 * SPNEGO authenticator at / and its Basic authenticator at /basic).
 */
public class AppServer {
	public static final String REALM = "EXAMPLE.COM";

	public static final String USER = "user";

	public static final String BASIC_USER = "basic";

	public static final String BASIC_PASSWORD = "secret";

	/** Where the KDC writes krb5.conf, and this class the keytab and login.conf */
	public static final File DIR = new File("target/kdc");

	private static final Greeting GREETING = name -> "Hello " + name;

	public static Server start(int httpPort, int kdcPort) throws Exception {
		DIR.mkdirs();
		File keytab = new File(DIR, "keytab");
		keytab.delete();
		SimpleKdcServer kdc = new SimpleKdcServer();
		kdc.setWorkDir(DIR);
		kdc.setKdcRealm(REALM);
		kdc.setKdcHost("localhost");
		kdc.setAllowUdp(false);
		kdc.setKdcTcpPort(kdcPort);
		kdc.init();
		kdc.createAndExportPrincipals(keytab, "HTTP/localhost", USER);
		kdc.start();
		try (PrintWriter out = new PrintWriter(new File(DIR, "login.conf"), "UTF-8")) {
			out.printf("com.sun.security.jgss.krb5.initiate {%n"
					+ "  com.sun.security.auth.module.Krb5LoginModule required"
					+ " principal=\"%s@%s\" useKeyTab=true keyTab=\"%s\" doNotPrompt=true;%n};%n",
					USER, REALM, keytab.getAbsolutePath());
		}
		System.setProperty("java.security.krb5.conf", new File(DIR, "krb5.conf").getAbsolutePath());

		ConfigurableSpnegoLoginService spnego = new ConfigurableSpnegoLoginService(REALM,
				(request, name) -> new DefaultUserIdentity(new Subject(),
						new AbstractLoginService.UserPrincipal(name, null), new String[0]));
		spnego.setServiceName("HTTP");
		spnego.setHostName("localhost");
		spnego.setKeyTabPath(keytab.toPath());

		Server server = new Server(new InetSocketAddress("localhost", httpPort));
		UserStore users = new UserStore();
		users.addUser(BASIC_USER, new Password(BASIC_PASSWORD), new String[0]);
		HashLoginService basic = new HashLoginService(REALM);
		basic.setUserStore(users);
		server.setHandler(new ContextHandlerCollection(
				context("/", new ConfigurableSpnegoAuthenticator(), spnego),
				context("/basic", new BasicAuthenticator(), basic)));
		server.start();
		return server;
	}

	/** A context whose every path needs a user authenticated by the given means */
	private static ServletContextHandler context(String path, Authenticator authenticator,
			LoginService loginService) {
		Constraint constraint = new Constraint(authenticator.getAuthMethod(), Constraint.ANY_AUTH);
		constraint.setAuthenticate(true);
		ConstraintMapping mapping = new ConstraintMapping();
		mapping.setPathSpec("/*");
		mapping.setConstraint(constraint);
		ConstraintSecurityHandler security = new ConstraintSecurityHandler();
		security.addConstraintMapping(mapping);
		security.setAuthenticator(authenticator);
		security.setLoginService(loginService);

		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SECURITY);
		context.setContextPath(path);
		context.setSecurityHandler(security);
		context.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest request, HttpServletResponse response)
					throws IOException {
				response.setContentType("text/plain");
				response.getWriter().print("Hello " + request.getRemoteUser());
			}
		}), "/");
		HessianServlet hessian = new HessianServlet();
		hessian.setHomeAPI(Greeting.class);
		hessian.setHome(GREETING);
		context.addServlet(new ServletHolder(hessian), "/hessian");
		context.addServlet(new ServletHolder(new CXFNonSpringServlet() {
			@Override
			protected void loadBus(ServletConfig config) {
				super.loadBus(config);
				JaxWsServerFactoryBean soap = new JaxWsServerFactoryBean();
				soap.setBus(getBus());
				soap.setServiceClass(Greeting.class);
				soap.setServiceBean(GREETING);
				soap.setAddress("/greeting");
				soap.create();
			}
		}), "/soap/*");
		return context;
	}

	public static void main(String[] args) throws Exception {
		start(8080, 60088).join();
	}
}
