// Stand-in for the M3G (JSR 184) class of this name: no registry serves M3G, and a renderer is
// not rebuilt. Only the members that the game calls.
package javax.microedition.m3g;

public class Camera extends Node {
    /** Stand-in: there is no renderer to project with, so the projection is not kept. */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
    }
}
