// Stand-in for the M3G (JSR 184) class of this name: no registry serves M3G, and a renderer is
// not rebuilt, so render draws nothing. clear fills the bound MIDP Graphics with the background
// colour when colour clearing is on.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private static Graphics3D instance;
    private Graphics target;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        if (this.target != null) {
            throw new IllegalStateException("a target is already bound");
        }
        // Null is accepted here and leaves nothing bound, while M3G throws NullPointerException.
        this.target = (Graphics) target;
    }

    public void releaseTarget() {
        this.target = null;
    }

    /** Stand-in: nothing renders, so the camera is not kept. */
    public void setCamera(Camera camera, Transform transform) {
    }

    public void clear(Background background) {
        if (this.target == null) {
            throw new IllegalStateException("no target bound");
        }
        // A null background clears nothing here, while M3G clears to transparent black.
        if (background != null && background.isColorClearEnabled()) {
            this.target.setColor(background.getColor());
            this.target.fillRect(this.target.getClipX(), this.target.getClipY(),
                    this.target.getClipWidth(), this.target.getClipHeight());
        }
    }

    /** Stand-in: no renderer, so the node is drawn nowhere. */
    public void render(Node node, Transform transform) {
        if (this.target == null) {
            throw new IllegalStateException("no target bound");
        }
    }
}
