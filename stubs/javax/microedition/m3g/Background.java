// Stand-in for the M3G (JSR 184) class of this name: no registry serves M3G, and a renderer is
// not rebuilt. Only the members that the game calls.
package javax.microedition.m3g;

public class Background extends Object3D {
    private int color;
    private boolean colorClear = true;

    /** The clear colour, 0xAARRGGBB. */
    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return this.color;
    }

    public void setColorClearEnable(boolean enable) {
        this.colorClear = enable;
    }

    public boolean isColorClearEnabled() {
        return this.colorClear;
    }
}
