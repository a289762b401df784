/*
 * Pairs one channel with the list of episodes scheduled for it.
 */
package nat.geo.play2.model.Schedule;

import java.util.ArrayList;

import nat.geo.play2.model.Channel;
import nat.geo.play2.model.Episode;

public class ScheduleChannel
{
    public Channel channel;

    public ArrayList<Episode> episodes;
}
