/*
 * Sets up process-wide state at startup and offers static helpers that read settings and build
 * flags. onCreate stores the instance for getContext, seeds or checks default data, starts the
 * location library, builds the credential, loads default preferences and applies any language
 * chosen in settings. onConfigurationChanged reapplies that language after each configuration
 * change. The rate-prompt helpers share the "last.run", "run.count" and "rate.done" keys in the
 * private "com.du.general.pref" file with RateDialog. getThemeId and getThemeName read
 * defaultSharedPreferences, which is assigned only in onCreate.
 */
package com.du.android.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.du.android.core.service.ContactsService;
import com.du.android.core.storage.InitialData;
import com.google.android.gms.common.g;
import com.google.b.a.b.a.a.b.a.a_2;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;

import java.util.Collections;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DuApplication extends Application {

  /**
   * Assigned in onCreate, so calling getThemeId or getThemeName before then throws
   * NullPointerException.
   */
  public SharedPreferences defaultSharedPreferences;

  /**
   * Set to the running instance at the start of onCreate, so getContext returns null until then.
   */
  private static DuApplication context;

  /**
   * Built by initGoogleApis in onCreate, and built again by getCredential whenever it is still
   * null.
   */
  private a_2 credential;

  private static final String LOG_TAG = "DuApplication";

  /**
   * Key for the time in milliseconds of the last run that was counted toward the rate prompt.
   */
  public static final String LAST_RUN = "last.run";

  public static final String RATE_DONE = "rate.done";

  /**
   * Key for the number of counted days; RateDialog.later resets it to 0.
   */
  public static final String RUN_COUNT = "run.count";

  /**
   * System locale saved before the language chosen in settings is applied
   */
  public static Locale systemLocale;

  /**
   * Language chosen in settings; set in onCreate only when it differs from the current language,
   * and null means the system language is followed.
   */
  private Locale locale;

  /**
   * This method returns Application context useful when context is not available as class attribute
   */
  public static DuApplication getContext() {
    return context;
  }

  /**
   * Casts the application context, so this works only when the app's Application class is
   * DuApplication; on a null credential it calls initGoogleApis, which also reads the saved sync
   * account again.
   */
  public static a_2 getCredential(Context context) {
    DuApplication application = (DuApplication) context.getApplicationContext();
    if (application.credential == null) {
      application.initGoogleApis();
    }
    return application.credential;
  }

  /**
   * @param context
   * @return Du general preferences
   */
  public static SharedPreferences getDuPreferences(Context context) {
    // A separate private file, distinct from the default preferences that the settings keys below
    // are read from.
    return context.getSharedPreferences("com.du.general.pref", Context.MODE_PRIVATE);
  }

  public static boolean haveGooglePlayServices(Context context) {
    // Returns true for code 0, 5, 2 or 4 and false for any other code.
    int code = g.a(context);
    boolean geoAvailable = code == 0;
    // Also accept states the user can resolve
    geoAvailable = geoAvailable || code == 5
        || code == 2 || code == 4;
    return geoAvailable;
  }

  public static boolean isBirthdayReminderEnabled(Context context) {
    // True when the setting has never been saved.
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("birthday_reminder", true);
  }

  public static boolean isNaggingNotificationsEnabled(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications_nag", true);
  }

  public static boolean isPaid(Context context) {
    return context.getResources().getBoolean(R.bool.paid);
  }

  public static boolean isSyncEnabledInSettings(Context context) {
    // False when the setting has never been saved, unlike the reminder and nag settings.
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sync_enabled", false);
  }

  /**
   * Counts at most one run per day and returns true once more than five days are counted, unless
   * rate.done is set. Example: with nothing stored, lastRun is 0, so days becomes 1 and last.run
   * becomes now; a call an hour later leaves days at 1; the sixth counted day makes days 6 and
   * returns true. Every call can write the counters.
   */
  public static boolean shouldShowRateDialog(Context context) {
    boolean show = false;
    SharedPreferences prefs = getDuPreferences(context);
    if (prefs.getBoolean(RATE_DONE, false)) {
      Log.d(LOG_TAG, "Done Rate dialog check");
    } else {
      // If not already done
      long lastRun = prefs.getLong(LAST_RUN, 0);
      int days = prefs.getInt(RUN_COUNT, 0);
      if (lastRun < System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS) {
        // More than a day since the last counted run
        prefs.edit().putInt(RUN_COUNT, ++days).apply();
        prefs.edit().putLong(LAST_RUN, System.currentTimeMillis()).apply();
        Log.d(LOG_TAG, "Counting day run " + days);
      }
      // Strictly greater than five, so six counted days are needed.
      if (days > 5) {
        show = true;
      }
    }
    return show;
  }

  public static boolean showAds(Context context) {
    return context.getResources().getBoolean(R.bool.showAds);
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
  }

  public int getThemeId() {
    // Material is the default on Lollipop and later, Light before; any saved value other than
    // Light or Material maps to the dark theme.
    String defaultId = "Light";
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      defaultId = "Material";
    }
    String themeName = defaultSharedPreferences.getString("theme", defaultId);
    if (themeName.equals("Light")) {
      return R.style.DuTheme_Light;
    } else if (themeName.equals("Material")) {
      return R.style.DuTheme_Material;
    } else {
      return R.style.DuTheme_Dark;
    }
  }

  public String getThemeName() {
    // Uses the same default as getThemeId, so the name and the style agree when no theme is saved.
    return defaultSharedPreferences.getString("theme",
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "Material" : "Light");
  }

  public void initGoogleApis() {
    // Silences the com.google.api.client logger before the credential is built.
    Logger.getLogger("com.google.api.client").setLevel(Level.OFF);

    credential = a_2.a(this, Collections.<String> singleton("https://www.googleapis.com/auth/tasks"));
    SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(this);

    // Passes the saved account name, or null when none is saved.
    credential.a(defPrefs.getString("sync_account", null));
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Resources go back to the system language on configuration changes, so the chosen locale is
    // pushed into the base context again each time; with no chosen language nothing is overridden.
    if (locale != null) {
      Configuration config = new Configuration();
      config.locale = locale;
      Locale.setDefault(locale);
      getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Log.d(LOG_TAG, "Initializing DuApplication");
    // Stored first, so getContext works for code that runs later in this method.
    context = this;

    if (isFirstRunEver()) {
      Log.i(LOG_TAG, "First run ever, init default data");
      InitialData.createInitData(this);
    } else {
      try {
        // Any failure while reading the version code or checking the default list is swallowed, so
        // startup continues.
        int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        Log.d(LOG_TAG, "Initing Du version " + versionCode);
        InitialData.checkDefaultTaskList(versionCode, this);
      } catch (Exception e) {
        // Ignore this if it fails for some reason
      }
    }
    LocationLibrary.showDebugOutput(false);
    // Initialize pars with 4 min, 3 min, on/off -setting
    LocationLibrary.initialiseLibrary(this, DateUtils.MINUTE_IN_MILLIS * 4, (int) DateUtils.MINUTE_IN_MILLIS * 3,
        false, "com.du.android");
    // Builds the credential eagerly; getCredential then rebuilds it only if it is still null.
    initGoogleApis();
    defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    ContactsService.checkServiceState(this);
    Configuration conf = getBaseContext().getResources().getConfiguration();
    String locLang = defaultSharedPreferences.getString("lang", "default");
    // Applies the language only when one was chosen ("default" means follow the system) and it
    // differs from the current one. Example: a stored "fi" on an English system saves the English
    // default in systemLocale, then switches both Locale.getDefault and the resources to fi.
    if (!"default".equals(locLang) && !conf.locale.getLanguage().equals(locLang)) {
      systemLocale = Locale.getDefault();
      locale = new Locale(locLang);
      Locale.setDefault(locale);
      conf.locale = locale;
      getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
    }
  }

  /**
   * The app runs for the first time ever as long as the run-once flag is not set
   */
  private boolean isFirstRunEver() {
    return !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("LFT_SP_KEY_RUN_ONCE", false);
  }
}
