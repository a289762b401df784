package nat.geo.play2.model;

import nat.geo.play2.util.AppConstants;

public class MenuBaseItem {

    public int id;
    public int icon;
    public String title; // If from rails, and locale is not en-US, then translate into local language
    public String filterParam;  // Rails filtering parameters for various pages ("recent, popular, best, , ")
    public String helpText;     // Rails subheading page text ("Check out our newest articles, videos and conversations with the cast") or ("The Nat Geo team brings you the most popular, stories, articles, and videos of the month")
    public String logoUrl;      // Rails logo image
    public String colour;
    public int itemCount = 0;
    public AppConstants.ContentType contentType;
    public int expandedIndex = 0;   // Index of menu item
    public int groupIndex = 0;   // Index of group menu item
    public int childIndex = -1; // Index of child menu item; -1=group menu item
    public int channelId = -2;      // Channel id of channel object
    /**
     * Must stay non-null, because MenuItem sorts subitems with Boolean.compareTo, which puts false
     * first.
     */
    public Boolean disabled = false;  // Channel disabled in navigation menu list
}
