/*
 * Keeps the app's user settings and counters in the private "UserPreferences" shared-preferences
 * file, and commits every write through an editor with apply(). Many getters keep the value in a
 * field after the first read. The settings cover language, difficulty, sound, ad and in-app end
 * times, notification and like-prompt state, purchase and trial flags, and hint and display
 * options. Several decisions call other parts of the app through AppGlobal: the like prompt checks
 * the score tracker's ad level and the global settings, and isLicenseChanged reads the app
 * version. The cached fields belong to one instance, so a change made through another instance is
 * seen only where a getter reads preferences again.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class AppPreferences {
   private final SharedPreferences prefs;
   /**
    * Holds MD5 values written by setMd5, under the same key used in preferences (file name plus
    * "MD5"); getMd5 checks it before preferences.
    */
   private final HashMap<String, String> md5Cache;
   /**
    * Most fields below cache a stored value. Their getters read preferences again only while the
    * field still holds its initial value (null, 0, empty, or the default flag), so a latched value
    * is not refreshed from the file.
    */
   private String langCode = null;
   private int difficulty = 0;
   private boolean soundOn = true;
   private boolean licenseCheckDisabled = false;
   private String licenseValue = "";

   private boolean fbLiked = false;

   private int notificationCount = 0;
   private boolean notificationOptout = false;
   private String notificationStats = null;
   private boolean prevDiff = true;
   private boolean up = false;
   private int likeMsg = 0;
   private boolean usePhonemes = false;
   private boolean showFlag = true;
   private boolean promoShown = false;
   private long lastNotifyTime = 0;
   private long lastNotifyUpdate = 0;
   private boolean hasSeenInterstitial = false;
   private long adEndTime=0;
   private long inAppEndTime=0;
   private boolean plusPromo = true;
   private boolean likePrompt = true;

   private String specialPromo = "";
   private boolean userLevelUnlocked = false;
   private boolean userAdRemoved = false;
   private boolean hadOfferAccepted = false;
   private boolean introVideoSeen = false;

   private int gameLaunches = 0;
   private boolean oaPermDialogShown = false;
   private int userShareCount = 0;
   private boolean trialActive = false;


   /**
    * The MD5 cache starts empty, so values saved in earlier runs come only from preferences.
    */
   public AppPreferences(Context ctx) {
      this.prefs = ctx.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
      this.md5Cache = new HashMap<String, String>();
   }

   public boolean shouldShowStore() {
      return this.prefs.getBoolean("pref_should_show_store", false);
   }

   public void setShouldShowStore(Boolean value) {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("pref_should_show_store", value);
      // apply() updates the in-memory preferences at once and writes to disk in the background, so
      // a getter called right after sees the new value.
      editor.apply();
   }

   /**
    * Defaults to "pa" when no ad type is stored.
    */
   public String getTypeOfAds() {
      return this.prefs.getString("pref_type_of_ads", "pa");
   }

   public void setTypeOfAds(String value) {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putString("pref_type_of_ads", value);
      editor.apply();
   }

   /**
    * Defaults to true until clearSetAdsType stores false; no method in this class stores true
    * again.
    */
   public boolean getSetAdsType() {
      return this.prefs.getBoolean("pref_set_ads_type", true);
   }

   public void clearSetAdsType() {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("pref_set_ads_type", false);
      editor.apply();
   }

   public boolean isUserRateDoing() {
      return this.prefs.getBoolean("user_rate_doing", false);
   }

   /**
    * Only ever stores true; no method here clears it.
    */
   public void setUserRateDoing() {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("user_rate_doing", true);
      editor.apply();
   }

   public int getSessionNumber() {
      return this.prefs.getInt("user_session_number", 0);
   }

   /**
    * Reads the stored number and writes it plus one, so the first call stores 1.
    */
   public void incrementSessionNumber() {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putInt("user_session_number", this.getSessionNumber() + 1);
      editor.apply();
   }

   public int getSessionTry() {
      return this.prefs.getInt("user_session_try", 0);
   }

   public void incrementSessionTry() {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putInt("user_session_try", this.getSessionTry() + 1);
      editor.apply();
   }

   /**
    * Returns the value cached by setLangCode, else the stored value, else null when no language
    * was ever saved; a value read from preferences is not kept in the field.
    */
   public String getLangCode() {
      if (this.langCode != null) {
         return this.langCode;
      } else {
         if (this.prefs.contains("uLangCode")) {
            return this.prefs.getString("uLangCode", (String) null);
         }
         return null;
      }
   }

   public void setLangCode(String val) {
      // The shortened value is both stored and cached, so getLangCode returns it rather than the
      // argument.
      val = AppUtils.shortLanguageCode(val);
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putString("uLangCode", val);
      editor.apply();
      this.langCode = val;
   }

   /**
    * A field value of 0 means not yet set in this instance; then the stored "uDiff" is returned,
    * or 1 when none was saved, while a stored 0 comes back as 0.
    */
   public int getDifficulty() {
      if (this.difficulty != 0) {
         return this.difficulty;
      } else {
         if (this.prefs.contains("uDiff")) {
            return this.prefs.getInt("uDiff", 0);
         } else {
            return 1;
         }
      }
   }

   public void setDifficulty(int val) {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putInt("uDiff", val);
      editor.apply();
      this.difficulty = val;
   }

   public boolean isSoundOn() {
      // Once setSoundOn(false) runs, this returns false without reading preferences until
      // setSoundOn(true).
      if (!this.soundOn) {
         return false;
      } else {
         // The stored sound setting is only read once a difficulty has been saved
         if (this.prefs.contains("uDiff")) {
            return this.prefs.getBoolean("uSound", true);
         } else {
            return true;
         }
      }
   }

   public void setSoundOn(boolean val) {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("uSound", val);
      editor.apply();
      this.soundOn = val;
   }

   /**
    * Looks in the cache first; on a miss it reads preferences only when "uDiff" exists, otherwise
    * it returns null. A value read from preferences is not added to the cache. Example:
    * "/data/x/words.db" is looked up as "words.dbMD5".
    */
   public String getMd5(String pk) {
      pk = AppPreferences.fileName(pk) + "MD5";
      String result = this.md5Cache.get(pk);
      if (result == null) {
         if (this.prefs.contains("uDiff")) {
            result = this.prefs.getString(pk, (String) null);
         }
      }
      return result;
   }

   public void setMd5(String pk, String md5) {
      // Only the file name part of the path is used, so two paths ending in the same file name
      // share one MD5 entry.
      pk = AppPreferences.fileName(pk);
      SharedPreferences.Editor editor = this.prefs.edit();
      pk += "MD5";
      editor.putString(pk, md5);
      this.md5Cache.put(pk, md5);
      editor.apply();
   }

   /**
    * lastIndexOf gives -1 when no separator is found, so sep is 0 and the whole path comes back;
    * otherwise the text after the last separator is returned, which is empty if the path ends with
    * one.
    */
   public static String fileName(String path) {
      int sep = path.lastIndexOf(File.separator) + 1;
      if (sep >= 0) {
         return path.substring(sep, path.length());
      } else {
         return path;
      }
   }

   /**
    * Returns false whenever disableLicenseCheck was called. With licenseValue empty it reads
    * "lvlp" (default "0.0"), and only when that is still "0.0" and the app version differs does it
    * store the version, remember it and return true. Any other stored value gives false. After a
    * true result licenseValue is non-empty, so every later call on this instance returns true.
    */
   public boolean isLicenseChanged() {
      if (this.licenseCheckDisabled) {
         return false;
      }

      boolean ret = false;

      if (this.licenseValue.length() == 0) {
         String storedValue = this.prefs.getString("lvlp", "0.0");

         if (storedValue.equals("0.0")) {
            String appVersion = AppGlobal.requireInstance().getAppVersion();

            if (!storedValue.equals(appVersion)) {
               SharedPreferences.Editor editor = this.prefs.edit();
               editor.putString("lvlp", appVersion);
               editor.apply();

               this.licenseValue = appVersion;
               ret = true;
            }
         }
      } else {
         ret = true;
      }

      return ret;
   }

   public void disableLicenseCheck() {
      this.licenseCheckDisabled = true;
   }

   public boolean isFbLiked() {
      // True when the field or the stored "fbLike" flag is set; both default to false.
      return this.fbLiked || this.prefs.getBoolean("fbLike", false);
   }

   public void incrementNotificationCount() {
      // Re-reads the stored count first, so the increment builds on the saved total rather than
      // the field; a stored 4 becomes 5.
      this.notificationCount = this.prefs.getInt("notificationCount", 0);
      SharedPreferences.Editor editor = this.prefs.edit();
      ++this.notificationCount;
      editor.putInt("notificationCount", this.notificationCount);
      editor.apply();
   }

   public void resetNotificationCount() {
      this.notificationCount = 0;
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putInt("notificationCount", 0);
      editor.apply();
   }

   public int getNotificationCount() {
      // Reads again while the field is zero or negative; once it is positive the field is returned
      // without checking preferences.
      if (this.notificationCount <= 0) {
         this.notificationCount = this.prefs.getInt("notificationCount", 0);
      }

      return this.notificationCount;
   }

   public void setNotificationOptout(boolean notificationOptout) {
      SharedPreferences.Editor editor = this.prefs.edit();
      this.notificationOptout = notificationOptout;
      editor.putBoolean("notificationOptout", this.notificationOptout);
      editor.apply();
   }

   public boolean isNotificationOptout() {
      // A true field wins; otherwise the stored flag, default false, is read on every call and not
      // cached.
      if (notificationOptout) {
         return true;
      } else {
         return this.prefs.getBoolean("notificationOptout", false);
      }
   }

   public void setNotificationStats(String stats) {
      SharedPreferences.Editor editor = this.prefs.edit();
      this.notificationStats = stats;
      editor.putString("notificationStats", this.notificationStats);
      editor.apply();
   }

   public String getNotificationStats() {
      // A stored null leaves the field null, so preferences are read again on the next call.
      if (this.notificationStats == null) {
         this.notificationStats = this.prefs.getString("notificationStats", (String) null);
      }

      return this.notificationStats;
   }

   public void setLastNotifyTime(long lastNotifyTime) {
      // Writes "lnt" only while no nonzero time is cached or stored. Once a time exists the
      // argument is ignored and the field takes the stored value, so the first recorded time is
      // kept.
      long dbValue = getLastNotifyTime();

      if (dbValue == 0) {
         SharedPreferences.Editor editor = this.prefs.edit();
         editor.putLong("lnt", lastNotifyTime);
         editor.apply();
      } else {
         this.lastNotifyTime = dbValue;
      }
   }

   public long getLastNotifyTime() {
      if (lastNotifyTime == 0) {
         this.lastNotifyTime = this.prefs.getLong("lnt", 0);
      }

      return this.lastNotifyTime;
   }

   public long getFirstApplicationStart() {
      // When "first_application_start" is absent or 0, the current time is saved and returned, so
      // the first call fixes the start time. shouldShowLikeDialog overwrites it through
      // setFirstApplicationStart to restart its waiting periods.
      long result = this.prefs.getLong("first_application_start", 0);
      if(result == 0) {
         result = Calendar.getInstance().getTimeInMillis();

         SharedPreferences.Editor editor = this.prefs.edit();
         editor.putLong("first_application_start", result);
         editor.apply();
      }
      return  result;
   }

   public void setFirstApplicationStart(Long value) {
      SharedPreferences.Editor editor = this.prefs.edit();
      // The Long is unboxed for putLong, so a null argument throws NullPointerException.
      editor.putLong("first_application_start", value);
      editor.apply();
   }

   public void setLastNotifyUpdate(long lastNotifyUpdate) {
      this.lastNotifyUpdate = lastNotifyUpdate;
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putLong("lnu", lastNotifyUpdate);
      editor.apply();
   }

   public long getLastNotifyUpdate() {
      if(this.lastNotifyUpdate == 0) {
         this.lastNotifyUpdate = this.prefs.getLong("lnu", 0);
      }

      return this.lastNotifyUpdate;
   }

   public void setPrevDiff(boolean b) {
      this.prevDiff = b;
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("prevDiff", this.prevDiff);
      editor.apply();
   }

   public boolean isPrevDiff() {
      // Reads "prevDiff" only while the field is true; once false, from preferences or
      // setPrevDiff(false), it stays false until setPrevDiff(true).
      if(this.prevDiff) {
         this.prevDiff = this.prefs.getBoolean("prevDiff", true);
      }

      return this.prevDiff;
   }

   public void setUp(boolean b) {
      this.up = b;
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("up", this.up);
      editor.apply();
   }

   public boolean isUp() {
      // Latches true: it reads "up" while the field is false and stops reading once true, until
      // setUp(false).
      if (!this.up) {
         this.up = this.prefs.getBoolean("up", false);
      }

      return this.up;
   }

   public boolean getNotifyDialogMsg(int digit) {
      // The key is "ndMsg" plus the digit, e.g. 3 gives "ndMsg3"; an absent key gives false.
      String key = "ndMsg" + digit;
      return this.prefs.contains(key) ? this.prefs.getBoolean(key, false) : false;
   }

   public void removeNotification(int digit) {
      SharedPreferences.Editor editor = this.prefs.edit();
      // Removes the same key that getNotifyDialogMsg reads, so that method then returns false for
      // this digit.
      editor.remove("ndMsg" + digit);
      editor.apply();
   }

   public void recordPromoDate() {
      this.promoShown = true;
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putLong("lPromo", AppPreferences.currentDateKey());
      editor.apply();
   }

   private static long currentDateKey() {
      GregorianCalendar cal = new GregorianCalendar();
      // Encodes the local date as year*10000 + month*100 + day, with the 0-based Calendar.MONTH
      // shifted by one; day 7 of month 3 gives a key ending in 0307, and the keys sort in date
      // order.
      return (long) (cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH));
   }

   public int getAdRemainingDays() {
      // The end time is loaded from "aet" only while the field is zero.
      if(this.adEndTime==0) {
         this.adEndTime = this.prefs.getLong("aet", 0);
      }

      if (this.adEndTime <= System.currentTimeMillis()) {
         return 0;
      }

      Calendar now = new GregorianCalendar();
      Calendar adEndTimeCalendar = new GregorianCalendar();
      adEndTimeCalendar.setTimeInMillis(this.adEndTime);
      // The remaining milliseconds are cut to whole hours, then to whole days, and one is added,
      // so any part of a day counts: 30 hours left gives 30 / 24 = 1, returned as 2, and 5 hours
      // left gives 0 + 1 = 1.
      int adRemainingDays = (int) ((adEndTimeCalendar.getTimeInMillis() - now.getTimeInMillis()) / (1000 * 60 * 60));
      adRemainingDays /= 24;
      return adRemainingDays + 1;
   }

   public boolean isPlusPromo() {
      // Same true latch as isPrevDiff, on the "plusp" key; no method in this class writes that
      // key.
      if(this.plusPromo) {
         this.plusPromo = this.prefs.getBoolean("plusp", true);
      }

      return this.plusPromo;
   }

   public int getLikeConditionAttempts() {
      return this.prefs.getInt("like_condition_attemp", 0);
   }

   public void incrementLikeConditionAttempts() {
      // shouldShowLikeDialog uses this count to pick which waiting rule applies.
      int result = this.getLikeConditionAttempts();

      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putInt("like_condition_attemp", result + 1);
      editor.apply();
   }

   public boolean shouldShowLikeDialog(int sessionNumber) {
      // Never shows when already liked, when canShowLikePrompt forbids it, or when the score
      // tracker's ad level is above 1.
      if(this.isFbLiked() || !canShowLikePrompt() || AppGlobal.requireInstance().getScoreTracker().getAdLevel() > 1) {
         return false;
      }

      boolean result = false;
      // likeMsg caches the session number saved by setLikeMsg; 0 means none, and a negative value
      // skips both session rules below.
      if(this.likeMsg == 0) {
         this.likeMsg = this.prefs.getInt("likeMsg", 0);
      }

      if(this.likeMsg >= 0) {
         // With no saved session, session 30 or later qualifies; otherwise more than 200 sessions
         // must pass since the saved one, e.g. a saved 50 needs session 251.
         if(this.likeMsg == 0) {
            if(sessionNumber >= 30) {
               result = true;
            }
         } else {
            if (sessionNumber - this.likeMsg > 200) {
               result = true;
            }
         }
      }

      // The first success by session count also counts as an attempt and restarts the clock in
      // first_application_start.
      if(result && this.getLikeConditionAttempts() == 0) {
         incrementLikeConditionAttempts();
         setFirstApplicationStart(Calendar.getInstance().getTimeInMillis());
      }

      // Time-based fallback: with no attempts yet it shows on the day after the recorded start,
      // when start plus one day falls today. After one or two attempts it shows once more than a
      // week has passed since the last restart. Each time-based success adds an attempt and
      // restarts the clock, so from three attempts on only the session rules apply.
      if(!result) {
         int likeConditionAttemps = this.getLikeConditionAttempts();
         if (likeConditionAttemps == 0) {
            result = DateUtils.isToday(getFirstApplicationStart() + DateUtils.DAY_IN_MILLIS);

            if(result) {
               incrementLikeConditionAttempts();
               setFirstApplicationStart(Calendar.getInstance().getTimeInMillis());
            }
         } else if (likeConditionAttemps < 3) {
            long firstStartTime = getFirstApplicationStart();
            result = Calendar.getInstance().getTimeInMillis() > (firstStartTime + DateUtils.WEEK_IN_MILLIS);

            if(result) {
               incrementLikeConditionAttempts();
               setFirstApplicationStart(Calendar.getInstance().getTimeInMillis());
            }
         }
      }

      return result;
   }

   public int getLikeMsg() {
      // Reads preferences directly and neither uses nor updates the cached field.
      return this.prefs.getInt("likeMsg", 0);
   }

   /**
    * @param likeMsg the likeMsg to set
    */
   public void setLikeMsg(int likeMsg) {
      this.likeMsg = likeMsg;
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putInt("likeMsg", this.likeMsg);
      editor.apply();
   }

   public void setUsePhonemes(boolean b) {
      this.usePhonemes = b;
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("usePhonemes", this.usePhonemes);
      editor.apply();
   }

   public boolean isPhonemeFirst() {
      // True when the field or the stored "usePhonemes" flag is set.
      return this.usePhonemes || this.prefs.getBoolean("usePhonemes", false);
   }

   public boolean hasSeenInterstitial() {
      if(this.hasSeenInterstitial) {
         return true;
      }

      return this.prefs.getBoolean("hsi", false);
   }

   public void setHasSeenInterstitial(boolean b) {
      this.hasSeenInterstitial = b;
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("hsi", this.hasSeenInterstitial);
      editor.apply();
   }

   public void setSpecialPromo(String str) {
      this.specialPromo = str;
      // An empty string is stored as "[]", the same default that getSpecialPromo returns when
      // nothing is saved.
      if(this.specialPromo.isEmpty()) {
         this.specialPromo = "[]";
      }

      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putString("sprom", this.specialPromo);
      editor.apply();
   }

   public String getSpecialPromo() {
      // The field starts empty, so the first call reads "sprom" and later calls return the cached
      // text.
      if(this.specialPromo.isEmpty()) {
         this.specialPromo = this.prefs.getString("sprom", "[]");
      }

      return this.specialPromo;
   }

   public void setUserLevelUnlocked(boolean b) {
      this.userLevelUnlocked = b;
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("ulu", this.userLevelUnlocked);
      editor.apply();
   }

   public boolean isUserLevelUnlocked() {
      // Like the purchase and offer flags below, true stays cached once read or set, while false
      // is read again from preferences on each call.
      if(!this.userLevelUnlocked) {
         this.userLevelUnlocked = this.prefs.getBoolean("ulu", false);
      }

      return this.userLevelUnlocked;
   }

   public void setUserAdRemoved(boolean b) {
      this.userAdRemoved = b;
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("uar", this.userAdRemoved);
      editor.apply();
   }

   public boolean isUserAdRemoved() {
      if(!this.userAdRemoved) {
         this.userAdRemoved = this.prefs.getBoolean("uar", false);
      }

      return this.userAdRemoved;
   }

   public void setHadOfferAccepted(boolean b) {
      this.hadOfferAccepted = b;
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("hoa", this.hadOfferAccepted);
      editor.apply();
   }

   public boolean isHadOfferAccepted() {
      if(!this.hadOfferAccepted) {
         this.hadOfferAccepted = this.prefs.getBoolean("hoa", false);
      }

      return this.hadOfferAccepted;
   }

   public void setIntroVideoSeen(boolean b) {
      this.introVideoSeen = b;
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("ivid", this.introVideoSeen);
      editor.apply();
   }

   public boolean isIntroVideoSeen() {
      if(!this.introVideoSeen) {
         this.introVideoSeen = this.prefs.getBoolean("ivid", false);
      }

      return this.introVideoSeen;
   }

   public void incrementGameLaunches() {
      // Loads the stored total while the field is zero so the increment builds on it; a stored 4
      // is saved as 5.
      if(this.gameLaunches==0) {
         this.gameLaunches = getGameLaunches();
      }
      this.gameLaunches++;

      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putInt("game_launches", this.gameLaunches);
      editor.apply();
   }

   public int getGameLaunches() {
      if(this.gameLaunches == 0) {
         this.gameLaunches = this.prefs.getInt("game_launches", 0);
      }
      return this.gameLaunches;
   }

   public void setOaPermDialogShown(boolean b) {
      this.oaPermDialogShown = b;

      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("oa_perm_dialog", this.oaPermDialogShown);
      editor.apply();
   }

   public void incrementUserShareCount() {
      // Same load-then-increment as incrementGameLaunches, stored under "ushs".
      if(this.userShareCount==0) this.userShareCount = getUserShareCount();

      this.userShareCount++;

      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putInt("ushs", this.userShareCount);
      editor.apply();
   }

   public int getUserShareCount() {
      if(this.userShareCount == 0) this.userShareCount = this.prefs.getInt("ushs", 0);

      return this.userShareCount;
   }

   public static int previous(int i) { return i-1; }

   public int getInAppRemainingDays(){
      // Mirrors getAdRemainingDays for "iet": 0 when the end time is missing or past, otherwise
      // whole days left plus one, e.g. 47 hours gives 1 + 1 = 2.
      if(this.inAppEndTime==0) {
         this.inAppEndTime = this.prefs.getLong("iet", 0);
      }

      if (this.inAppEndTime <= System.currentTimeMillis()) {
         return 0;
      }

      Calendar now = new GregorianCalendar();
      Calendar inAppEndTimeCalendar = new GregorianCalendar();
      inAppEndTimeCalendar.setTimeInMillis(this.inAppEndTime);
      int inAppRemainingDays = (int) ((inAppEndTimeCalendar.getTimeInMillis() - now.getTimeInMillis()) / (1000 * 60 * 60));
      inAppRemainingDays /= 24;
      return inAppRemainingDays + 1;
   }

   public void extendInAppTime(int days) {
      long now = System.currentTimeMillis();
      // Extends from the current end time, or from now if that time is past or not yet loaded
      // (field 0). The field is loaded from "iet" only in getInAppRemainingDays, so calling that
      // first keeps a stored future end time.
      if (this.inAppEndTime < now) this.inAppEndTime = now;

      // Days become hours for Calendar.add, e.g. 3 days adds 72 hours; negative days move the end
      // time back.
      int extendHours = days * 24;
      GregorianCalendar calendar = new GregorianCalendar();
      calendar.setTimeInMillis(this.inAppEndTime);
      calendar.add(Calendar.HOUR, extendHours);
      this.inAppEndTime = calendar.getTimeInMillis();

      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putLong("iet", this.inAppEndTime);
      editor.apply();
   }

   public boolean canShowLikePrompt() {
      // Reads "likep" again while the field is true. It also requires no like, isUp and
      // isUserLevelUnlocked false in the global settings, and an ad level below 2 from the score
      // tracker.
      if(this.likePrompt) {
         this.likePrompt = prefs.getBoolean("likep", true);
      }

      return this.likePrompt && !this.isFbLiked() && !AppGlobal.requireInstance().getSettings().isUp() && !AppGlobal.requireInstance().getSettings().isUserLevelUnlocked() && AppGlobal.requireInstance().getScoreTracker().getAdLevel() < 2;
   }

   public void disableLikePrompt() {
      // Stores false, and no method in this class stores true again, so the prompt stays off.
      this.likePrompt = false;
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("likep", this.likePrompt);
      editor.apply();
   }

   public boolean isLikePrompt() {
      if(this.likePrompt) {
         this.likePrompt = this.prefs.getBoolean("likep", true);
      }

      return this.likePrompt;
   }
   public boolean isDisabledFeature(){
      return false;
   }

   public boolean isTrialActive() {
      // Latches true; while false, "trial" is read again on each call.
      if(this.trialActive) return true;

      this.trialActive = this.prefs.getBoolean("trial", false);
      return this.trialActive;
   }

   /**
    * A trial that was started and whose in-app time has run out.
    */
   public boolean isTrialExpired() {
      return isTrialActive() && getInAppRemainingDays() == 0;
   }

   /**
    * Premium or ad removal bought, or granted by a promo code.
    */
   public boolean isPurchased() {
      return isUp() || isUserAdRemoved();
   }

   public void startTrial() {
      // Only sets the flag and does not extend in-app time, so isTrialExpired holds as soon as
      // getInAppRemainingDays is 0.
      this.trialActive = true;
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("trial", this.trialActive);
      editor.apply();
   }

   public boolean isLevelUpDialogShown() {
      return this.prefs.getBoolean("level_up_dialog_show", false);
   }

   public void markLevelUpDialogShown() {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("level_up_dialog_show", true);
      editor.apply();
   }

   // Level picker hint (ISGroupFragment): done once the shuffle hint has been shown
   // (TutorialManager stores "hint_" + tag in these preferences).
   public boolean isHintDone() {
      return this.prefs.getBoolean("hint_" + Tutorial.TutorialTag.VT_SHUFFLE.name(), false);
   }

   public boolean isHintDisabled() {
      return this.prefs.getBoolean("hintDisabled", false);
   }

   public int getHintViewCount() {
      return this.prefs.getInt("hintViews", 0);
   }

   // Drawer (NavigationMenu): counts shown beside the level titles, and the cloud save switch.
   public int getLevel2Count() {
      return this.prefs.getInt("l2Count", 0);
   }

   public int getLevel3Count() {
      return this.prefs.getInt("l3Count", 0);
   }

   public boolean isCountHidden() {
      return this.prefs.getBoolean("countHidden", false);
   }

   public boolean isCountDisabled() {
      return this.prefs.getBoolean("countDisabled", false);
   }

   public boolean isLevel2CountHidden() {
      return this.prefs.getBoolean("l2CountHidden", false);
   }

   public boolean isCloudEnabled() {
      return this.prefs.getBoolean("cloud", false);
   }

   public void setCloudEnabled(boolean enabled) {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("cloud", enabled);
      editor.apply();
   }

   // Game pages (GameFragment, VocabularyLoader, FindImagePage, CardsGameFragment): the lesson's
   // hint switch and hint bubble count, the offer count, and the timing and info options.
   public boolean isHintEnabled() {
      return this.prefs.getBoolean("hintEnabled", false);
   }

   public void setHintEnabled(boolean enabled) {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("hintEnabled", enabled);
      editor.apply();
   }

   public int getHintShownCount() {
      return this.prefs.getInt("hintShown", 0);
   }

   public void markHintShown() {
      SharedPreferences.Editor editor = this.prefs.edit();
      // Reads the stored count and writes it plus one, so 0 becomes 1 on the first call.
      editor.putInt("hintShown", getHintShownCount() + 1);
      editor.apply();
   }

   public int getOfferCount() {
      return this.prefs.getInt("offerCount", 0);
   }

   public boolean isExtendedTimeEnabled() {
      return this.prefs.getBoolean("extendedTime", false);
   }

   public boolean isLargeText() {
      return this.prefs.getBoolean("largeText", false);
   }

   public boolean isInfoDisabled() {
      return this.prefs.getBoolean("infoDisabled", false);
   }

}
