package nat.geo.play2.interfaces;

import nat.geo.play2.model.GeoLocation;

/**
 * Interface used for calls on return from the geoLocation api call.
 */
public interface Listener_GeoLocation_Loader {
    
    /**
     * Success passes the GeoLocation; failure passes an error message instead.
     */
    public void onGeoLocationLoaded(GeoLocation geoLocation);

    public void onGeoLocationFailed(String error);

}
