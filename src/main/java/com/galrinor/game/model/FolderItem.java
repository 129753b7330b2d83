/*
 * Holds one gallery folder entry as immutable values; all four are fixed by the constructor and
 * read back through getters only.
 */
package com.galrinor.game.model;

/**
 * An image folder of the gallery: its path (empty for "all"), display name, the URI of its
 * newest image as cover, and its image count.
 */
public class FolderItem {
    private final String path;
    private final String name;
    private final String coverUri;
    private final int count;

    public FolderItem(String path, String name, String coverUri, int count) {
        this.path = path;
        this.name = name;
        this.coverUri = coverUri;
        // count is stored as given; nothing here checks it against the images actually found under
        // path.
        this.count = count;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public int getCount() {
        return count;
    }
}
