/*
 * Typed reads and writes of app settings kept in the default SharedPreferences of the given
 * Context. Each named getter or setter passes a fixed key and, for reads, a default to one of the
 * eight generic helpers at the bottom, which fetch the preferences again on every call. A getter
 * and setter that share a key must keep the same key string and value type: a value written under
 * one type and read under another makes SharedPreferences throw ClassCastException. Writes use
 * apply(), so a later read in the same process sees the new value at once while the disk write
 * finishes in the background.
 */
package app.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

import com.galrinor.game.R;

public class AppPrefs {
    /**
     * Reads true until false has been stored under this key, so the dialog counts as due on a
     * fresh install.
     */
    public static boolean shouldShowRatingDialog(Context context) {
        return AppPrefs.getBoolean(context, "should_show_rating_dialog", true);
    }

    /**
     * The count is stored as an int and reads as 0 until something has been written.
     */
    public static int getCountClickAskMeLater(Context context) {
        return AppPrefs.getInt(context, "count_click_ask_me_later", 0);
    }

    /**
     * Read with getLong to match setLastRingtonePopupTime; 0 means no time has been recorded yet.
     */
    public static long getLastRingtonePopupTime(Context context) {
        return AppPrefs.getLong(context, "last_time_clicked_ok_ringtone_popup", 0L);
    }

    public static boolean shouldShowFirstCallPage(Context context) {
        return AppPrefs.getBoolean(context, "show_first_call_page", true);
    }

    /**
     * Paired with getCallName; passing null to putString removes the key, so the next read falls
     * back to the resource default.
     */
    public static void setCallName(Context context, String name) {
        AppPrefs.putString(context, "CallName", name);
    }

    public static void setCallPhone(Context context, String number) {
        AppPrefs.putString(context, "CallPhone", number);
    }

    /**
     * Written with putLong under the same key getLastRingtonePopupTime reads, so reading this key
     * with getInt would throw.
     */
    public static void setLastRingtonePopupTime(Context context, long timestamp) {
        AppPrefs.putLong(context, "last_time_clicked_ok_ringtone_popup", timestamp);
    }

    public static void setCountCancelCall(Context context, int value) {
        AppPrefs.putInt(context, "CountCancelCall", value);
    }

    public static void setFirstCallPage(Context context, boolean value) {
        AppPrefs.putBoolean(context, "show_first_call_page", value);
    }

    public static void setCountDownTimer(Context context, int time) {
        AppPrefs.putInt(context, "CountDownTimer", time);
    }

    public static void setEnableFakecall(Context context, boolean enable) {
        AppPrefs.putBoolean(context, "EnableFakecall", enable);
    }

    /**
     * Despite the Is prefix, this key holds a String and is written and read through putString and
     * getString.
     */
    public static void setDefaultRingtone(Context context, String uri) {
        AppPrefs.putString(context, "IsDefaultRingtone", uri);
    }

    public static void setFlash(Context context, boolean on) {
        AppPrefs.putBoolean(context, "IsFlash", on);
    }

    public static void setPremium(Context context, boolean premium) {
        AppPrefs.putBoolean(context, "IsPremium", premium);
    }

    public static void setRunTimerFakecall(Context context, boolean run) {
        AppPrefs.putBoolean(context, "IsRunTimerFakecall", run);
    }

    public static void setVibration(Context context, boolean on) {
        AppPrefs.putBoolean(context, "IsVibration", on);
    }

    public static void setVoice(Context context, boolean on) {
        AppPrefs.putBoolean(context, "IsVoice", on);
    }

    public static void setNameRingtone(Context context, String name) {
        AppPrefs.putString(context, "NameRingtone", name);
    }

    public static void setNumberGoHome(Context context, int count) {
        AppPrefs.putInt(context, "NumberGoHome", count);
    }

    public static void setNumberRating(Context context, int rating) {
        AppPrefs.putInt(context, "NumberRating", rating);
    }

    public static void setNumberShowRingerMode(Context context, int count) {
        AppPrefs.putInt(context, "NumberShowRingerMode", count);
    }

    public static void setStateMedia(Context context, String state) {
        AppPrefs.putString(context, "StateMedia", state);
    }

    public static void setTextToSpeak(Context context, String text) {
        AppPrefs.putString(context, "TextToSpeak", text);
    }

