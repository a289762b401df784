/*
 * Plain data holder for an FAQ entry's id, text, section and three position indices, which default
 * to 0, 0 and -1.
 */
package nat.geo.play2.model;

public class FAQBaseItem {
    public int id;
    public String title;
    public String description;
    public int section;
    public int expandedIndex = 0;
    public int groupIndex = 0;
    public int childIndex = -1;     // -1 means it's a group item
}
