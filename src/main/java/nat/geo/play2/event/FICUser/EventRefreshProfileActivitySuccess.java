/*
 * Carries the ProfileActivity returned by a refresh, stored as given.
 */
package nat.geo.play2.event.FICUser;

import nat.geo.play2.model.User.ProfileActivity;

public class EventRefreshProfileActivitySuccess {
	
	public ProfileActivity profileActivity;
	
	public EventRefreshProfileActivitySuccess (ProfileActivity activity) {
		profileActivity = activity;
	}

}
