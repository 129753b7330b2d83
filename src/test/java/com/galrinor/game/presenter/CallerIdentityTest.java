/*
 * Drives caller selection on the main screen through real activity hand-offs under Robolectric:
 * picking a contact, choosing a preset avatar, picking a gallery photo that is cropped, and
 * choosing a call from the history, plus emptying the history. Rows backs both the contacts and
 * the MediaStore authorities with one in-memory SQL table, and photo fills it with pictures whose
 * bytes the shadow content resolver serves. Each hop reads the started request with started,
 * builds the next activity from its intent with open, and returns its result with back, which
 * requires the activity to have finished. idle runs the main looper after each step so posted work
 * settles.
 */
package com.galrinor.game.presenter;

import static org.junit.Assert.*;
import static org.robolectric.Robolectric.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.galrinor.game.*;
import com.galrinor.game.model.HistoryEntry;
import com.galrinor.game.persistance.AlarmDatabaseHelper;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import app.logging.Logger;
import app.prefs.AppPrefs;
import java.io.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Caller from contacts, caller picture and call history from the main screen: contact, preset, gallery with crop, history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallerIdentityTest {
    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stop();
    }

    /** The contacts or MediaStore provider of a test: rows in one SQL table. */
    public static class Rows extends ContentProvider {
        /**
         * In-memory database with the default cursor factory, one per provider instance.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override public boolean onCreate() {
            // One table holds the columns of both uses: _data, bucket_display_name and date_added
            // for photos, data1 and display_name for phone contacts.
            db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, _data, bucket_display_name, date_added, data1, display_name)");
            return true;
        }

        @Override public Cursor query(Uri uri, String[] p, String where, String[] args, String order) {
            String id = uri.getLastPathSegment();
            // Thumbnail paths return null; a uri ending in a numeric id, say /3, returns only row
            // 3 and ignores selection and order; any other uri runs the given selection, arguments
            // and sort order.
            return uri.getPath().contains("thumbnails") ? null : id.matches("\\d+")
                    ? db.query("t", p, "_id = " + id, null, null, null, null) : db.query("t", p, where, args, null, null, order);
        }

        @Override public Uri insert(Uri uri, ContentValues row) {
            // Appends the new row id to the uri, so the returned uri later takes the single-row
            // branch of query.
            return ContentUris.withAppendedId(uri, db.insert("t", null, row));
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts the row of an 80x60 picture in folder into MediaStore, its bytes behind its uri. */
    static Uri photo(String folder, String name, long dateAdded) {
        var png = new ByteArrayOutputStream();
        var bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        // The colour follows the name hash so each photo looks different in saved screens; OR-ing
        // 0xFF000000 forces it opaque.
        bitmap.eraseColor(0xFF000000 | name.hashCode() * 997);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        var row = new ContentValues();
        row.put("_data", "/sdcard/DCIM/" + folder + "/" + name);
        row.put("bucket_display_name", folder);
        row.put("date_added", dateAdded);
        // Reaches Rows only if the test registered it for MediaStore.AUTHORITY first.
        var uri = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // Opening the returned uri yields the PNG bytes, so loaders and the cropper decode an
        // 80x60 image.
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static IntentForResult started(Activity from, int requestCode) {
        // Takes the oldest pending start-for-result request off the queue and checks its code, so
        // each request is read once.
        var next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    static <T extends Activity> T open(Class<T> type, IntentForResult request) {
        // Built from the request's intent so the activity sees the action and extras its caller
        // sent.
        T activity = buildActivity(type, request.intent).setup().get();
        idle();
        return activity;
    }

    /** Hands the result of the finished activity to the one that started it. */
    static void back(Activity from, IntentForResult request, Activity to) {
        assertTrue(from.isFinishing());
        // Delivers the finished activity's result code and intent as the system would for the
        // original request.
        shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row not laid out, so position must be on
     * screen.
     */
    static void tap(View list, int position) {
        ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int icon(Activity activity, int id) {
        // Yields the drawable resource the image was created from, such as R.drawable.ic_minus.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static ActivityController<MainActivity> main() {
        var main = buildActivity(MainActivity.class).setup();
        // The loop below drains every request the launch started, so later started calls see only
        // requests the test triggers.
        idle();
        while (shadowOf(main.get()).getNextStartedActivityForResult() != null) ;
        return main;
    }

    static AlarmDatabaseHelper calls() {
        // Opens the app's database helper directly to insert and read history rows.
        return new AlarmDatabaseHelper(app(), new Logger("test", Logger.LogLevel.DBG));
    }

    static void call(String name, String image) {
        // The number is the name plus " 1", for example "Mom 1"; date and time are fixed.
        calls().insertHistory(new HistoryEntry(0, name, name + " 1", image, "3/5/2024", "00:42"));
    }

    @Test
    public void contactPickFillsNameAndNumber() throws Exception {
        shadowOf(app()).grantPermissions("android.permission.READ_CONTACTS");
        setupContentProvider(Rows.class, "com.android.contacts");
        var row = new ContentValues();
        row.put("data1", "555 0101");
        row.put("display_name", "Bob");
        // The returned uri ends in the new row's id, which the pick result hands back.
        var picked = app().getContentResolver().insert(Phone.CONTENT_URI, row);
        var picker = new ComponentName("com.android.contacts", "Picker");
        var filter = new IntentFilter(Intent.ACTION_PICK, Phone.CONTENT_TYPE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an activity handling ACTION_PICK of phone numbers, so the pick intent resolves
        // to something.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(picker, filter);
        var main = main().get();

        main.findViewById(R.id.contact).performClick();
        // Answers the pick request (1001) with the contact's uri; the single-row query supplies
        // Bob's name and number.
        shadowOf(main).receiveResult(started(main, 1001).intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("Bob", text(main, R.id.name));
        assertEquals("555 0101", text(main, R.id.phone));
    }

    @Test
    public void presetPickSetsTheCallerAndMinusClearsThePicture() throws IOException {
        var controller = main();
        var main = controller.get();
        main.findViewById(R.id.img_profile).performClick();
        var choose = started(main, 256);
        // The main screen is paused and stopped while the chooser is in front and restarted after
        // the result, following the real lifecycle.
        controller.pause().stop();
        var chooser = open(AvatarChoosingActivity.class, choose);
        Screens.save(chooser.getWindow().getDecorView(), "AvatarChooser");
        // Preset 0 sets the fakecall_select_2 name, the number (213) 654-765 and the stored image
        // "pizza_uri".
        tap(chooser.findViewById(R.id.rcl_avt), 0);
        back(chooser, choose, main);
        controller.restart().resume();
        idle();

        assertEquals(main.getString(R.string.fakecall_select_2), text(main, R.id.name));
        assertEquals("(213) 654-765", text(main, R.id.phone));
        assertEquals("pizza_uri", AppPrefs.getUriImage(main));
        // With a picture set, the plus icon becomes a minus; tapping it clears the picture and
        // restores the plus and the default account icon.
        assertEquals(R.drawable.ic_minus, icon(main, R.id.img_plus));
        main.findViewById(R.id.img_plus).performClick();
        assertNull(AppPrefs.getUriImage(main));
        assertEquals(R.drawable.ic_plus, icon(main, R.id.img_plus));
        assertEquals(R.drawable.ic_account, icon(main, R.id.img_profile));
    }

    @Test
    public void galleryPickCropsThePhotoSquareForTheMainScreen() throws IOException {
        setupContentProvider(Rows.class, MediaStore.AUTHORITY);
        photo("Camera", "a.png", 100);
        shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        var main = main().get();
        // The chooser and the gallery are both requested with code 256.
        main.findViewById(R.id.img_plus).performClick();
        var choose = started(main, 256);
        var chooser = open(AvatarChoosingActivity.class, choose);
        chooser.findViewById(R.id.btn_open_gallery).performClick();
        var browse = started(chooser, 256);
        var gallery = open(GalleryActivity.class, browse);

        tap(gallery.findViewById(R.id.rcl_photo), 0);
        var crop = started(gallery, 203);
        // The crop activity must finish on its own after idling; its result then travels gallery,
        // chooser, main, in reverse order of starting.
        back(open(CropImageActivity.class, crop), crop, gallery);
        back(gallery, browse, chooser);
        back(chooser, choose, main);
        // The stored picture is a uri whose path is a file; decoding that file gives the cropped
        // image.
        var cropped = BitmapFactory.decodeStream(new FileInputStream(Uri.parse(AppPrefs.getUriImage(main)).getPath()));
        // The 80x60 photo is cut to a 60x60 square, its short side.
        assertEquals(60, cropped.getWidth());
        assertEquals(60, cropped.getHeight());
    }

    @Test
    public void historyListsNewestFirstAndATapMakesTheEntryTheCaller() throws IOException {
        // Inserted Ann, Bea, Mom; newest first lists Mom, Bea, Ann, so row 1 is Bea.
        call("Ann", null);
        call("Bea", "pizza_uri");
        call("Mom", "mom_uri");
        var main = main().get();
        shadowOf(main).clickMenuItem(R.id.history);
        var list = started(main, 2802);
        var history = open(CallHistoryActivity.class, list);
        Screens.save(history.getWindow().getDecorView(), "CallHistory");
        RecyclerView rows = history.findViewById(R.id.listHistory);
        assertEquals("Bea", ((TextView) rows.getChildAt(1).findViewById(R.id.txt_history_name)).getText().toString());

        // Row 0 is Mom; the tap finishes history with result code 2604.
        tap(rows, 0);
        assertEquals(2604, shadowOf(history).getResultCode());
        back(history, list, main);
        // Name, number and picture come from Mom's entry, and the minus icon shows a picture is
        // set.
        assertEquals("Mom", text(main, R.id.name));
        assertEquals("Mom 1", text(main, R.id.phone));
        assertEquals("mom_uri", AppPrefs.getUriImage(main));
        assertEquals(R.drawable.ic_minus, icon(main, R.id.img_plus));
    }

    @Test
    public void deleteAsksThenEmptiesTheHistoryForGood() {
        call("Ann", null);
        var main = main().get();
        shadowOf(main).clickMenuItem(R.id.history);
        var history = open(CallHistoryActivity.class, started(main, 2802));

        // The positive button confirms the deletion.
        shadowOf(history).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, history.findViewById(R.id.noHistory).getVisibility());
        assertTrue(calls().loadHistory().isEmpty());
        // A freshly built history screen also finds no rows, so the deletion reached the database.
        history = buildActivity(CallHistoryActivity.class).setup().get();
        assertEquals(View.VISIBLE, history.findViewById(R.id.noHistory).getVisibility());
    }
}
