package appserver;

/**
 * The stand-in application server's service.
 */
public interface Greeting {
	String greet(String name);
}
