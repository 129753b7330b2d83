/*
 * Checks two rule sets of the main screen. The first is what the Reset entry in the drawer puts
 * back, in the prefs, on screen and on external storage. The second is the mix of launch count,
 * cancelled calls and ratings that decides when the rate dialog shows, on launch and on Back, plus
 * the Hindi dislike path. Setup, teardown and the helpers main, drawer, dialog, closed and app
 * come from SettingsDrawerTest, by static import and throwaway instances, so both classes clear
 * singletons and stop Koin the same way.
 */
package com.galrinor.game.presenter;

import static com.galrinor.game.presenter.SettingsDrawerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.*;
import androidx.drawerlayout.widget.DrawerLayout;
import app.prefs.AppPrefs;
import com.galrinor.game.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import java.io.File;
import java.util.*;

/** What Reset to defaults resets, and when the rate dialog comes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerRulesTest {
    @Before
    public void freshSingletons() throws Exception {
        // The new instance only serves to run its setup, which works on static state and keeps
        // nothing in the instance.
        new SettingsDrawerTest().freshSingletons();
    }

    @After
    public void stopKoin() {
        new SettingsDrawerTest().stopKoin();
    }

    @Test
    public void resetRestoresEveryCallSettingClearsTheScreenAndDeletesTheAppFolderFiles() throws Exception {
        MainActivity m = main(3);
        File file = new File(Environment.getExternalStorageDirectory(), "fakecall2game/voice.mp3");
        file.getParentFile().mkdirs();
        // createNewFile must return true, so the file can't be left over from an earlier run, and
        // its later absence can only come from the reset.
        assertTrue(file.createNewFile());
        // Every call setting is moved off its default first, so each value in the expected list
        // below can only come from the reset.
        AppPrefs.setUriMedia(m, "content://media/1"); AppPrefs.setVoice(m, true); AppPrefs.setCallName(m, "Ann");
        AppPrefs.setCallPhone(m, "555"); AppPrefs.setStateMedia(m, "Song"); AppPrefs.setCountDownTimer(m, 10000);
        AppPrefs.setUriImage(m, "content://images/1"); AppPrefs.setDefaultRingtone(m, "content://tones/7");
        AppPrefs.setNameRingtone(m, "Bell"); AppPrefs.setVibration(m, false); AppPrefs.setFlash(m, false);
        // The labels and the picture are changed by hand as well, to show that the reset redraws
        // the screen and doesn't only rewrite the prefs.
        TextView name = m.findViewById(R.id.name), timer = m.findViewById(R.id.stateT), voice = m.findViewById(R.id.state);
        name.setText("Ann");
        timer.setText("10s");
        voice.setText("Song");
        ImageView picture = m.findViewById(R.id.img_profile);
        picture.setImageResource(R.drawable.img_girl);

        DrawerLayout drawer = drawer(m, R.string.menu_setting);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(m.getString(R.string.title_alert_default_settings), shadowOf(ask).getTitle().toString());
        // Confirming the reset must also close the drawer, and closed() settles the slide first.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(closed(drawer));
        String none = m.getString(R.string.state_tab_item_speaking_no);
        // Expected values, in the order of the getters below: empty media URI, voice off, the
        // default caller name and number, the none label, a zero countdown, no image, the default
        // ringtone entry with no ringtone name, then vibration and flash back on.
        assertEquals(Arrays.asList("", false, m.getString(R.string.text_icmcall_fakecall),
                        m.getString(R.string.phone_number_icmcall_fakecall), none, 0, null,
                        m.getString(R.string.log_item1_dialog_select_ringtone), null, true, true),
                Arrays.asList(AppPrefs.getUriMedia(m), AppPrefs.isVoice(m), AppPrefs.getCallName(m),
                        AppPrefs.getCallPhone(m), AppPrefs.getStateMedia(m), AppPrefs.getCountDownTimer(m), AppPrefs.getUriImage(m),
                        AppPrefs.getDefaultRingtone(m), AppPrefs.getNameRingtone(m), AppPrefs.isVibration(m), AppPrefs.isFlash(m)));
        // Empty name, NOW and the none label are joined with slashes, so one assertion checks all
        // three texts.
        assertEquals("/NOW/" + none, name.getText() + "/" + timer.getText() + "/" + voice.getText());
        assertEquals(R.drawable.ic_account, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertFalse(file.exists());
    }

    @Test
    public void launchShowsTheRateDialogAtEvenCountsAfterACancelledCallWhileRatedBelowTwice() {
        // launches, cancelled calls, rating count, shown
        for (int[] c : new int[][]{{2, 1, 0, 1}, {4, 3, 1, 1}, {3, 1, 0, 0}, {2, 0, 0, 0}, {2, 1, 2, 0}}) {
            AppPrefs.setCountCancelCall(app(), c[1]);
            AppPrefs.setNumberRating(app(), c[2]);
            // The latest dialog is taken before launching, so only a new dialog that carries the
            // rate button counts as shown, and one left over from an earlier row doesn't.
            Dialog before = dialog();
            main(c[0]);
            // The row itself is the assertion message, so a failure names its case.
            assertEquals(Arrays.toString(c), c[3] == 1, dialog() != before && dialog().findViewById(R.id.rate) != null);
        }
    }

    @Test
    public void backShowsTheRateDialogUntilDontAskAgainElseLeavesTheApp() {
        // Rating counts 0 and 1 both get the dialog on Back, but only at count 1 is the
        // don't-ask-again box visible. The activity stays open until a choice is tapped.
        for (int rating = 0; rating < 2; rating++) {
            AppPrefs.setNumberRating(app(), rating);
            MainActivity m = main(2);
            m.onBackPressed();
            Dialog rate = dialog();
            CheckBox never = rate.findViewById(R.id.is_dismiss);
            assertEquals(rating == 1, never.getVisibility() == View.VISIBLE);
            assertFalse(m.isFinishing());
            (rating == 1 ? never : rate.findViewById(R.id.cancel)).performClick();
            assertTrue(m.isFinishing());
        }
        // The second round set the count to 1 itself, so this 2 comes from the don't-ask-again
        // tap.
        assertEquals(2, AppPrefs.getNumberRating(app()));
        // Count 2 on an even launch, or count 0 on the odd launch 1, shows no dialog: the latest
        // dialog stays the same object and the activity finishes.
        for (int[] c : new int[][]{{2, 2}, {1, 0}}) { // launches, rating count: Back leaves at once
            AppPrefs.setNumberRating(app(), c[1]);
            MainActivity m = main(c[0]);
            Dialog before = dialog();
            m.onBackPressed();
            assertSame(before, dialog());
            assertTrue(m.isFinishing());
        }
    }

    @Test
    @Config(qualifiers = "hi")
    public void dislikeForHindiOpensMail() {
        MainActivity m = main(3);
        drawer(m, R.string.menu_rate);
        assertEquals("इसे नापसंद करें", ((TextView) dialog().findViewById(R.id.txtDislike)).getText().toString());
        dialog().findViewById(R.id.dislike).performClick();
        // The started activity is a chooser, so the mail intent is read from its EXTRA_INTENT and
        // must be a bare mail URI with no address.
        Intent mail = shadowOf(m).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
    }
}
