/*
 * Carries no data; the type alone marks a successful PIN operation.
 */
package nat.geo.play2.event.FICUser;

public class EventPINOperationSuccess {

    public EventPINOperationSuccess(){}
}
