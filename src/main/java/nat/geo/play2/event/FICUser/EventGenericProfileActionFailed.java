/*
 * Carries a flag telling the receiver whether to show a failure message.
 */
package nat.geo.play2.event.FICUser;

public class EventGenericProfileActionFailed {

    public boolean showMessage;

    public EventGenericProfileActionFailed(boolean showMessage){
        this.showMessage = showMessage;

    }
}
