/*
 * Application subclass that stores itself as a static context at creation, then starts background
 * setup while the main thread brings up the vault and sync scheduler. The background task loads
 * preferences and the key store, records the version name, and normalizes the stored favorites
 * list. It also prepares the password strength checker, configures analytics and checks the stored
 * referral. Any failure in either path is logged and does not stop startup.
 */
package app.auth;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.nulabinc.zxcvbn.Zxcvbn;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class AppContextHolder extends Application {
   private static Context appContext;

   public static Context getAppContext() {
      return appContext;
   }

   @Override
   protected void attachBaseContext(Context base) {
      super.attachBaseContext(base);
      // attachBaseContext runs before onCreate, so the locale wrapping is applied before any other
      // setup here.
      LocaleWrapper.wrap(this);
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // Set before the task starts and before VaultManager and SyncScheduler run, so getAppContext
      // is not null for them.
      appContext = this;
      (new AppContextHolder.InitTask(this)).execute(new Void[0]);

      // This runs on the main thread while InitTask may still be running, so state the task sets
      // (favorites, strength checker, Prefs) may not be ready yet.
      try {
         VaultManager.getInstance();
         SyncScheduler.start(appContext);
      } catch (Exception e) {
         ErrorLogger.logError(e);
      }

   }

   /**
    * Runs initialize off the main thread; its result is unused, and errors are caught inside
    * rather than reported back.
    */
   static final class InitTask extends AsyncTask {
      private final Context context;

      public InitTask(Context context) {
         this.context = context;
      }

      @Override
      protected final Object doInBackground(Object[] params) {
         return this.initialize();
      }

      private Void initialize() {
         try {
            // Must come first: favorites, sendStats and referral_stored are all read through Prefs
            // below.
            Prefs.init(this.context);
            KeyStoreCipher.loadKeyStore();
            KeyStoreCipher.setupKeyPair(this.context);
            String versionName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
            VersionInfo.setVersionName(versionName);
            String favorites = Prefs.getString("favorites");
            // Two stored formats are accepted: a JSON object keyed "0" to "7", or a comma-joined
            // list. For example, {"0":"a","2":"b"} gives [a, b], and the value is rewritten as
            // "a,b".
            if(!favorites.isEmpty()) {
               try {
                  JSONObject json = new JSONObject(favorites);
                  FavoritesStore.favorites = new ArrayList();

                  // Only keys 0 through 7 are read, and empty values are skipped, so gaps
                  // collapse.
                  for(int i = 0; i < 8; ++i) {
                     String favorite = json.optString(String.valueOf(i));
                     if(!favorite.isEmpty()) {
                        FavoritesStore.favorites.add(favorite);
                     }
                  }

                  Prefs.putString("favorites", TextUtils.join(",", FavoritesStore.favorites));
               } catch (JSONException e) {
                  // Text that is not JSON, such as "a,b", is split on commas instead, giving [a,
                  // b].
                  FavoritesStore.favorites = new ArrayList(Arrays.asList(favorites.split(",")));
               }
            } else {
               FavoritesStore.favorites = new ArrayList();
            }

            // Each is created only when still null, so a repeated run keeps existing instances.
            if(StrengthChecker.dictionary == null) {
               StrengthChecker.init(this.context);
            }

            if(StrengthChecker.zxcvbn == null) {
               StrengthChecker.zxcvbn = new Zxcvbn();
            }

            Analytics.init(this.context);
            Analytics.setEnabled(Prefs.getBoolean("sendStats"));
            Analytics.setEndpoint(this.context.getString(R.string.analytics_endpoint));
            Prefs.getString("referral_stored");
            AppContextHolder.getAppContext();
            String referral = Prefs.getString("referral_stored");
            // An empty referral, or one that ReferralCatalog cannot find, is replaced with
            // "frontier_sa".
            if(referral.isEmpty()) {
               Prefs.putString("referral_stored", "frontier_sa");
            } else if(ReferralCatalog.getInstance().findReferral(referral) == null) {
               Prefs.putString("referral_stored", "frontier_sa");
            }

            // API 19 and below: make sure TLS 1.2 is available
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
               try {
                  // Only checks that the protocol can be obtained; a failure is logged and setup
                  // continues.
                  SSLContext.getInstance("TLSv1.2");
               } catch (NoSuchAlgorithmException e) {
                  ErrorLogger.logError(e);
               }

               try {
                  // Both provider failures are logged and do not abort the remaining steps.
                  SecurityProviderUpdater.updateIfNeeded(this.context.getApplicationContext());
               } catch (ProviderUpdateException e) {
                  ErrorLogger.logError(e);
               } catch (ProviderNotAvailableException e) {
                  ErrorLogger.logError(e);
               }
            }

            Analytics.track(new AnalyticsEvent("key", "53784005", "en"));
         } catch (Exception e) {
            new VoucherPresenter(this);
            ErrorLogger.logError(e);
         }

         return null;
      }
   }
}
