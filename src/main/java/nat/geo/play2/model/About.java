/*
 * Plain data holder with no behaviour: nine public string fields, including a title, an image URL
 * and a description.
 */
package nat.geo.play2.model;

public class About {
    public String title;
    public String imageUrl;
    public String description;
    public String signin;
    public String create;
    public String later;
    public String terms;
    public String privacy;
    public String activate;
}
