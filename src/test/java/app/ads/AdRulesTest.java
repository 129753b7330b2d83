/*
 * Runs AdManager and NativeAdViewHolder under Robolectric against remote-config JSON files chosen
 * through the remoteconfig.file system property. It checks what they do with those values: partial
 * parsing, country gating of banners, session capping and the interval of interstitials, and
 * cutting of native ad bodies. Every test builds a fresh AdManager with the adManager helper and
 * advances the paused main looper with idle. PublisherInterstitialAd.shownAdUnits records each
 * unit shown, so it is emptied before every test; the property, the singleton and Koin are reset
 * after every test.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrinor.game.R;
import com.galrinor.game.presenter.SplashActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.nativead.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.prefs.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** The rules AdManager and NativeAdViewHolder apply to the remote config and the ads. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts how often an interstitial callback has run; JUnit builds a new instance per test, so
     * it starts at 0 each time.
     */
    private int finished;

    @Before
    public void clear() {
        PublisherInterstitialAd.shownAdUnits.clear();
    }

    @After
    public void stop() {
        System.clearProperty("remoteconfig.file");
        AdManager.getInstance(app).releaseInstance();
        // Stopping Koin's global context lets the next test's application start it again without
        // finding it already running.
        GlobalContext.INSTANCE.stop();
    }

    private static void idle(long ms) {
        // Runs the work posted to the main looper that falls due within ms; the tests idle after
        // each step whose effect only shows once posted work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A new AdManager with the config of the named file (none: an empty config), applied. */
    private AdManager adManager(String config) throws Exception {
        // Releasing first matters, because otherwise getInstance would hand back the manager built
        // with the previous test's config.
        AdManager.getInstance(app).releaseInstance();
        if (config == null) {
            System.clearProperty("remoteconfig.file");
        } else {
            // getResource resolves the bare name against this class's package, so the JSON files
            // sit in the app/ads test resources.
            System.setProperty("remoteconfig.file", new File(getClass().getResource(config).toURI()).getPath());
        }
        AdManager adManager = AdManager.getInstance(app);
        // Every manager starts with zero interstitials counted as shown, whatever an earlier
        // instance recorded.
        adManager.setShownCount(0);
        idle(10);
        return adManager;
    }

    private void show(AdManager adManager) {
        // Passes the splash weight as the interstitial's weight and counts each callback in
        // finished.
        adManager.showInterstitial(adManager.getSplashAdWeight(), () -> finished++);
    }

    @Test
    public void aMissingKeyOrBadNumberStopsItsParseAndKeepsTheFieldsReadBefore() throws Exception {
        // The test name states that a missing key or bad number ends only the parse it occurs in.
        // Values read earlier from broken.json therefore keep their config numbers, while the ids
        // whose parse stopped read "nothing".
        AdManager adManager = adManager("broken.json");
        assertEquals(2, adManager.getSplashInterstitialStart());
        assertEquals(3, adManager.getCancelCallInterstitialStart());
        assertEquals(1, adManager.getSplashAdWeight());
        assertEquals(5, adManager.getTimerAdWeight()); // "x:inter-timer"
        assertEquals(5, adManager.getPopTextAdWeight());
        assertEquals(4, adManager.getBannerStart());
        assertEquals("banner-home", adManager.getBannerHomeBottomId());
        assertEquals("nothing", adManager.getBannerTimerBottomId());
        assertEquals("nothing", adManager.getNativeFirstCallId()); // ID_NATIVE_HOME_TOP missing
    }

    private int bannerViews(String config, String country) throws Exception {
        // Sets the SIM country, which CountryUtils.getCountryCode reads before the network country
        // or the locale.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso(country);
        AdManager adManager = adManager(config);
        LinearLayout box = new LinearLayout(app);
        adManager.showBannerAd(box, "banner", 10);
        idle(10);
        // Three children mean the ad views were added, and zero means the country was refused.
        return box.getChildCount();
    }

    @Test
    public void theDenyListWinsOverTheAllowListAndAnEmptyConfigDeniesOnlyMmAndKh() throws Exception {
        // countries.json admits us and refuses kh and fr, with kh being the case where the deny
        // list wins over the allow list. With no config, fr passes and mm is still refused.
        assertEquals(3, bannerViews("countries.json", "us"));
        assertEquals(0, bannerViews("countries.json", "kh"));
        assertEquals(0, bannerViews("countries.json", "fr"));
        assertEquals(3, bannerViews(null, "fr"));
        assertEquals(0, bannerViews(null, "mm"));
    }

    @Test
    public void eachBannerThatLoadsOrLoadsAgainIsShownOnceInItsOwnBox() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
        AdManager adManager = adManager(null);
        LinearLayout first = new LinearLayout(app), second = new LinearLayout(app);
        adManager.showBannerAd(first, "banner", 10);
        adManager.showBannerAd(second, "banner", 10);
        idle(10);
        ((AdView) first.getChildAt(2)).loadAd(null);
        idle(10);
        assertEquals(3, first.getChildCount());
        assertEquals(3, second.getChildCount());
    }

    @Test
    public void aSessionShowsItsCountOfInterstitialsNoneWhileACountdownRunsThenANewSessionStarts() throws Exception {
        AdManager adManager = adManager("ads.json");
        // The session is measured from this start time; moving it 600 000 ms (10 minutes) back
        // below lets the next show open a new session.
        SplashActivity.startTime = System.currentTimeMillis();
        show(adManager);
        assertEquals(0, finished); // shown: the callback waits for the close
        idle(10);
        assertEquals(1, finished);
        show(adManager);
        assertEquals(2, finished); // capped: at once
        SplashActivity.startTime -= 600_000;
        // While the fake-call countdown is flagged as running, the interstitial is skipped and the
        // callback runs at once, taking finished from 2 to 3.
        AppPrefs.setRunTimerFakecall(app, true);
        show(adManager);
        assertEquals(3, finished);
        AppPrefs.setRunTimerFakecall(app, false);
        // With the countdown off and the session 10 minutes old, the ad is shown again, so
        // finished stays at 3 until that ad closes.
        show(adManager);
        assertEquals(3, finished);
        // Two ads in total: the first show and the one after the session reset.
        assertEquals(2, PublisherInterstitialAd.shownAdUnits.size());
    }

    @Test
    public void anInterstitialWaitsTheIntervalAfterTheLastShow() throws Exception {
        // Every call starts a session; the interval is 1 s of wall-clock time (AdManager reads Calendar).
        AdManager adManager = adManager("interval.json");
        show(adManager);
        idle(10);
        show(adManager);
        assertEquals(1, PublisherInterstitialAd.shownAdUnits.size());
        // Sleeping the full 1000 ms lets the third call get past the interval that blocked the
        // second.
        Thread.sleep(1000);
        show(adManager);
        assertEquals(2, PublisherInterstitialAd.shownAdUnits.size());
    }

    private static String boundBody(String body) {
        NativeAdView view = (NativeAdView) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.layout_native_ads, null);
        // The stub returns null for icon, media and advertiser, so bind runs with only the
        // headline, body and call-to-action texts set.
        new NativeAdViewHolder(view).bind(view.getContext(), new NativeAd() {
            public void destroy() { }
            public String getAdvertiser() { return null; }
            public String getBody() { return body; }
            public String getCallToAction() { return "Open"; }
            public Bundle getExtras() { return new Bundle(); }
            public String getHeadline() { return "Headline"; }
            public Image getIcon() { return null; }
            public MediaContent getMediaContent() { return null; }
        });
        return ((TextView) view.getBodyView()).getText().toString();
    }

    @Test
    public void theNativeBodyIsCutAt91Characters() {
        // 91 characters pass unchanged; 92 characters are cut back to the first 91 with "..."
        // appended, giving 94.
        String body91 = "b".repeat(91);
        assertEquals(body91, boundBody(body91));
        assertEquals(body91 + "...", boundBody(body91 + "c"));
    }
}
