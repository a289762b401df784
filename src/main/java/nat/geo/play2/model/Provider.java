/*
 * Plain holder for a provider's id, name, code and list of package codes.
 */
package nat.geo.play2.model;

import java.util.ArrayList;

public class Provider {
    public int id;
    public String name;
    public String code;
    public ArrayList<String> packageCodes;

}
