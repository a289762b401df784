/*
 * Carries the Account object produced by a successful account load.
 */
package nat.geo.play2.event.FICUser;

import nat.geo.play2.model.User.Account;

public class EventLoadAccountSuccess {

	public Account account;
	
	public EventLoadAccountSuccess(Account account){
		this.account = account;
	}
}
