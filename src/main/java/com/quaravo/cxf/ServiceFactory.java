/*
 * Builds CXF JAX-WS client proxies for a service interface and address, then configures the HTTP
 * conduit from the factory's settings. It applies the client policy, optional logging
 * interceptors, and either a basic user name and password or an HttpAuthSupplier. Setters may be
 * called before any build. Each build reads the current values, so later changes affect only
 * proxies built afterwards.
 */
package com.quaravo.cxf;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.frontend.ClientProxyFactoryBean;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.jaxws.JaxWsClientFactoryBean;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transport.http.auth.HttpAuthSupplier;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;

public class ServiceFactory {
    private HTTPClientPolicy httpClientPolicy;

    private HttpAuthSupplier authSupplier;

    private String userName;

    private String password;

    private boolean debug;

    public ServiceFactory() {
        httpClientPolicy = new HTTPClientPolicy();
        httpClientPolicy.setAllowChunking(false);
        debug = false;
        // SPNEGO is the default, used only when the user name or password is left null.
        authSupplier = new SpnegoAuthSupplier();
    }

    public void setHttpClientPolicy(final HTTPClientPolicy httpClientPolicy) {
        this.httpClientPolicy = httpClientPolicy;
    }

    public void setAuthSupplier(final HttpAuthSupplier authSupplier) {
        this.authSupplier = authSupplier;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @SuppressWarnings("unchecked")
    public <T> T build(final Class<T> clazz, final String serviceAddress) {
        ClientProxyFactoryBean clientFactory = new ClientProxyFactoryBean(new JaxWsClientFactoryBean());
        clientFactory.setAddress(serviceAddress);
        clientFactory.setServiceClass(clazz);
        T result = (T) clientFactory.create();

        Client proxy;
        // The created object may itself be the Client, or a proxy whose Client must be looked up.
        if (result instanceof Client) {
            proxy = (Client) result;
        } else {
            proxy = ClientProxy.getClient(result);
        }
        if (debug) {
            proxy.getInInterceptors().add(new LoggingInInterceptor());
            proxy.getOutInterceptors().add(new LoggingOutInterceptor());
        }
        // Configure the HTTPClient
        HTTPConduit conduit = (HTTPConduit) proxy.getConduit();
        // A policy set to null through the setter leaves the conduit's own client settings in
        // place.
        if (httpClientPolicy != null) {
            conduit.setClient(httpClientPolicy);
        }
        // Basic credentials need both values. With either one missing, the auth supplier is
        // installed instead, and if that is null too, no authorization is configured.
        if (userName != null && password != null) {
            conduit.getAuthorization().setUserName(userName);
            conduit.getAuthorization().setPassword(password);
        } else if(authSupplier != null) {
            conduit.setAuthSupplier(authSupplier);
        } 

        return result;
    }
}
