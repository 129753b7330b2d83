/*
 * Wraps one path string unchanged; callers must tell a content URI from a file path themselves.
 */
package com.galrinor.game.model;

/**
 * A photo of the gallery: a content URI string (API 29 and up) or a file path.
 */
public class MediaItem {
    private final String path;

    public MediaItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
