/*
 * Carries no data; the type alone signals an application reset.
 */
package nat.geo.play2.event;

public class EventResetApp {
	
	public EventResetApp(){}

}
