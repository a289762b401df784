/*
 * Two callbacks without arguments, one for the terms link and one for the privacy link.
 */
package nat.geo.play2.interfaces;

public interface OnLinkClickInterface {
    
    public void onTermsClick();
    
    public void onPrivacyClick();

}
