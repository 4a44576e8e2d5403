package appserver;

import javax.jws.WebService;

/**
 * The stand-in application server's service, over Hessian and SOAP.
 */
@WebService
public interface Greeting {
	String greet(String name);
}
