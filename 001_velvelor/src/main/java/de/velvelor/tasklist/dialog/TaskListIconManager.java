/*
 * Loads task-list icons as classpath images under /icon/task_list_icon and caches each one by its
 * file name in a static map, so repeated lookups of a loaded name return the same image object.
 * getIcon does the loading and caching, and getIconOrDefaultIcon wraps it with a fallback to the
 * default icon. getAllIcons reads the icon names once from a properties resource, one name per
 * line, and resolves each through getIcon. The name list and the image map are static, so every
 * caller shares them.
 */
package de.velvelor.tasklist.dialog;

import de.velvelor.base.util.XFileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.image.Image;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskListIconManager {
    public static final String DEFAULT_ICON_NAME = "folder-blue.png";

    private static final String ALL_ICONS_BASE_PATH = "/icon/task_list_icon";
    private static final String ALL_ICONS_PROPERTIES_PATH = "/icon/task_list_icon.properties";

    /**
     * Loads and caches the image as a side effect, so a true result means a later getIcon call for
     * the same name is a map hit.
     */
    public static boolean existsIcon(String name) {
        return getIcon(name) != null;
    }

    private static List<NamedImage> allIcons;

    /**
     * Builds the list lazily and returns the same list instance afterwards. If reading fails, the
     * error is logged and the partly filled list is kept, with no retry, because allIcons is no
     * longer null.
     */
    public static synchronized List<NamedImage> getAllIcons() {
        if (allIcons == null) {
            allIcons = new ArrayList<>();
            try {
                // The leading slash makes the resource path absolute, so the package of the class
                // used for the lookup does not change which file is found.
                BufferedReader br = new BufferedReader(XFileUtils.createReader(EditTaskListPM.class.getResource(ALL_ICONS_PROPERTIES_PATH)));
                String name = null;
                while ((name = br.readLine()) != null) {
                    // Each whole line is taken as a file name; a line with no matching image
                    // resource adds null to the list.
                    allIcons.add(getIcon(name));
                }
            } catch (IOException e) {
                LOG.error("Can not read '" + ALL_ICONS_PROPERTIES_PATH + "'", e);
            }
        }
        return allIcons;
    }

    private static final Map<String, NamedImage> IMAGE_CACHE = new HashMap<String, NamedImage>();

    /**
     * Only successful loads are cached, so a missing resource returns null and is looked up again
     * on the next call; for example, "folder-blue.png" is read from
     * "/icon/task_list_icon/folder-blue.png".
     */
    public static NamedImage getIcon(String name) {
        assert name != null;
        NamedImage image = IMAGE_CACHE.get(name);
        if (image == null) {
            String path = ALL_ICONS_BASE_PATH + "/" + name;
            InputStream is = TaskListIconManager.class.getResourceAsStream(path);
            if (is != null) {
                image = new NamedImage(is, name);
                IMAGE_CACHE.put(name, image);
            }
        }
        return image;
    }

    /**
     * Null names and names without a resource both end with the default icon; the result is null
     * only when the default resource itself is missing.
     */
    public static NamedImage getIconOrDefaultIcon(String name) {
        if (name == null) {
            name = DEFAULT_ICON_NAME;
        }

        NamedImage image = getIcon(name);
        if (image == null) {
            image = getIcon(DEFAULT_ICON_NAME);
        }
        return image;
    }

    /**
     * JavaFX image that keeps the icon name it was loaded under next to the decoded image data.
     */
    public static class NamedImage extends Image {
        private String name;

        public NamedImage(InputStream paramInputStream, String name) {
            super(paramInputStream);

            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private static final Log LOG = LogFactory.getLog(TaskListIconManager.class);
}
