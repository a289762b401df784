/*
 * Marks a successful profile action with a show-message flag; construction also triggers a profile
 * activity refresh.
 */
package nat.geo.play2.event.FICUser;

import nat.geo.play2.loader.ProfileLoader;
import nat.geo.play2.util.AppManager;

public class EventGenericProfileActionSuccess {

	public boolean showMessage;
	
	public EventGenericProfileActionSuccess (boolean showMessage){
		this.showMessage = showMessage;
		// The refresh call is skipped unless a current account and a current profile both exist,
		// since their ids are its arguments.
		if (AppManager.getCurrentAccount() != null && AppManager.getCurrentProfile() != null){
			ProfileLoader.refreshProfileActivityLoad(AppManager.getCurrentAccount().id, AppManager.getCurrentProfile().id);
		}
	}
}
