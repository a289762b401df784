/*
 * Carries the ProfileActivity produced by a successful load, stored as given.
 */
package nat.geo.play2.event.FICUser;

import nat.geo.play2.model.User.ProfileActivity;

public class EventLoadProfileActivitySuccess {

	public ProfileActivity profileActivity;
	
	public EventLoadProfileActivitySuccess(ProfileActivity profileActivity){
		this.profileActivity = profileActivity;
	}
}
