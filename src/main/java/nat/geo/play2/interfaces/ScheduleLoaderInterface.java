/*
 * Receives the loaded schedule as a list of ScheduleChannel objects, or an error string.
 */
package nat.geo.play2.interfaces;

import java.util.ArrayList;

import nat.geo.play2.model.Schedule.ScheduleChannel;

public interface ScheduleLoaderInterface {
    
    public void onScheduleLoaded(ArrayList<ScheduleChannel> channelsList);

    public void onScheduleFailed(String error);
    
}
