/*
 * Draws a view's current contents into an ARGB bitmap of its laid-out size and writes it as
 * target/screens/<name>.png, creating the folder when needed.
 */
package com.galrinor.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a PNG of a view (with @GraphicsMode(NATIVE), real pixels) to target/screens/.
 */
public final class Screens {
    private Screens() {
    }

    public static void save(View view, String name) throws IOException {
        File screens = new File("target/screens");
        // The result is ignored, because mkdirs also returns false when the folder already exists.
        screens.mkdirs();
        // The view must already be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
