/*
 * Carries no data; the type alone marks a sent verification email.
 */
package nat.geo.play2.event.FICUser;

public class EventSendVerificationEmailSuccess {

	public EventSendVerificationEmailSuccess(){}
	
}
