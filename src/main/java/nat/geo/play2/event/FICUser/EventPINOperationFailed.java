/*
 * Carries no data; the type alone marks a failed PIN operation.
 */
package nat.geo.play2.event.FICUser;

public class EventPINOperationFailed {

	public EventPINOperationFailed (){}
}
