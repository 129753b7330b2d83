/*
 * Drives the main screen's settings, drawer and dialogs under Robolectric with native graphics. It
 * covers the ringtone and vibration settings as the ringing screen honours them, the drawer's
 * privacy, rate and share entries, the question-mark guide, and the first-launch guide with its
 * try-now overlay and native ad. Static helpers set the launch counter and build MainActivity,
 * open the drawer and tap an item by its text, and settle the looper; SettingsDrawerRulesTest
 * reuses them by static import. Remote config is fed as JSON written to a temp file whose path
 * goes into the remoteconfig.file system property. Teardown clears that property, the test
 * purchases and Koin.
 */
package com.galrinor.game.presenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.hardware.camera2.*;
import android.media.*;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import app.ads.AdManager;
import app.prefs.AppPrefs;
import app.util.BillingManager;
import com.android.billingclient.api.*;
import com.galrinor.game.*;
import com.galrinor.game.alert.FakecallActivity;
import com.google.android.material.navigation.NavigationView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.util.DataSource;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

/** Settings, drawer and dialogs from the main screen: settings, drawer items, "?" menu, guide, rate dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsDrawerTest {
    @Before
    public void freshSingletons() throws Exception {
        // Each keeps its first Context: in this JVM, that of an earlier test's app, with other prefs.
        Singletons.clear(CallFeedbackPlayer.class, BillingManager.class, AdManager.class);
    }

    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stop();
        // System properties are JVM-wide, so leaving this one set would hand one test's remote
        // config to the next.
        System.clearProperty("remoteconfig.file");
        // testPurchases is reached through the class, so it is static and would keep one test's
        // purchases for the next.
        BillingClient.testPurchases.clear();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs main-looper tasks due within the next 500 ms of simulated time. closed() advances
        // further where a longer animation has to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static MainActivity main(int launches) {
        // The counter is written before the activity is built because launch behaviour depends on
        // it: tests pass 1 for the first-open guide, 2 for an even launch that may bring the rate
        // dialog, and 3 for an odd launch with neither.
        AppPrefs.setNumberGoHome(app(), launches);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return m;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static View item(MainActivity m, int title) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the title, ignoring case. get(0)
        // throws when nothing matches, which fails the calling test.
        m.findViewById(R.id.nv).findViewsWithText(found, m.getString(title), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** Opens the drawer and taps the item with this title (none for 0). */
    static DrawerLayout drawer(MainActivity m, int title) {
        DrawerLayout drawer = m.findViewById(R.id.layout_main);
        // Opened without animation, so the drawer is open at once instead of sliding over frames
        // that are never drawn.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        // The match is the item's label, so the click goes to its parent, the item row.
        if (title != 0) ((View) item(m, title).getParent()).performClick();
        idle();
        return drawer;
    }

    /** Robolectric draws no frames: settles the closing slide. */
    static boolean closed(DrawerLayout drawer) {
        // One second of looper time lets the close animation's posted steps run. computeScroll is
        // then called by hand, since no drawing pass calls it, before the open state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
        return !drawer.isDrawerOpen(GravityCompat.START);
    }

    static void config(String json) throws Exception {
        // Each call writes a new temp file, and the property points the app's remote config at it
        // until stopKoin clears the property.
        File file = File.createTempFile("remoteconfig", ".json");
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        System.setProperty("remoteconfig.file", file.getPath());
    }

    @Test
    public void settingsAreStoredAndTheRingingScreenHonoursThem() throws Exception {
        MainActivity m = main(3);
        m.findViewById(R.id.settings).performClick();
        // The settings screen is built from the intent the main screen started, so it runs as if
        // launched from there.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        idle();
        Screens.save(s.getWindow().getDecorView(), "settings");
        TextView label = s.findViewById(R.id.ringtone);
        s.findViewById(R.id.selectRingtone).performClick();
        // Choosing none stores the none label as both ringtone and ringtone name, and the label
        // shows it, so all three must match.
        dialog().findViewById(R.id.none).performClick();
        String none = s.getString(R.string.state_tab_item_speaking_no);
        assertEquals(Arrays.asList(none, none, none),
                Arrays.asList(AppPrefs.getDefaultRingtone(s), AppPrefs.getNameRingtone(s), label.getText().toString()));

        s.findViewById(R.id.selectRingtone).performClick();
        dialog().findViewById(R.id.media).performClick();
        // A media ringtone first asks for a permission with request code 111. Replying with 0,
        // PERMISSION_GRANTED, then opens the system ringtone picker with request code 2.
        assertEquals(111, shadowOf(s).getLastRequestedPermission().requestCode);
        s.onRequestPermissionsResult(111, new String[0], new int[]{0});
        ShadowActivity.IntentForResult picker = shadowOf(s).getNextStartedActivityForResult();
        // Action and request code are concatenated so one assertion checks both.
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER + 2, picker.intent.getAction() + picker.requestCode);
        Uri tone = Uri.parse("content://tones/7");
        // A one-row cursor is served for the picked URI, and any column read from it gives Bell,
        // so the label must show that title.
        shadowOf(s.getContentResolver()).setCursor(tone, new BaseCursor() { // one row, titled "Bell"
            boolean read;
            // read flips to true on the first call, so the first call returns true and every later
            // call returns false, ending the loop after one row.
            public boolean moveToNext() { return !read && (read = true); }
            public String getString(int column) { return "Bell"; }
        });
        // -1 is Activity.RESULT_OK. The picked URI becomes the default ringtone, and the cursor's
        // title becomes the label.
        shadowOf(s).receiveResult(picker.intent, -1, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone + " Bell", AppPrefs.getDefaultRingtone(s) + " " + label.getText());

        // Vibration is on by default, as the reset test shows, so one tap turns it off.
        s.findViewById(R.id.vibration).performClick();
        assertFalse(AppPrefs.isVibration(s));
        s.findViewById(R.id.back).performClick();
        idle();
        assertTrue(s.isFinishing());

        // The ringing screen: the tone plays, no vibration, the flash (on by default) blinks.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), tone), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on, so the first one is the ringing
        // screen's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        CameraManager cameras = app().getSystemService(CameraManager.class);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // A camera with a flash unit lets the ringing screen use the torch. The callback counts
        // the latch down when any torch turns on, which is how the blinking is observed.
        shadowOf(cameras).addCamera("0", flash);
        CountDownLatch torch = new CountDownLatch(1);
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            public void onTorchModeChanged(String id, boolean on) { if (on) torch.countDown(); }
        }, null);
        m.findViewById(R.id.btnStar).performClick();
        // Start launches the ringing screen through the application context, so its intent is read
        // from the application's shadow, not the activity's.
        Robolectric.buildActivity(FakecallActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        idle();
        // Waits up to two seconds for the torch to come on at least once.
        assertTrue(torch.await(2, TimeUnit.SECONDS));
        assertEquals(DataSource.toDataSource(app(), tone), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        // Vibration was switched off above, so the ringing screen must not vibrate.
        assertFalse(shadowOf(app().getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void privacyPolicyOpensTheLinkFromRemoteConfig() throws Exception {
        // The privacy link comes only from remote config, so the drawer item must open a VIEW
        // intent for exactly this string.
        config("{\"link_privacy_policy\":\"https://privacy.example/p\"}");
        MainActivity m = main(3);
        drawer(m, R.string.menu_privacy);
        Intent view = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://privacy.example/p", view.getAction() + " " + view.getDataString());
    }

    @Test
    public void rateOpensTheRateDialogWhoseRateButtonCountsAndOpensTheStore() {
        MainActivity m = main(3);
        drawer(m, R.string.menu_rate);
        dialog().findViewById(R.id.rate).performClick();
        // Tapping rate raises the stored rating count from 0 to 1 and opens the store page for
        // this package, while the main screen stays open.
        assertEquals(1, AppPrefs.getNumberRating(m));
        assertEquals("https://play.google.com/store/apps/details?id=" + m.getPackageName(),
                shadowOf(m).getNextStartedActivity().getDataString());
        assertFalse(m.isFinishing());
    }

    @Test
    public void shareOpensTheShareChooser() {
        MainActivity m = main(3);
        drawer(m, R.string.menu_share);
        Intent chooser = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share wraps a SEND intent in a chooser, and its text must end with this package's id
        // query.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + m.getPackageName()));
    }

    @Test
    public void theDrawerShowsItsItemsAndItsHeaderCloseClosesIt() throws Exception {
        MainActivity m = main(3);
        // Title 0 only opens the drawer, without tapping an item.
        DrawerLayout drawer = drawer(m, 0);
        Screens.save(m.getWindow().getDecorView(), "drawer");
        for (int title : new int[]{R.string.menu_buy, R.string.menu_privacy, R.string.menu_rate, R.string.menu_setting, R.string.menu_share}) {
            assertTrue(item(m, title).isShown());
        }
        ((NavigationView) m.findViewById(R.id.nv)).getHeaderView(0).findViewById(R.id.close).performClick();
        assertTrue(closed(drawer));
    }

    @Test
    public void questionMarkMenuOpensTheGuide() {
        MainActivity m = main(3);
        // Clicks the question-mark toolbar item through the shadow, without opening the menu.
        shadowOf(m).clickMenuItem(R.id.ask);
        Dialog guide = dialog();
        assertNotNull(guide.findViewById(R.id.tips));
        guide.findViewById(R.id.close).performClick();
        assertFalse(guide.isShowing());
    }

    @Test
    public void firstOpenGuideCloseShowsTryNowAndLoadsTheNativeAdUntilACall() throws Exception {
        // Remote config supplies native ad unit ids for the home-top and first-call placements.
        config("{\"values_native_ads_new\":{\"ID_NATIVE_HOME_TOP\":\"top\",\"ID_NATIVE_FIRST_CALL\":\"first\"}}");
        // Launch count 1 is the first open, so the guide dialog shows on its own at start.
        MainActivity m = main(1);
        dialog().findViewById(R.id.close).performClick();
        idle();
        assertFalse(dialog().isShowing());
        // The overlays on the toolbar and page, and the try-now label, all show once the guide is
        // closed.
        int[] overlay = {R.id.vw_overlay_toolbar, R.id.vw_overlay_page, R.id.lbl_try};
        for (int id : overlay) assertEquals(View.VISIBLE, m.findViewById(id).getVisibility());
        LinearLayout ad = new LinearLayout(m);
        AdManager.getInstance(m).showNativeAd(ad);
        // With ids configured, the ad manager fills the given container with three child views.
        assertEquals(3, ad.getChildCount());
        m.findViewById(R.id.btnStar).performClick();
        assertEquals(FakecallActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Starting a call hides all three overlay views again.
        for (int id : overlay) assertEquals(View.GONE, m.findViewById(id).getVisibility());
    }
}
