/*
 * Checks the edges of choosing a caller picture and contact under Robolectric: how the gallery
 * groups and orders MediaStore photos, which screen the avatar chooser opens with only read
 * access, how a refused contacts permission is answered, and which activity results are ignored.
 * It reuses the Rows provider and the helpers of CallerIdentityTest through a static import. Its
 * own helpers read the photo grid back through the crop request each tap starts, and read row
 * texts from a list.
 */
package com.galrinor.game.presenter;

import static com.galrinor.game.presenter.CallerIdentityTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.galrinor.game.*;
import app.prefs.AppPrefs;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

/** The rules under the caller's identity: gallery queries, contact refusal, result codes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallerIdentityRulesTest {
    @After
    public void stopKoin() {
        // Stops the global Koin context so the next test's application starts with a fresh one.
        GlobalContext.INSTANCE.stop();
    }

    /** The photos of the grid in order, read from the crop each tap starts. */
    static List<Uri> grid(Activity gallery) {
        RecyclerView grid = gallery.findViewById(R.id.rcl_photo);
        List<Uri> photos = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            tap(grid, i);
            // Each tap must start exactly one crop request with code 203; started takes it off the
            // queue, so the next tap's request is the next one read.
            photos.add(started(gallery, 203).intent.getParcelableExtra("com.theartofdev.edmodo.cropper.SOURCE"));
        }
        return photos;
    }

    /** The texts of view id in the rows, joined by spaces. */
    static String rows(RecyclerView list, int id) {
        var rows = new StringJoiner(" ");
        // Only rows the RecyclerView has laid out as children are read, so rows off screen are
        // left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(id)).getText());
        }
        return rows.toString();
    }

    /** Gives Glide 2 s to load the pictures, then saves the screen. */
    static void save(Activity activity, String name) throws Exception {
        // Forty rounds of an idle followed by a real 50 ms sleep: the sleeps give work on other
        // threads wall-clock time, and each idle drains what reached the main looper.
        for (int i = 0; i < 40; i++, Thread.sleep(50)) idle();
        Screens.save(activity.getWindow().getDecorView(), name);
    }

    @Test
    public void galleryCountsFoldersWithAllFirstAndFiltersPhotosNewestFirst() throws Exception {
        // The photos are inserted into Rows before the activity is built, so the first load sees
        // all three.
        setupContentProvider(Rows.class, MediaStore.AUTHORITY);
        var oldCamera = photo("Camera", "a.png", 100);
        var screenshot = photo("Screenshots", "b.png", 200);
        var newCamera = photo("Camera", "c.png", 300);
        var gallery = buildActivity(GalleryActivity.class).setup().get();
        save(gallery, "GalleryPhotos");
        // date_added 300, 200, 100 orders the grid c, b, a.
        assertEquals(asList(newCamera, screenshot, oldCamera), grid(gallery));

        gallery.findViewById(R.id.lbl_title).performClick();
        save(gallery, "GalleryFolders");
        RecyclerView folders = gallery.findViewById(R.id.rcl_folder);
        // The all-photos entry comes first, then the folders; counts 3, 2, 1 are all three photos,
        // the two in Camera and the one in Screenshots.
        assertEquals(gallery.getString(R.string.all) + " Camera Screenshots", rows(folders, R.id.txt_folder_name));
        assertEquals("3 2 1", rows(folders, R.id.txt_folder_count));
        // Row 1 is Camera, so the grid keeps only its two photos, still newest first.
        tap(folders, 1);
        assertEquals(asList(newCamera, oldCamera), grid(gallery));
    }

    @Test
    public void readAccessWithoutWriteOpensTheGallery() {
        // Only READ_EXTERNAL_STORAGE is granted, not WRITE, and the gallery still opens with
        // request code 256.
        shadowOf(app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        var chooser = buildActivity(AvatarChoosingActivity.class).setup().get();
        chooser.findViewById(R.id.btn_open_gallery).performClick();
        assertEquals(GalleryActivity.class.getName(), started(chooser, 256).intent.getComponent().getClassName());
    }

    @Test
    public void contactRefusalGivesAToastWhileItMayBeExplainedElseTheSettingsDialog() {
        var main = main().get();
        main.findViewById(R.id.contact).performClick();
        var asked = shadowOf(main).getLastRequestedPermission();
        // The contact tap asks for READ_CONTACTS; its request code and permission array are reused
        // to answer it twice.
        assertEquals("android.permission.READ_CONTACTS", asked.requestedPermissions[0]);
        for (boolean explain : new boolean[]{true, false}) {
            // The first refusal comes while a rationale may still be shown, the second when it may
            // not.
            shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], explain);
            // -1 is PERMISSION_DENIED; 200 ms of looper time then let the response appear.
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        assertEquals(main.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        // One toast in total shows that only the first refusal made it; the second produced the
        // dialog with the contacts access guide.
        assertEquals(1, ShadowToast.shownToastCount());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.contacts_access_guide), message.getText().toString());
    }

    @Test
    public void onlyAnOkResultWithAPictureOrACallCarriesThePickBack() {
        var gallery = buildActivity(GalleryActivity.class).setup().get();
        // A cancelled crop (203) leaves the gallery open.
        gallery.onActivityResult(203, Activity.RESULT_CANCELED, null);
        assertFalse(gallery.isFinishing());
        var chooser = buildActivity(AvatarChoosingActivity.class).setup().get();
        // The chooser stays open on a cancelled 256 result and on an OK one whose intent carries
        // no picture.
        chooser.onActivityResult(256, Activity.RESULT_CANCELED, null);
        chooser.onActivityResult(256, Activity.RESULT_OK, new Intent());
        assertFalse(chooser.isFinishing());

        var main = main().get();
        // A cancelled chooser result stores no picture, even with a uri extra.
        main.onActivityResult(256, Activity.RESULT_CANCELED, new Intent().putExtra("uri", "x"));
        assertNull(AppPrefs.getUriImage(main));
        // A stored call name is set so a cancelled history result (2802) can be seen not to load
        // it: the name field stays empty.
        AppPrefs.setCallName(main, "Stored");
        main.onActivityResult(2802, Activity.RESULT_CANCELED, new Intent());
        assertEquals("", text(main, R.id.name));
    }
}
