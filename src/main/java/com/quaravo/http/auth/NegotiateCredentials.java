package com.quaravo.http.auth;

import com.quaravo.arquitectura.spnego.win32.NegotiateClient;

import java.security.Principal;

import org.apache.http.auth.Credentials;

/**
 * Implements a basic container to have a common way of hold negotiate
 * credentials.
 */
public class NegotiateCredentials implements Credentials {

  @Override
  public Principal getUserPrincipal() {
    
    return new Principal() {
		@Override
		public String getName() {
			return NegotiateClient.getUserName();
		}
	};
  }

  @Override
  public String getPassword() {
    // Negotiate carries no password; the principal reads its name from NegotiateClient on every
    // call.
    return null;
  }
}
