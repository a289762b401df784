/*
 * Carries no data; the type alone marks successful feedback submission.
 */
package nat.geo.play2.event;

public class EventFeedbackSuccess {
	
	public EventFeedbackSuccess(){}

}
