/*
 * Glide helpers that put an image into an ImageView. loadImage swaps four fixed key strings for
 * bundled drawables and otherwise loads the string as given, downsampled to 320x320 unless
 * original size is requested. loadImageDirect skips both the key mapping and the resize.
 * hideSystemUi is a separate window helper.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.galrinor.game.R;

public class ImageLoader {
    public static void loadImage(final Context context, final ImageView imageView, String uri, boolean isOriginalSize) {
        // Null or empty input returns without touching the view, so any image already shown stays.
        if (uri == null || uri.isEmpty()) return;

        int defaultImage = 0;
        // Only exact key matches are replaced; any other string, such as a file path or URL, falls
        // through with defaultImage left at 0.
        switch (uri) {
            case "girl_friend_uri":
                uri = null;
                defaultImage = R.drawable.img_girl;
                break;
            case "boy_friend_uri":
                uri = null;
                defaultImage = R.drawable.img_man;
                break;
            case "pizza_uri":
                uri = null;
                defaultImage = R.drawable.img_pizza;
                break;
            case "mom_uri":
                uri = null;
                defaultImage = R.drawable.img_mom;
                break;
        }

        RequestManager requestManager = Glide.with(context);
        RequestBuilder<Drawable> drawableTypeRequest;
        BaseRequestOptions<RequestOptions> requestOptions;
        if (uri != null) {
            drawableTypeRequest = requestManager.load(uri);
            // override(320, 320) asks Glide for a 320x320 px decode; noTransformation drops
            // Glide's default transformations instead.
            requestOptions = isOriginalSize ? RequestOptions.noTransformation() : new RequestOptions().override(320, 320);
        } else {
            drawableTypeRequest = requestManager.load(defaultImage);
            requestOptions = isOriginalSize ? RequestOptions.noTransformation() : new RequestOptions().override(320, 320);
        }

        drawableTypeRequest.apply(requestOptions).into(imageView);
    }

    public static void loadImageDirect(final Context context, final ImageView imageView, String uri, boolean isOriginalSize) {
        if (uri == null || uri.isEmpty()) return;

        RequestBuilder<Drawable> drawableTypeRequest = Glide.with(context)
                .load(uri);

        // Without original size no options are applied, so Glide sizes the image from the
        // ImageView.
        if (isOriginalSize)
            drawableTypeRequest = drawableTypeRequest.apply(RequestOptions.noTransformation());

        drawableTypeRequest.into(imageView);
    }

    public static void hideSystemUi(AppCompatActivity activity) {
        // Stable, fullscreen layout flags hide the status bar and let content draw beneath it;
        // nothing here hides the navigation bar.
        activity.getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
