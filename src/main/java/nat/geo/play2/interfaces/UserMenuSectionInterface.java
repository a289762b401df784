/*
 * Three requests without arguments: reload the user section, open the create-profile dialog, and
 * close the drawers.
 */
package nat.geo.play2.interfaces;

public interface UserMenuSectionInterface {

    public void reloadUserSection();

    public void loadCreateProfileDialog();

    public void closeDrawers();

}
