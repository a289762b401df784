// Stand-in for FreeWheel's ISlot: an ad slot (pre-roll, mid-roll, post-roll or display) of a request.
package tv.freewheel.ad.interfaces;

import android.view.View;

import java.util.List;

public interface ISlot {

    double getTimePosition();

    int getTimePositionClass();

    void play();

    void stop();

    double getTotalDuration();

    double getPlayheadTime();

    List<IAdInstance> getAdInstances();

    View getBase();
}
