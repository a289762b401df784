/*
 * Carries the failure message text for a verification email send.
 */
package nat.geo.play2.event.FICUser;

public class EventSendVerificationEmailFailed {
	public String message;

	public EventSendVerificationEmailFailed(String message){
		this.message = message;
	}

}
