/*
 * Carries no data; the type alone marks a passed resource check.
 */
package nat.geo.play2.event.Akamai;

public class EventResourceCheckSuccess {
	
	public EventResourceCheckSuccess () {}

}
