/*
 * Checks small app utilities under Robolectric. These are the Optional wrapper and formatted
 * argument checks, PermissionUtils' request flow against a shadowed application, and the Glide
 * requests that ImageLoader builds for preset keys and for URIs. The image tests read the Request
 * that Glide stores in an ImageView tag and compare it with a request built by hand through the
 * same path. After each test, Glide and the global Koin context are torn down so that the next
 * test's fresh Application starts without them.
 */
package app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.*;
import com.galrinor.game.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Glide is held in a static, so tearing it down lets the next test build it against its
        // own Application.
        Glide.tearDown();
        GlobalContext.INSTANCE.stop();
    }

    @Test
    public void optionalAndPreconditions() {
        Optional<String> empty = Optional.empty();
        assertFalse(empty.isPresent());
        // getValue on an empty Optional throws NullPointerException rather than returning null.
        assertThrows(NullPointerException.class, empty::getValue);
        assertEquals(Optional.Companion.of("a"), Optional.ofNullable("a"));
        assertNotEquals(Optional.ofNullable("a"), empty);

        // The message is formatted in String.format style: "bad %s: %d" with "id" and 3 becomes
        // "bad id: 3".
        assertEquals("bad id: 3", assertThrows(IllegalArgumentException.class,
                () -> Preconditions.checkArgument(false, "bad %s: %d", "id", 3)).getMessage());
    }

    @Test
    public void requestsAllPermissionsWithTheReasonWhenOneIsMissing() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        String[] both = {"android.permission.READ_CONTACTS", "android.permission.RECORD_AUDIO"};
        // Only READ_CONTACTS is granted, so RECORD_AUDIO is still missing.
        shadowOf(app).grantPermissions(both[0]);

        // With one permission missing, the call returns false, requests the whole array (not just
        // the missing one) and shows the reason as a toast.
        assertFalse(PermissionUtils.requestPermissionsIfNeeded(activity, both, 12, "need them"));
        assertArrayEquals(both, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("need them", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(both[1]);
        // With both permissions granted, it returns true and makes no new request: the last
        // request code stays 12 and no second toast appears.
        assertTrue(PermissionUtils.requestPermissionsIfNeeded(activity, both, 13, "need them"));
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    Request loaded(String key, boolean originalSize) {
        ImageView view = new ImageView(app);
        ImageLoader.loadImage(app, view, key, originalSize);
        // Glide keeps the view's current request under this tag. A null tag means no load was
        // started.
        return (Request) view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
    }

    Request glide(RequestBuilder<?> builder) {
        // Builds the expected request the same way, by loading into a throwaway ImageView and
        // reading the same tag.
        return (Request) builder.into(new ImageView(app)).getView().getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
    }

    @Test
    public void loadImageMapsPresetKeysToTheirDrawablesAndKeepsOriginalSizeOnRequest() {
        String uri = "content://media/external/images/media/1";
        RequestOptions original = RequestOptions.noTransformation();
        // The preset key "mom_uri" loads R.drawable.img_mom, resized to 320 by 320.
        assertTrue(loaded("mom_uri", false).isEquivalentTo(glide(Glide.with(app).load(R.drawable.img_mom).override(320, 320))));
        assertTrue(loaded(uri, true).isEquivalentTo(glide(Glide.with(app).load(uri).apply(original))));
        // Without originalSize, the URI request is not the untransformed one.
        assertFalse(loaded(uri, false).isEquivalentTo(glide(Glide.with(app).load(uri).apply(original))));
        // An empty key starts no request, so the tag stays null.
        assertNull(loaded("", false));
    }
}
