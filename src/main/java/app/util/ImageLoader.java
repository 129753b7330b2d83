package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.e_2;

import com.bumptech.glide.b_2;
import com.bumptech.glide.i;
import com.bumptech.glide.j;
import com.bumptech.glide.q.a;
import com.bumptech.glide.q.f_2;
import com.galrinor.game.R;

public class ImageLoader {
    public static void loadImage(final Context context, final ImageView imageView, String uri, boolean isOriginalSize) {
        if (uri == null || uri.isEmpty()) return;

        int defaultImage = 0;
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

        j requestManager = b_2.t(context);
        i<Drawable> drawableTypeRequest;
        a<f_2> requestOptions;
        if (uri != null) {
            drawableTypeRequest = requestManager.q(uri);
            requestOptions = isOriginalSize ? f_2.n0() : new f_2().Z(320, 320);
        } else {
            drawableTypeRequest = requestManager.p(defaultImage);
            requestOptions = isOriginalSize ? f_2.n0() : new f_2().Z(320, 320);
        }

        drawableTypeRequest.b(requestOptions).y0(imageView);
    }

    public static void loadImageDirect(final Context context, final ImageView imageView, String uri, boolean isOriginalSize) {
        if (uri == null || uri.isEmpty()) return;

        i<Drawable> drawableTypeRequest = b_2.t(context)
                .q(uri);

        if (isOriginalSize)
            drawableTypeRequest = drawableTypeRequest.b(f_2.n0());

        drawableTypeRequest.y0(imageView);
    }

    public static void hideSystemUi(e_2 activity) {
        activity.getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
