/*
 * Carries no data; the type alone marks an automatic login success.
 */
package nat.geo.play2.event.Akamai;

public class EventAutoLoginSuccess {
	
	public EventAutoLoginSuccess(){}

}
