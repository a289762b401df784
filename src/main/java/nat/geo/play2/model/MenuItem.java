/*
 * Menu group model whose adaptMenuItems tailors the shared menu list in AppData to the current
 * provider and account, then numbers its visible entries. Channel subitems that the provider's
 * package codes do not cover are removed, and those the account may not watch are flagged as
 * disabled. Afterwards each primary item without children and each enabled child gets a running
 * expandedIndex, and enabled children also get a per-group childIndex. compareTo orders menu items
 * by their base item's id.
 */
package nat.geo.play2.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;

public class MenuItem implements Comparable<MenuItem> {
    public MenuBaseItem baseItem;
    public ArrayList<MenuBaseItem> subitems;

    public static void adaptMenuItems() {
        ArrayList<MenuItem> menuItems = AppData.getMenuItems();
        for (MenuItem menuItem : menuItems) {
            if (menuItem.baseItem.contentType == AppConstants.ContentType.CHANNEL) {
                if (menuItem.subitems != null) {
                    for (Iterator<MenuBaseItem> it = menuItem.subitems.iterator(); it.hasNext();) {
                        MenuBaseItem channelMenuItem = it.next();
                        Channel channel = AppData.getChannelById(channelMenuItem.channelId);
                        // The iterator's remove is used so that items can be dropped while looping
                        // over the same list without a concurrent modification error.
                        if (!AppManager.getCurrentProvider().packageCodes.contains(channel.packageCode)) {
                            // Provider does not allow this channel so remove menu item
                            it.remove();
                        }
                        if(!AppManager.getCurrentAccount().isChannelAllowed(channel.packageCode)){
                            // make sure that it's disabled
                            channelMenuItem.disabled = true;
                        }
                    }
                    // Stops after the first CHANNEL group that has subitems, so any later such
                    // group is left unchanged.
                    break;
                }
            }
        }

        int index = 0;
        for(MenuItem menuItem : menuItems) {
            // Example: a childless primary item followed by a group whose children A and B are
            // enabled and C is disabled gives the item 0, A 1 and B 2, with childIndex 0 and 1.
            // The group itself gets 0, and C keeps its old indices.
            if (AppConstants.ContentType.isPrimary(menuItem.baseItem.contentType) && (menuItem.subitems == null || menuItem.subitems.size() <= 0)) {
                menuItem.baseItem.expandedIndex = index++;
            }
            else {
                menuItem.baseItem.expandedIndex = 0;
            }

            if(menuItem.subitems != null && menuItem.subitems.size() > 0) {
                int idx = 0;

                // Sort ascending not disabled->to disabled
                Collections.sort(menuItem.subitems, new Comparator<MenuBaseItem>(){
                    // Boolean.compareTo puts false before true, so enabled children come first;
                    // the sort is stable, so each part keeps its earlier order.
                    public int compare(MenuBaseItem item1, MenuBaseItem item2) {
                        return item1.disabled.compareTo(item2.disabled);
                    }
                });

                for(MenuBaseItem baseItem : menuItem.subitems) {
                    if (!baseItem.disabled) {
                        baseItem.expandedIndex = index++;
                        baseItem.childIndex = idx++;
                    }
                }
            }
        }
    }

    @Override
    public int compareTo(MenuItem obj) {
        // A null baseItem counts as id -2 on either side of the comparison.
        int id1 = -2;
        int id2 = -2;

        if( baseItem != null )        id1 = baseItem.id;
        if( obj.baseItem != null )    id2 = obj.baseItem.id;

        return ((Integer)id1).compareTo(id2);
    }
}
