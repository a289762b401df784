/*
 * Per-row layout state for the schedule: two heights, an expanding flag and an update flag that
 * starts false.
 */
package nat.geo.play2.model.Schedule;

public class ScheduleRow
{
    public int originalHeight;
    
    public int postAnimationHeight;
    
    public boolean isExpanding;
    
    public boolean needsUpdating = false;
}
