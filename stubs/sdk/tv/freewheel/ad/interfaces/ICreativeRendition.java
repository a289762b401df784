// Stand-in for FreeWheel's ICreativeRendition: one rendition of an ad's creative.
package tv.freewheel.ad.interfaces;

public interface ICreativeRendition {

    String getBaseUnit();
}
