package app.anatomy.core.data;

import java.util.ArrayList;

/**
 * The entries of the anatomy database, loaded once and shared by every screen. Index i of the
 * list is the entry that the ranges of AdSettings count.
 */
public class EntryCache {
    public static ArrayList<ContentItem> entries;

    public static class ContentItem {
        public String title;
        /**
         * The name of the entry's raw image.
         */
        public String imageName;

        public ContentItem(String title, String imageName) {
            this.title = title;
            this.imageName = imageName;
        }
    }
}
