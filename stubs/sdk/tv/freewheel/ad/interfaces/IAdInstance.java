// Stand-in for FreeWheel's IAdInstance: one ad in a slot.
package tv.freewheel.ad.interfaces;

import java.util.List;

public interface IAdInstance {

    List<ICreativeRendition> getAllCreativeRenditions();
}
