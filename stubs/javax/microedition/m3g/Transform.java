// Stand-in for the M3G (JSR 184) class of this name: no registry serves M3G, and a renderer is
// not rebuilt. Only the members that the game calls.
package javax.microedition.m3g;

public class Transform {
    private final float[] matrix = new float[16];

    /** Copies a row-major 4x4 matrix. */
    public void set(float[] matrix) {
        System.arraycopy(matrix, 0, this.matrix, 0, 16);
    }
}
