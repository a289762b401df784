/*
 * Carries no data; the type alone marks a failed profile activity load.
 */
package nat.geo.play2.event.FICUser;

public class EventLoadProfileActivityFailed {
	
	public EventLoadProfileActivityFailed () {}

}
