/*
 * Carries an integer tab position chosen by the constructor's caller.
 */
package nat.geo.play2.event;

public class EventSwitchMainTabs {
	public int position;
	
	public EventSwitchMainTabs(int pos){
		position = pos;
	}
}