    public static void setTimeCountDownState(Context context, int time) {
        AppPrefs.putInt(context, "TimeCountDownState", time);
    }

    public static void setTimeMilisState(Context context, int millis) {
        AppPrefs.putInt(context, "TimeMilisState", millis);
    }

    public static void setUriImage(Context context, String uri) {
        AppPrefs.putString(context, "UriImage", uri);
    }

    public static void setUriMedia(Context context, String uri) {
        AppPrefs.putString(context, "UriMedia", uri);
    }

    public static String getCallName(Context context) {
        // The resource default is resolved on every call, even when a value is stored, because
        // Java evaluates the argument before getString runs; a stored value takes precedence.
        return AppPrefs.getString(context, "CallName", context.getString(R.string.text_icmcall_fakecall));
    }

    public static String getCallPhone(Context context) {
        return AppPrefs.getString(context, "CallPhone", context.getString(R.string.phone_number_icmcall_fakecall));
    }

    public static int getCountCancelCall(Context context) {
        return AppPrefs.getInt(context, "CountCancelCall", 0);
    }

    public static int getCountDownTimer(Context context) {
        return AppPrefs.getInt(context, "CountDownTimer", 0);
    }

    public static boolean isEnableFakecall(Context context) {
        // Defaults to true, so the feature reads as enabled until false is stored.
        return AppPrefs.getBoolean(context, "EnableFakecall", true);
    }

    public static String getDefaultRingtone(Context context) {
        return AppPrefs.getString(context, "IsDefaultRingtone", context.getString(R.string.log_item1_dialog_select_ringtone));
    }

    public static boolean isFlash(Context context) {
        // isFlash and isVibration default to true, while isVoice and isPremium default to false;
        // these defaults apply only while the key is absent.
        return AppPrefs.getBoolean(context, "IsFlash", true);
    }

    public static boolean isPremium(Context context) {
        return AppPrefs.getBoolean(context, "IsPremium", false);
    }

    public static boolean isRunTimerFakecall(Context context) {
        return AppPrefs.getBoolean(context, "IsRunTimerFakecall", false);
    }

    public static boolean isVibration(Context context) {
        return AppPrefs.getBoolean(context, "IsVibration", true);
    }

    public static boolean isVoice(Context context) {
        return AppPrefs.getBoolean(context, "IsVoice", false);
    }

    public static String getNameRingtone(Context context) {
        // Returns null until a ringtone name has been stored, so callers must handle null.
        return AppPrefs.getString(context, "NameRingtone", null);
    }

    public static int getNumberGoHome(Context context) {
        return AppPrefs.getInt(context, "NumberGoHome", 0);
    }

    public static int getNumberRating(Context context) {
        return AppPrefs.getInt(context, "NumberRating", 0);
    }

    public static int getNumberShowRingerMode(Context context) {
        return AppPrefs.getInt(context, "NumberShowRingerMode", 0);
    }

    public static boolean isOffShowRingerMode(Context context) {
        return AppPrefs.getBoolean(context, "OffShowRingerMode", true);
    }

    public static String getStateMedia(Context context) {
        // Like getCallName, the resource default is looked up on every call, whether or not
        // StateMedia is set.
        return AppPrefs.getString(context, "StateMedia", context.getResources().getString(R.string.state_tab_item_speaking_no));
    }

    public static String getTextToSpeak(Context context) {
        return AppPrefs.getString(context, "TextToSpeak", "");
    }

    public static int getTimeMilisState(Context context) {
        return AppPrefs.getInt(context, "TimeMilisState", 0);
    }

    public static String getUriImage(Context context) {
        // Null default, whereas getUriMedia and getTextToSpeak default to an empty string, so
        // callers of this getter need a null check.
        return AppPrefs.getString(context, "UriImage", null);
    }

    public static String getUriMedia(Context context) {
        return AppPrefs.getString(context, "UriMedia", "");
    }

    /**
     * Generic readers: each looks up the default SharedPreferences for the context and returns
     * defaultValue when the key is missing; a key stored with a different type throws
     * ClassCastException.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * Generic writers: each opens an editor, sets one key and calls apply(), which updates memory
     * at once, writes to disk asynchronously and reports no failure.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
