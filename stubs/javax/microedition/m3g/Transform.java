// Stand-in for the M3G (JSR 184) class of this name: no registry serves M3G, and a renderer is
// not rebuilt. Only the members that the game calls.
package javax.microedition.m3g;

public class Transform {
    /** Stand-in: nothing renders, so the row-major 4x4 matrix is not kept. */
    public void set(float[] matrix) {
    }
}
