/*
 * Rating entry whose dropdown label appends " | description" whenever the description is not null.
 */
package nat.geo.play2.model;

public class PGRating {
    public int id;
    public String name;
    public String description;

    public String getNameForDropdown(){
        return name + (description == null ? "" : " | " + description);
    }
}
