/*
 * Holds one caller preset as immutable values: all four fields are final, set once by the
 * constructor and only read back through getters.
 */
package com.galrinor.game.model;

import java.io.Serializable;

/**
 * A preset caller of the avatar chooser: picture (drawable id), name, number, and whether it is
 * the caller currently set. It travels back to the main screen as a Serializable extra.
 */
public class AvatarModel implements Serializable {
    private final int image;
    private final String name;
    private final String phone;
    private final boolean selected;

    public AvatarModel(int image, String name, String phone, boolean selected) {
        this.image = image;
        this.name = name;
        this.phone = phone;
        // selected is fixed here, so marking a different preset as current means building new
        // objects rather than changing this one.
        this.selected = selected;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isSelected() {
        return selected;
    }
}
