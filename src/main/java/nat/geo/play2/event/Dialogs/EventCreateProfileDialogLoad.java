/*
 * Carries no data; the type alone requests the profile-creation dialog load.
 */
package nat.geo.play2.event.Dialogs;

public class EventCreateProfileDialogLoad {

    public EventCreateProfileDialogLoad(){}

}
