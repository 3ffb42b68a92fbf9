// Stand-in for the M3G (JSR 184) class of this name: no registry serves M3G, and a renderer is
// not rebuilt. load opens the named resource, failing as M3G does when it is missing, and
// returns one node in place of the file's scene graph.
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

public class Loader {
    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("resource not found: " + name);
        }
        in.close();
        return new Object3D[] { new Node() };
    }
}
