/*
 * Holds the app's custom permission names as string constants in a nested permission class.
 */
package ir.BRARENEX;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ir.BRARENEX.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "ir.BRARENEX.permission.MAPS_RECEIVE";
    }
}
