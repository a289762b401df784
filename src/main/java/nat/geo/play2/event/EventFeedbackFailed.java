/*
 * Carries a feedback failure error text in a public field.
 */
package nat.geo.play2.event;

public class EventFeedbackFailed {
	
	public String error;
	
	public EventFeedbackFailed(String error){
		this.error = error;

	}

}
