/*
 * Command-line check of SPNEGO against one URL with Apache HttpClient. A DefaultHttpClient is set
 * to prefer only the Negotiate scheme and given empty NegotiateCredentials for every scope, and
 * the body of its GET response is printed.
 */
package com.quaravo.http;

import com.quaravo.http.auth.NegotiateCredentials;
import com.quaravo.http.auth.NegotiateScheme;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.auth.AuthScope;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultTargetAuthenticationHandler;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class NegotiateTest {
	private static void testNegotiate(String url) throws IOException {
		// Each call returns a new NegotiateScheme, so scheme state is not shared between
		// instances.
		AuthSchemeFactory negotiateFactory = new AuthSchemeFactory() {

			public AuthScheme newInstance(HttpParams params) {
				return new NegotiateScheme();
			}
		};
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient
				.setTargetAuthenticationHandler(new DefaultTargetAuthenticationHandler() {

					// Only the lowercase "negotiate" is listed, so challenges for other schemes
					// are not chosen.
					@Override
					protected List<String> getAuthPreferences() {
						return Arrays.asList(NegotiateScheme.SCHEME_NAME
								.toLowerCase());
					}
				});
		NegotiateCredentials credentials = new NegotiateCredentials();
		httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY,
				credentials);
		// The factory is registered twice: in a separate registry passed through the context
		// attribute, and in the client's own scheme registry.
		AuthSchemeRegistry registry = new AuthSchemeRegistry();
		registry.register(NegotiateScheme.SCHEME_NAME, negotiateFactory);
		httpClient.getAuthSchemes().register(NegotiateScheme.SCHEME_NAME,
				negotiateFactory);
		BasicHttpContext context = new BasicHttpContext();
		context.setAttribute(ClientContext.AUTHSCHEME_REGISTRY, registry);
		// Lets redirects revisit a URL already seen in this request.
		httpClient.getParams().setBooleanParameter(
				ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
		// Requests go out as HTTP/1.0 instead of the client's default protocol version.
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_0);
		HttpGet method = new HttpGet(url);
		HttpResponse response = httpClient.execute(method, context);
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			System.out.println(EntityUtils.toString(entity));
		}

	}

	public static void main(String[] args) throws IOException {
		String url = "http://appserver.example/PlataformaSSOAdministration/";
		// A first command-line argument replaces the default URL.
		if (args != null && args.length > 0) {
			url = args[0];
		}
		testNegotiate(url);
	}
}
