/*
 * Reports a profile activity item picked with its position, or that the list has become empty.
 */
package nat.geo.play2.interfaces;

import nat.geo.play2.model.User.ProfileActivity;

public interface ProfileItemContentSelectedInterface {

    public void onItemSelected(ProfileActivity._BaseItem item, int position);

    public void onListEmpty();

}
