/*
 * Drives the whole app under Robolectric, from SplashActivity to MainActivity and
 * FirstCallResultActivity, with the remote config read from ads.json. It checks banners,
 * interstitials, native ads, analytics events and the billing flow that switches ads off. Before
 * every test, newProcess releases the surviving singletons and empties the recorded ad units and
 * analytics events. After every test, stop clears the config property, the test purchases and
 * Koin. launch is the shared entry: it runs the splash and then builds the main screen from the
 * intent the splash started.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.galrinor.game.Singletons;
import com.galrinor.game.R;
import com.galrinor.game.Screens;
import com.galrinor.game.presenter.FirstCallResultActivity;
import com.galrinor.game.presenter.MainActivity;
import com.galrinor.game.presenter.SplashActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.prefs.AppPrefs;
import app.util.BillingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Ads, remote config, analytics and billing: the app run with a remote config that allows ads (ads.json). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        // AdManager and BillingManager are per-process singletons; Robolectric keeps them from test to test.
        AdManager.getInstance(app).releaseInstance();
        // Dropping the BillingManager instance makes the next use in this test build a fresh one.
        Singletons.clear(BillingManager.class);
        PublisherInterstitialAd.shownAdUnits.clear();
        FirebaseAnalytics.loggedEvents.clear();
        // The property is set before any activity is built, so the first AdManager of the test
        // sees ads.json.
        System.setProperty("remoteconfig.file", new File(getClass().getResource("ads.json").toURI()).getPath());
    }

    @After
    public void stop() {
        System.clearProperty("remoteconfig.file");
        BillingClient.testPurchases.clear();
        AdManager.getInstance(app).releaseInstance();
        GlobalContext.INSTANCE.stop();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private MainActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // 3400 ms of main-looper time is enough here for the splash to start its next activity,
        // which the shadow then records.
        idle(3400);
        // The main screen is built from the intent the splash actually started, so whatever the
        // splash put into it reaches MainActivity as in a real run.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle(100);
        return main;
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void configIsAppliedAndTheMainScreenShowsTheBanner() throws Exception {
        MainActivity main = launch();

        LinearLayout ads = main.findViewById(R.id.adMobView);
        // The box holds three children: index 1 is the text labelled native_ad and index 2 is the
        // AdView banner.
        assertEquals(3, ads.getChildCount());
        assertEquals(main.getString(R.string.native_ad), ((TextView) ads.getChildAt(1)).getText().toString());
        assertTrue(ads.getChildAt(2) instanceof AdView);
        // The class-level NATIVE graphics mode lets the saved capture show real rendering instead
        // of blank views.
        Screens.save(main.getWindow().getDecorView(), "MainActivity-banner");
    }

    @Test
    public void oneInterstitialASessionTheSplashOneSoTheSpeakDialogClosesAtOnce() {
        MainActivity main = launch();
        // Launching alone shows the splash interstitial, which uses up the session's single slot.
        assertEquals(List.of("inter-splash"), PublisherInterstitialAd.shownAdUnits);

        main.findViewById(R.id.speak).performClick();
        assertTrue(FirebaseAnalytics.loggedEvents.contains("click_text_voice"));
        Dialog speak = ShadowDialog.getLatestDialog();
        speak.findViewById(R.id.close).performClick();
        // Because the slot is used, the dialog closes without waiting on an ad, and no second unit
        // is recorded after idling.
        assertFalse(speak.isShowing());
        idle(100);
        assertEquals(List.of("inter-splash"), PublisherInterstitialAd.shownAdUnits);
    }

    @Test
    public void theNativeAdLoadedWithTheOverlayShowsOnTheFirstCallPage() throws Exception {
        launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick(); // the first-open guide
        idle(100);

        // The page is built directly, without an intent; the native ad loaded earlier is already
        // bound, so the test ad's headline and body show at once.
        FirstCallResultActivity page = Robolectric.buildActivity(FirstCallResultActivity.class).setup().get();
        LinearLayout ads = page.findViewById(R.id.adMobView);
        NativeAdView ad = (NativeAdView) ads.getChildAt(2);
        assertEquals("Test ad", ((TextView) ad.getHeadlineView()).getText().toString());
        assertEquals("Test ad body", ((TextView) ad.getBodyView()).getText().toString());
        Screens.save(page.getWindow().getDecorView(), "FirstCallResultActivity-native");
        page.findViewById(R.id.btn_ok).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void premiumShowsNoBannerNoInterstitialAndNoNativeAd() {
        // Premium is set before launch, so the banner box stays empty and no interstitial, not
        // even the splash one, is shown.
        AppPrefs.setPremium(app, true);
        MainActivity main = launch();
        assertEquals(0, main.<LinearLayout>findViewById(R.id.adMobView).getChildCount());
        assertTrue(PublisherInterstitialAd.shownAdUnits.isEmpty());

        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        idle(100);
        FirstCallResultActivity page = Robolectric.buildActivity(FirstCallResultActivity.class).setup().get();
        assertEquals(0, page.<LinearLayout>findViewById(R.id.adMobView).getChildCount());
    }

    @Test
    public void aPurchaseReportedByTheStoreIsAcknowledgedAndTurnsAdsOff() {
        MainActivity main = launch();
        LinearLayout ads = main.findViewById(R.id.adMobView);
        AdManager adManager = AdManager.getInstance(app);
        // Fires the buy menu item as if it were tapped, which opens the VIP dialog; idling then
        // lets billing finish its first check.
        main.<NavigationView>findViewById(R.id.nv).getMenu().performIdentifierAction(R.id.buy, 0);
        Dialog vip = ShadowDialog.getLatestDialog();
        idle(100);
        assertFalse(AppPrefs.isPremium(app)); // connected; no purchase history

        // A purchase added to the test list is what the store reports once OK is pressed in the
        // VIP dialog.
        BillingClient.testPurchases.add(new Purchase(1, false, "token"));
        vip.findViewById(R.id.btn_ok).performClick();
        idle(100);
        assertTrue(AppPrefs.isPremium(app));
        assertEquals(main.getString(R.string.alert_buy_success), ShadowToast.getTextOfLatestToast());
        // Turning premium on empties the main screen's ad box and releases AdManager, so
        // getInstance now returns a different object.
        assertEquals(0, ads.getChildCount());
        assertNotSame(adManager, AdManager.getInstance(app));
    }
}
