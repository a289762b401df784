// Stand-in for FreeWheel's IEventListener: a listener for one event type of an ad context.
package tv.freewheel.ad.interfaces;

public interface IEventListener {

    void run(IEvent event);
}
