// Stand-in for FreeWheel's IEvent: an event of an ad context, its type and data.
package tv.freewheel.ad.interfaces;

import java.util.Map;

public interface IEvent {

    String getType();

    Map<String, Object> getData();
}
