/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package info.ixvavio.kartushe;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "info.ixvavio.kartushe.permission.C2D_MESSAGE";
    }
}
