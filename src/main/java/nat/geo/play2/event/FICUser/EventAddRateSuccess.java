/*
 * Marks a successful rating; constructing it also refreshes profile activity.
 */
package nat.geo.play2.event.FICUser;

import nat.geo.play2.loader.ProfileLoader;
import nat.geo.play2.util.AppManager;

public class EventAddRateSuccess {
	
	
	public EventAddRateSuccess(){
		// The refresh runs only when both a current account and profile exist, passing their ids.
		if (AppManager.getCurrentAccount() != null && AppManager.getCurrentProfile() != null){
			ProfileLoader.refreshProfileActivityLoad(AppManager.getCurrentAccount().id, AppManager.getCurrentProfile().id);
		}
	}
}
