/*
 * Carries the Profile that became current, stored unchanged from the constructor.
 */
package nat.geo.play2.event.FICUser;

import nat.geo.play2.model.User.Profile;

public class EventProfileChanged {
	
	public Profile newProfile;
	
	public EventProfileChanged(Profile newProfile){

        this.newProfile = newProfile;
	}

}
