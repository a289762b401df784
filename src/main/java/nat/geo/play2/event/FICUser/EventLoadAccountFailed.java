/*
 * Carries no data; the type alone marks a failed account load.
 */
package nat.geo.play2.event.FICUser;

public class EventLoadAccountFailed {

    public EventLoadAccountFailed(){}
}
