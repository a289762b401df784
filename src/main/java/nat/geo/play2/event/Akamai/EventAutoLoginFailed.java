/*
 * Carries a failure exception text, set once by the constructor.
 */
package nat.geo.play2.event.Akamai;

public class EventAutoLoginFailed {

    String exception;

    public EventAutoLoginFailed(String exception){
        this.exception = exception;
    }
}
