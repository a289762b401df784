package nat.geo.play2.model;

/**
 * A gender of the sync feed's list: id 0 is female, 1 male.
 */
public class Gender {
    public int id;
    public String title;

    public Gender() { }
}
