/*
 * Carries no data; the type alone marks failed account creation.
 */
package nat.geo.play2.event.FICUser;

public class EventCreateAccountFailed {

    public EventCreateAccountFailed(){

    }
}
