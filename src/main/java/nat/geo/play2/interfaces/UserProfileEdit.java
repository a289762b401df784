/*
 * Single callback asking to edit the item with the given integer id.
 */
package nat.geo.play2.interfaces;

public interface UserProfileEdit {
    
    public void onItemEdit(int id);
    
}
