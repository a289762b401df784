/*
 * Carries a resource check failure text in a public field.
 */
package nat.geo.play2.event.Akamai;

public class EventResourceCheckFailed {
	
	public String exception;
	
	public EventResourceCheckFailed(String ex){
		exception = ex;
	}

}
