/*
 * Holds one on/off flag per app section and maps a content type to its flag.
 */
package nat.geo.play2.model;

import nat.geo.play2.util.AppConstants;

public class Sections {

    public boolean home;
    public boolean shows;
    public boolean channels;
    public boolean bestof;
    public boolean special;
    public boolean kids;

    public Sections() {
        super();
    }

    public boolean hasSection(AppConstants.ContentType section) {
        // Starts as true, so any ContentType without a case below counts as present. A null
        // section makes the enum switch throw a NullPointerException.
        boolean result = true;
        switch (section) {
            case HOME:
                result = home;
                break;
            case SHOWS:
                result = shows;
                break;
            case CHANNEL:
                result = channels;
                break;
            case BEST_OF:
                result = bestof;
                break;
            case SPECIALS:
                result = special;
                break;
            case KIDS:
                result = kids;
                break;

        }
        return result;
    }
}
