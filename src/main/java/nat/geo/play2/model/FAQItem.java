/*
 * Groups an FAQ entry with its sub-entries and orders such groups by the entry's id.
 */
package nat.geo.play2.model;

import java.util.ArrayList;

public class FAQItem implements Comparable<FAQItem> {
    public FAQBaseItem baseItem;
    public ArrayList<FAQBaseItem> subItems;

    @Override
    public int compareTo(FAQItem obj) {
        // A missing baseItem counts as id -2, so it sorts before any group whose id is -1 or
        // greater.
        int id1 = -2;
        int id2 = -2;

        if( baseItem != null )        id1 = baseItem.id;
        if( obj.baseItem != null )    id2 = obj.baseItem.id;

        return ((Integer)id1).compareTo(id2);
    }
}
