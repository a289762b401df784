/*
 * Carries no data; the type alone marks a failed activity refresh.
 */
package nat.geo.play2.event.FICUser;

public class EventRefreshProfileActivityFailed {

    public EventRefreshProfileActivityFailed(){}

}
