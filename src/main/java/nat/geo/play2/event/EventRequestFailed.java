/*
 * Carries a request failure error text in a public field.
 */
package nat.geo.play2.event;

public class EventRequestFailed {
	
	public String error;
	
	public EventRequestFailed(String error){
		this.error = error;

	}

}
