/*
 * Schedule screen events: a day chosen by index, a row opened or closed, a show link tapped, and
 * play, info or reminder actions on an Episode.
 */
package nat.geo.play2.interfaces;

import nat.geo.play2.model.Episode;

public interface ScheduleContentSelectedInterface {
    
    public void onDaySelected(int dayPosition);

    public void onRowStateChanged(int position, boolean isOpen);

    public void onShowLinkSelected(int position);

    public void onPlaySelected(Episode episode, int position);

    public void onInfoSelected(Episode episode, int position);
    
    public void onReminderSelected(Episode episode, int position);

}
