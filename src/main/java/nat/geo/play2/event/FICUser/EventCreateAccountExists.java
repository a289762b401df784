/*
 * Carries no data; the type alone marks an already-existing account.
 */
package nat.geo.play2.event.FICUser;

public class EventCreateAccountExists {
	public EventCreateAccountExists(){

	}
}
