/*
 * Caches loads in an array of Hashtables, one per group, keyed by path and created lazily by
 * kept(). loadImage and loadModel only call Image.createImage or the M3G Loader on a miss. After
 * unloadGroup, the next load of any path in that group reads the file afresh. Group numbers must
 * lie from 0 to 10; others throw ArrayIndexOutOfBoundsException.
 */
import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;

/**
 * Keeps what the scenes load, by group: the menu in group 1, the map in 4 and 8, each battle stage
 * its models in 5, 6, 7 or 10. A load of a path that its group already keeps returns the kept one,
 * and unloadGroup drops a whole group.
 */
public final class ResourceLoader {
    private static final Hashtable[] groups = new Hashtable[11];

    public static Image loadImage(int group, String path) throws IOException {
        Image image = (Image) kept(group).get(path);
        if (image == null) {
            image = Image.createImage(path);
            kept(group).put(path, image);
        }
        return image;
    }

    public static Node loadModel(int group, String path) throws IOException {
        Node node = (Node) kept(group).get(path);
        if (node == null) {
            // Only the first root object of the file is kept, cast to Node; a failed load throws
            // and stores nothing.
            node = (Node) Loader.load(path)[0];
            kept(group).put(path, node);
        }
        return node;
    }

    public static void unloadGroup(int group) {
        groups[group] = null;
    }

    private static Hashtable kept(int group) {
        if (groups[group] == null) {
            groups[group] = new Hashtable();
        }
        return groups[group];
    }
}
