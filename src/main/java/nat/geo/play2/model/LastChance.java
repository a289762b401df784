/*
 * Holder for three lists (specials, shows and weekly shows), each created empty so callers can add
 * items without null checks.
 */
package nat.geo.play2.model;

import java.util.ArrayList;

public class LastChance {
    public ArrayList<SpecialDetails> specials;
    public ArrayList<Show> shows;
    public ArrayList<Show> showsWeek;

    public LastChance() {
        specials = new ArrayList<>();
        shows = new ArrayList<>();
        showsWeek = new ArrayList<>();
    }
}
