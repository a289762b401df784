/*
 * Success and failure pairs for four profile operations: avatar, item creation, item editing and
 * item removal. Each failure passes a message. Avatar success passes an FICBaseImage, and creation
 * success passes the created item's id.
 */
package nat.geo.play2.interfaces;

import nat.geo.play2.model.FICBaseImage;

public interface UserProfileActionsListener {

    public void onAvatarSuccess(FICBaseImage ficBaseImage);
    public void onAvatarFailed(String message);

    public void onItemCreateSuccess(final int itemId);
    public void onItemCreateFailed(String message);

    public void onItemEditSuccess();
    public void onItemEditFailed(String message);

    public void onItemRemovedSuccess();
    public void onItemRemovedFailed(String message);

}
