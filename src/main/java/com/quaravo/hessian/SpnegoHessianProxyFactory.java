/*
 * Extends the Hessian proxy factory so each connection it opens carries a SPNEGO Authorization
 * header. A new token is obtained for "HTTP/<host>" per connection, stored in the authentication
 * property, written as a request header and then released.
 */
package com.quaravo.hessian;

import com.caucho.hessian.client.HessianProxyFactory;
import com.quaravo.arquitectura.spnego.win32.NegotiateClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class SpnegoHessianProxyFactory extends HessianProxyFactory {
	private String authentication;

	protected String buildService(URL url) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("HTTP").append('/').append(url.getHost());
		return buffer.toString();
	}
	
	public String getAuthentication() {
		return authentication;
	}

	public void setAuthentication(String authentication) {
		this.authentication = authentication;
	}

	protected URLConnection openConnection(URL url) throws IOException {
		NegotiateClient client = new NegotiateClient();
		try {
			client.obtainToken(buildService(url));
			// The field is overwritten on each connection, so concurrent calls on one factory
			// share it.
			setAuthentication("Negotiate "+client.getTokenBase64());
	        URLConnection conn = url.openConnection();

	        conn.setDoOutput(true);

	        if (conn instanceof HttpURLConnection) {
	          HttpURLConnection httpConn = (HttpURLConnection) conn;
	         
	          httpConn.setInstanceFollowRedirects(true);
	        }

	        if (getReadTimeout() > 0) {
	          try {
	            conn.setReadTimeout((int) getReadTimeout());
	          } catch (Throwable e) {
	          }
	        }

	        conn.setRequestProperty("Content-Type", "x-application/hessian");

	        if (getAuthentication() != null)
	          conn.setRequestProperty("Authorization", getAuthentication());

	        return conn;			
		} finally {
			// The token is released even when opening the connection throws.
			client.releaseToken();
		}
	}
	
}
