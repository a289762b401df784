/*
 * Returns the entered PIN string on confirmation, or signals cancellation.
 */
package nat.geo.play2.interfaces;

public interface UserPinCreateListener {
    
    public void onPinOk(String pin);
    
    public void onCancel();

}
