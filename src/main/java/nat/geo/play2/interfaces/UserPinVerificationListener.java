/*
 * Signals that a PIN was accepted, with no value passed, or that the user cancelled.
 */
package nat.geo.play2.interfaces;

public interface UserPinVerificationListener {
    
    public void onPinOk();
    
    public void onCancel();
    
}
