/*
 * Deletes children depth first, so each folder is already empty when its own delete runs. A plain
 * file or a missing path has no listing, so only the final delete runs. Failed deletes are
 * ignored.
 */
package unnamed;

import java.io.File;

public class FileUtil {
    /** Deletes a file, or a folder with all it holds. */
    public static void delete(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child.getPath());
            }
        }
        file.delete();
    }
}
