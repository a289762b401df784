/*
 * Carries the integer user id of a newly created account.
 */
package nat.geo.play2.event.FICUser;

public class EventCreateAccountSuccess {
	public int userId;
	
	public EventCreateAccountSuccess(int userId){
		this.userId = userId;
	}
	
}
