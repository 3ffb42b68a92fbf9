/**
 * The scenes' one camera: an M3G camera with its own row-major 4x4 transform.
 */
public final class Camera extends javax.microedition.m3g.Camera {
    /**
     * Row-major, so the translation sits at indices 3, 7 and 11; Flags.render copies it into an
     * M3G Transform each frame.
     */
    private final float[] matrix = new float[16];

    public Camera() {
        this.reset();
    }

    /**
     * Perspective projection with the aspect ratio of the turned screen.
     */
    public final void perspective(float fov, float near, float far) {
        // The cast keeps the division in floating point.
        this.setPerspective(fov, (float) GameData.screenWidth / GameData.screenHeight, near, far);
    }

    public final void reset() {
        for (int i = 0; i < 16; ++i) {
            // Indices 0, 5, 10 and 15 are the diagonal, so this makes the identity.
            this.matrix[i] = (i % 5 == 0) ? 1f : 0f;
        }
    }

    /**
     * Moves the camera along its own axes.
     */
    public final void translate(float x, float y, float z) {
        for (int row = 0; row < 3; ++row) {
            // Adds the offset turned by the upper 3x3 part; from the identity, translate(0, 100,
            // 400) sets indices 3, 7 and 11 to 0, 100 and 400.
            this.matrix[row * 4 + 3] += this.matrix[row * 4] * x + this.matrix[row * 4 + 1] * y + this.matrix[row * 4 + 2] * z;
        }
    }

    public final float lookup(int i) {
        return this.matrix[i];
    }
}
