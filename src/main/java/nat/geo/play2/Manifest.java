/*
 * Holds the package's C2D_MESSAGE permission name as a string constant for use in code.
 */
package nat.geo.play2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="nat.geo.play2.permission.C2D_MESSAGE";
    }
}
