/*
 * Keeps app-wide and per-user preferences in one private SharedPreferences file named "settings",
 * reached through a single process-wide instance that also owns two helper objects using that same
 * file. Many keys are per user: the base key is joined with the name stored by
 * saveCurrentUserName, so the saved user name decides which entries every later per-user read and
 * write touch. RemoteResources holds theme colors and image URLs in an in-memory map that it loads
 * from the file when built. It replaces them only when map sees a higher remote version and the
 * images finish downloading. UserGuideSettings stores per-user counters and flags for on-screen
 * prompts, while two TV guide flags live only in fields and are never written to the file.
 */
package com.selsatia.golive.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.core.graphics.ColorUtils;

import com.selsatia.golive.R;
import com.selsatia.golive.model.SendUsageStatistics;
import com.selsatia.golive.utils.Log;
import com.selsatia.golive.utils.image.ImageDownloadManager;
import com.selsatia.golive.utils.image.background.BackgroundImage;
import com.selsatia.golive.utils.image.background.BackgroundImageSelector;
import com.selsatia.golive.utils.remote.exception.EmptyValueException;
import com.selsatia.golive.utils.remote.exception.IllegalColorException;
import com.selsatia.golive.utils.remote.exception.IllegalUrlException;
import com.selsatia.golive.utils.remote.exception.RemoteResourcesException;

import fr.prcaen.externalresources.ExternalResources;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Settings {
    /**
     * Starting point and reset value for incrementAndGetNotificationId: with nothing stored the
     * first id handed out is 6, and after a reset the sequence continues from 6 again.
     */
    private static final int NOTIFICATION_ID_DEFAULT = 5;

//    ----- Shared Preferences File -------
    private final String SETTINGS_FILE_NAME = "settings";

//------ FOR CERTAIN USER --------
    private static volatile Settings instance;
    /**
     * These three keys are per user: each read and write appends getCurrentUserName(), so the
     * stored key for a user named "user1" is, for example, "subtitles_scaleuser1".
     */
    private final String SUBTITLES_SCALE = "subtitles_scale";
    private final String SUBTITLE_TRACK = "subtitles_track";
    private final String AUDIO_TRACK = "audio_track";
//---------------------------------------

    private final String SETTINGS_CURRENT_USER_NAME = "curr_user_name";
    /**
     * Of the keys below, USER_GUIDE_SEEN, CHANNELS_REORDERED, KEY_FCM_TOPICS,
     * KEY_LOW_VIDEO_QUALITY_IN_MOBILE_NETWORK and KEY_TV_GUIDE_FILTER also get the current user
     * name appended when used; every other key here is shared by all users of the device.
     */
    private final String USER_GUIDE_SEEN = "user_guide_seen";
    private final String CHANNELS_REORDERED = "channels_reordered";
    private final String FULL_SCREEN_MENU_NEED_RESTORE = "full_screen_menu_need_restore";
    private final String WAS_CHANNELS_ERROR_DIALOG_SHOWN = "was_get_channels_error_dialog_shown";
    private final String DENY_VERSION_CHECK = "deny_version_check";
    private final String SHOW_FULLSCREEN_ERROR_MESSAGE = "show_fullscreen_error_message";
    /**
     * Holds an enum ordinal as an int, not a boolean, and is read back through
     * SendUsageStatistics.getEnumValue.
     */
    private final String SEND_USAGE_STATISTICS = "is_send_usage_statistics";
    private final String IS_SENT_USAGE_STATISTICS = "is_sent_usage_statistics";
    private final String IS_PRIVACY_POLICY_ACCEPTED = "IS_PRIVACY_POLICY_ACCEPTED";
    private final String KEY_D2G_VIDEO_QUALITY = "D2G_VIDEO_QUALITY";
    private final String KEY_D2G_WIFI_ONLY = "D2G_WIFI_ONLY";
    private final String KEY_LOW_VIDEO_QUALITY_IN_MOBILE_NETWORK = "KEY_LOW_VIDEO_QUALITY_IN_MOBILE_NETWORK";
    private final String KEY_BACKEND_BAS_URL = "KEY_BACKEND_BAS_URL";
    private final String KEY_NOTIFICATION_ID = "KEY_NOTIFICATION_ID";
    private final String KEY_INTERNAL_APP_RATING = "KEY_INTERNAL_APP_RATING";
    private final String KEY_APP_RATED_ON_MARKET = "KEY_APP_RATED_ON_MARKET";
    private final String KEY_RATE_APP_TIMESTAMP = "KEY_RATE_APP_TIMESTAMP";
    private final String KEY_CHANNEL_COUNT = "KEY_CHANNEL_COUNT";
    private final String KEY_NON_ENTITLED_CHANNEL_COUNT = "NON_ENTITLED_CHANNEL_COUNT";
    private final String KEY_FCM_TOPICS = "KEY_FCM_TOPICS";
    private final String KEY_LOCALE = "KEY_LOCALE";
    private final String KEY_LOGIN = "KEY_LOGIN";
    private final String KEY_TV_GUIDE_FILTER = "TV_GUIDE_FILTER";
    private final String KEY_SIGNOUT_BUTTON_VISIBLE = "logout_button_visible";
    private final String KEY_CHANGE_PASSWORD_BUTTON_VISIBLE = "change_password_button_visible";
    private final String KEY_WARNING_FOR_DOWNLOAD_IN_CELLULAR = "WARNING_FOR_DOWNLOAD_IN_CELLULAR";

    /**
     * Both helpers are inner classes, so they read and write through this instance's preferences
     * field and its getCurrentUserName.
     */
    private UserGuideSettings userGuideSettings;
    private RemoteResources remoteResources;
    private SharedPreferences preferences;
    /**
     * These two flags are held only in memory, so they start false in every new instance and are
     * lost when the process ends.
     */
    private boolean shouldTvGuideRestoredOnBackClick = false;
    private boolean shouldTvGuideShowError = false;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each building one. The
     * volatile field makes the finished object visible to other threads. The context is used only
     * by the first call; later calls return the existing instance whatever context they pass.
     */
    public static Settings getInstance(Context context) {
        if (instance == null) {
            synchronized (Settings.class) {
                if (instance == null) {
                    instance = new Settings(context);
                }
            }
        }
        return instance;
    }

    private Settings(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only; the single preferences object is
        // shared by this class and both helpers.
        preferences = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        userGuideSettings = new UserGuideSettings();
        // Must run after preferences is assigned, because the RemoteResources constructor
        // immediately reads the file through the outer instance.
        remoteResources = new RemoteResources(context);
    }

//------------ public methods ---------

    public void saveLogin(String login) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after this call already sees the new value.
        preferences.edit().putString(KEY_LOGIN, login).apply();
    }

    public String getLogin() {
        // Returns an empty string when no login has been saved.
        return preferences.getString(KEY_LOGIN, "");
    }


    public UserGuideSettings getUserGuideSettings() {
        return userGuideSettings;
    }

    public RemoteResources getRemoteResources() {
        return remoteResources;
    }

    /* save locale that was set */
    public void saveCurrentLocale(String locale) {
        // Unlike the other setters, commit writes synchronously and blocks until the value is on
        // disk, so the locale is stored before this method returns.
        preferences.edit().putString(KEY_LOCALE, locale).commit();
    }


    public String getCurrentLocale(String defaultLocale) {
        // Returns the caller's defaultLocale until a locale has been saved.
        return preferences.getString(KEY_LOCALE, defaultLocale);
    }


    public boolean isSentUsageStatistics() {
        return preferences.getBoolean(IS_SENT_USAGE_STATISTICS, false);
    }

//    ---- Send usage Statistics ----

    public void setIsSentUsageStatistics(boolean isSent) {
        preferences.edit().putBoolean(IS_SENT_USAGE_STATISTICS, isSent).apply();
    }

//    ---- Privacy Policy ------

    public boolean isPrivacyPolicyAccepted() {
        return preferences.getBoolean(IS_PRIVACY_POLICY_ACCEPTED, false);
    }

    public void setPrivacyPolicyAccepted(boolean isPrivacyPolicyAccepted) {
        preferences.edit().putBoolean(IS_PRIVACY_POLICY_ACCEPTED, isPrivacyPolicyAccepted).apply();
    }

    public SendUsageStatistics isSendUsageStatistics() {
        // With nothing stored the ordinal of NO_VALUE is used; because only the ordinal is kept,
        // reordering the enum's constants would map stored values to different constants.
        return SendUsageStatistics.getEnumValue(preferences.getInt(SEND_USAGE_STATISTICS, SendUsageStatistics.NO_VALUE.ordinal()));
    }

    public void setSendAnonymousUsageStatistics(SendUsageStatistics isShowDialog) {
        // Stores the ordinal of the given constant, the form isSendUsageStatistics reads back.
        preferences.edit().putInt(SEND_USAGE_STATISTICS, isShowDialog.ordinal()).apply();
    }


    public void incrementErrorMessageDialogCounter() {
        // Read then write: a stored count of 2 becomes 3, and with nothing stored the first call
        // stores 1.
        int count = preferences.getInt(SHOW_FULLSCREEN_ERROR_MESSAGE, 0);
        preferences.edit().putInt(SHOW_FULLSCREEN_ERROR_MESSAGE, count + 1).apply();
    }

    public int getCountFullscreenErrorMessage() {
        return preferences.getInt(SHOW_FULLSCREEN_ERROR_MESSAGE, 0);
    }

    public void clearErrorMessageDialogCounter() {
        // Removing the key, rather than storing 0, makes getCountFullscreenErrorMessage fall back
        // to its default of 0.
        preferences.edit().remove(SHOW_FULLSCREEN_ERROR_MESSAGE).apply();
    }

    /* flag to deny the version check */
    public void denyVersionCheck(boolean denyVersionCheck) {
        preferences.edit().putBoolean(DENY_VERSION_CHECK, denyVersionCheck).apply();
    }

    /* return true if the version check is denied */
    public boolean isDenyCheckVersion() {
        return preferences.getBoolean(DENY_VERSION_CHECK, false);
    }

    public void setWasGetChannelsErrorDialogShown(boolean shown) {
        preferences.edit().putBoolean(WAS_CHANNELS_ERROR_DIALOG_SHOWN, shown).apply();
    }

    public boolean wasGetChannelsErrorDialogShown() {
        return preferences.getBoolean(WAS_CHANNELS_ERROR_DIALOG_SHOWN, false);
    }

    public boolean isUserGuideSeen() {
        // With no user name saved the suffix is empty, so the plain base key is used for that
        // case.
        return preferences.getBoolean(USER_GUIDE_SEEN + getCurrentUserName(), false);
    }

    public void setGuideSeenFlag(boolean guideWasSeen) {
        preferences.edit().putBoolean(USER_GUIDE_SEEN + getCurrentUserName(), guideWasSeen).apply();
    }

    /**
     * The set that SharedPreferences returns should not be modified in place; copy it, change the
     * copy and pass that to setFcmTopics. An empty set is returned when the current user has none.
     */
    public Set<String> getFcmTopics() {
        // topics are stored per user name
        return preferences.getStringSet(KEY_FCM_TOPICS + getCurrentUserName(), new HashSet<String>(0));
    }

    public void setFcmTopics(Set<String> topics) {
        // Stored under the current user's key, so topics saved for one user name are not seen
        // after switching to another.
        preferences.edit().putStringSet(KEY_FCM_TOPICS + getCurrentUserName(), topics).apply();
    }

    public boolean isReorderedChannels() {
        return preferences.getBoolean(CHANNELS_REORDERED  + getCurrentUserName(), false);
    }

    public void setReorderedChannelsFlag(boolean wasReordered) {
        preferences.edit().putBoolean(CHANNELS_REORDERED + getCurrentUserName(), wasReordered).apply();
    }


    /**
     * Changes which entries every per-user getter and setter in this class and in
     * UserGuideSettings touch; because apply updates memory at once, the very next per-user call
     * already uses the new name.
     */
    public void saveCurrentUserName(String currUserName) {
        preferences.edit().putString(SETTINGS_CURRENT_USER_NAME, currUserName).apply();
    }

    public String getCurrentUserName() {
        // An empty string when no user name is saved, which makes every per-user key equal to its
        // base key.
        return preferences.getString(SETTINGS_CURRENT_USER_NAME, "");
    }

    public boolean isFullScreenMenuNeedRestore() {
        return preferences.getBoolean(FULL_SCREEN_MENU_NEED_RESTORE, false);
    }

    public void saveFullScreenMenuNeedRestore(boolean screenMenuNeedRestore) {
        preferences.edit().putBoolean(FULL_SCREEN_MENU_NEED_RESTORE, screenMenuNeedRestore).apply();
    }


    public void saveSubtitlesScale(int subtitlesScale) {
        // The scale is kept per user; the getter's argument is the value returned when this user
        // has none saved.
        preferences.edit().putInt(SUBTITLES_SCALE + getCurrentUserName(), subtitlesScale).apply();
    }

    public int getSubtitlesScale(int subtitlesScale) {
        return preferences.getInt(SUBTITLES_SCALE + getCurrentUserName(), subtitlesScale);
    }

    public void saveSubtitleTrackLangCode(String langCode) {
        // Language codes for subtitle and audio tracks are both kept per user and fall back to the
        // caller's default when unset.
        preferences.edit().putString(SUBTITLE_TRACK + getCurrentUserName(), langCode).apply();
    }

    public String getSubtitleTrackLangCode(String defaultSubtitleTrack) {
        return preferences.getString(SUBTITLE_TRACK + getCurrentUserName(), defaultSubtitleTrack);
    }

    public void saveAudioTrackLangCode(String langCode) {
        preferences.edit().putString(AUDIO_TRACK + getCurrentUserName(), langCode).apply();
    }

    public String getAudioTrackLangCode(String defaultAudioTrack) {
        return preferences.getString(AUDIO_TRACK + getCurrentUserName(), defaultAudioTrack);
    }


    public void saveD2gQuality(String quality) {
        // Shared by all users; the getter returns the caller's defaultValue until a quality is
        // saved.
        preferences.edit().putString(KEY_D2G_VIDEO_QUALITY, quality).apply();
    }


    public String getD2gQuality(String defaultValue) {
        return preferences.getString(KEY_D2G_VIDEO_QUALITY, defaultValue);
    }


    public void setD2gWifiOnly(boolean wifiOnly) {
        preferences.edit().putBoolean(KEY_D2G_WIFI_ONLY, wifiOnly).apply();
    }

    public boolean isD2gWifiOnly(boolean defaultValue) {
        // The caller supplies the default, so different callers may see different results before
        // the flag is first set.
        return preferences.getBoolean(KEY_D2G_WIFI_ONLY, defaultValue);
    }

    public void setWarningForDownloadInCellularShow(boolean shouldShow) {
        preferences.edit().putBoolean(KEY_WARNING_FOR_DOWNLOAD_IN_CELLULAR, shouldShow).apply();
    }

    public boolean isWarningForDownloadInCellularShow() {
        // Defaults to false until setWarningForDownloadInCellularShow stores a value.
        return preferences.getBoolean(KEY_WARNING_FOR_DOWNLOAD_IN_CELLULAR, false);
    }

    public boolean isLowVideoQualityInMobileNetwork() {
        // Per-user flag, false until set for the current user name.
        return preferences.getBoolean(KEY_LOW_VIDEO_QUALITY_IN_MOBILE_NETWORK + getCurrentUserName(), false);
    }

    public void setLowVideoQualityInMobileNetwork(boolean lowVideoQualityInMobileNetwork) {
        preferences.edit().putBoolean(KEY_LOW_VIDEO_QUALITY_IN_MOBILE_NETWORK + getCurrentUserName(), lowVideoQualityInMobileNetwork).apply();
    }

    public void setFeatureEnabled(String key, boolean state) {
        // Uses the caller's key exactly as given, with no user suffix, so a key equal to one of
        // the constants in this class would read and overwrite that entry.
        preferences.edit().putBoolean(key, state).apply();
    }
    public boolean isFeatureEnabled(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void saveBackendBaseUrl(String url) {
        preferences.edit().putString(KEY_BACKEND_BAS_URL, url).apply();
    }

    public String getBackendBaseUrl() {
        // Falls back to a built-in default address until saveBackendBaseUrl stores one.
        return preferences.getString(KEY_BACKEND_BAS_URL, "https://backend.example/client");
    }

    /**
     * Only incrementAndGetNotificationId calls this, keeping the stored id in step with the value
     * it returns.
     */
    private void saveNotificationId(int id) {
        preferences.edit().putInt(KEY_NOTIFICATION_ID, id).apply();
    }

    public int incrementAndGetNotificationId() {
        // The stored value is the last id handed out; the next id is one more. Example: stored 9
        // gives 10, which is saved and returned.
        int notificationId = preferences.getInt(KEY_NOTIFICATION_ID, NOTIFICATION_ID_DEFAULT);
        ++notificationId;
        // After the increment the value can only reach Integer.MAX_VALUE when the stored value was
        // one below it; that case resets to NOTIFICATION_ID_DEFAULT, so 5 is returned and saved
        // and the next call returns 6.
        if (notificationId >= Integer.MAX_VALUE) {
            notificationId = NOTIFICATION_ID_DEFAULT;
        }
        saveNotificationId(notificationId);
        return notificationId;
    }

    public void setShouldTvGuideRestoredOnBackClick(boolean shouldTvGuideRestoredOnBackClick) {
        this.shouldTvGuideRestoredOnBackClick = shouldTvGuideRestoredOnBackClick;
    }

    public boolean isShouldTvGuideRestoredOnBackClick() {
        return shouldTvGuideRestoredOnBackClick;
    }

    public void setTvGuideMenuFilterSelectedItemId(int itemId) {
        // Per user; the getter falls back to the subscription channels menu item when the current
        // user has no saved choice.
        preferences.edit().putInt(KEY_TV_GUIDE_FILTER + getCurrentUserName(), itemId).apply();
    }

    public int getTvGuideMenuFilterSelectedItemId() {
        return preferences.getInt(KEY_TV_GUIDE_FILTER + getCurrentUserName(), R.id.tvguide_filter_menu_item_subscription_channels);
    }


    public void setShouldTvGuideShowError(boolean shouldTvGuideShowError) {
        // In-memory only, like shouldTvGuideRestoredOnBackClick.
        this.shouldTvGuideShowError = shouldTvGuideShowError;
    }

    public boolean isShouldTvGuideShowError() {
        return shouldTvGuideShowError;
    }

    public void setInternalAppRating(int internalAppRating) {
        // Shared by all users; getInternalAppRating returns 0 until a rating is stored.
        preferences.edit().putInt(KEY_INTERNAL_APP_RATING, internalAppRating).apply();
    }

    public int getInternalAppRating() {
        return preferences.getInt(KEY_INTERNAL_APP_RATING, 0);
    }

    public void setThatAppRatedOnMarket() {
        // One-way: this only ever stores true, and nothing in this class clears the flag.
        preferences.edit().putBoolean(KEY_APP_RATED_ON_MARKET, true).apply();
    }

    public boolean isAppRatedOnMarket() {
        return preferences.getBoolean(KEY_APP_RATED_ON_MARKET, false);
    }

    public void setShowRateAppTimestamp(long timestamp) {
        preferences.edit().putLong(KEY_RATE_APP_TIMESTAMP, timestamp).apply();
    }

    public long getShowRateAppTimestamp() {
        // Returns 0 when no timestamp has been stored.
        return preferences.getLong(KEY_RATE_APP_TIMESTAMP, 0);

    }

    public void setChannelCount(int count) {
        // Channel counts are shared by all users and default to 0 until set.
        preferences.edit().putInt(KEY_CHANNEL_COUNT, count).apply();
    }

    public int getChannelCount() {
        return preferences.getInt(KEY_CHANNEL_COUNT, 0);
    }

    public void setNonEntitledChannelCount(int count) {
        preferences.edit().putInt(KEY_NON_ENTITLED_CHANNEL_COUNT, count).apply();
    }

    public int getNonEntitledChannelCount() {
        return preferences.getInt(KEY_NON_ENTITLED_CHANNEL_COUNT, 0);
    }

    public void setSignOutButtonVisible(boolean visible) {
        preferences.edit().putBoolean(KEY_SIGNOUT_BUTTON_VISIBLE, visible).apply();
    }

    public boolean isSignOutButtonVisible() {
        // Defaults to true, so the sign-out button counts as visible until
        // setSignOutButtonVisible(false) is called; the change-password flag below works the same
        // way.
        return preferences.getBoolean(KEY_SIGNOUT_BUTTON_VISIBLE, true);
    }

    public void setChangePasswordButtonVisible(boolean visible) {
        preferences.edit().putBoolean(KEY_CHANGE_PASSWORD_BUTTON_VISIBLE, visible).apply();
    }

    public boolean isChangePasswordButtonVisible() {
        return preferences.getBoolean(KEY_CHANGE_PASSWORD_BUTTON_VISIBLE, true);
    }

// ----- inner class RemoteResources ----
    public class RemoteResources {

        // -- should be increment and set one time if need force update
        public static final int CODE_VERSION = 1;

        private static final String TAG = "RemoteResources";

        /**
         * Stores the CODE_VERSION for which a forced refresh last ran; raising CODE_VERSION to 2
         * makes forceUpdate true once on every device, because the stored 1 no longer matches.
         */
        private static final String KEY_REMOTE_RES_FORCE_UPDATE = "remote_res_force_update";

        /**
         * Presence of this key in the file marks that remote resources were saved at least once;
         * its value is a numeric string compared in map.
         */
        private static final String KEY_VERSION = "version";

        /**
         * Stores the URL of whichever background variant the selector picked for this device,
         * under one fixed key.
         */
        private static final String KEY_BACKGROUND = "bkg";
        private static final String KEY_PRIMARY_COLOR = "primaryColor";
        private static final String KEY_SECONDARY_COLOR = "secondaryColor";
        private static final String KEY_THIRD_COLOR = "tertiaryColor";
        private static final String KEY_EVENT_PREVIEW_IMAGE_URL = "eventPreviewImageUrl";
        private static final String KEY_LOGO_URL = "logoUrl";

        /**
         * All values are strings; colors are kept in "#..." form and parsed on every getter call
         * rather than cached as ints.
         */
        private Map<String, String> resources = new HashMap<>();
        /**
         * Used for the built-in colors and for BackgroundImageSelector when new resources are
         * saved.
         */
        private Context context;

        private RemoteResources(Context context) {
            this.context = context;
            // With no saved version, built-in colors are used; otherwise all seven entries are
            // loaded from the file into the map.
            if (areResourcesEmpty()) {
                initRemoteResourcesByDefault(context);
            } else {
                fetchResourceToMap(KEY_VERSION);
                fetchResourceToMap(KEY_PRIMARY_COLOR);
                fetchResourceToMap(KEY_SECONDARY_COLOR);
                fetchResourceToMap(KEY_THIRD_COLOR);
                fetchResourceToMap(KEY_EVENT_PREVIEW_IMAGE_URL);
                fetchResourceToMap(KEY_LOGO_URL);
                fetchResourceToMap(KEY_BACKGROUND);
            }
        }

        private void initRemoteResourcesByDefault(Context context) {
            // Sets only the three colors, and only in memory; version and URLs stay absent, so
            // getVersion returns 0 and the URL getters return null until a remote set is saved.
            setPrimaryColor(context.getString(R.color.primary_color));
            setSecondaryColor(context.getString(R.color.secondary_color));
            setThirdColor(context.getString(R.color.third_color));
        }

        private void fetchResourceToMap(String key) {
            // A key missing from the file is put into the map with a null value, so containsKey is
            // true for it afterwards.
            resources.put(key, preferences.getString(key, null));
        }

        private boolean areResourcesEmpty() {
            return !preferences.contains(KEY_VERSION);
        }


        /**
         * Decides whether the remote set is newer and, if so, starts saving it; when it is not
         * newer nothing happens and onSuccess is never run.
         */
        public synchronized void map(ExternalResources externalResources, Runnable onSuccess) throws RemoteResourcesException {
            Log.d(TAG, "#map");

            // The remote version must be a numeric string; Long.parseLong throws
            // NumberFormatException for anything else, including null.
            long externalVersion = Long.parseLong(externalResources.getString(KEY_VERSION));
            long bindVersion = resources.containsKey(KEY_VERSION)
                    ? Long.parseLong(resources.get(KEY_VERSION))
                    : 0;

            // When a forced refresh is pending, the local version counts as 0 so any positive
            // remote version is taken, and the flag is recorded here, before the download is
            // attempted.
            long currentVersion = 0;
            if (forceUpdate()) {
                forceUpdatePerformed();
            } else {
                currentVersion = bindVersion;
            }
            // Example: local 3 and remote 4 saves the new set; remote 3 is ignored; with a force
            // pending, remote 1 is taken even over local 3.
            if (externalVersion > currentVersion) {
                saveNewResources(externalResources, onSuccess);
            }
        }

        /**
         * Validates every value first, so an invalid value throws out of map before anything is
         * downloaded or changed; only after all images download does the in-memory map change and
         * get written.
         */
        private void saveNewResources(ExternalResources externalResources, Runnable onSuccess) throws RemoteResourcesException {
//            -- select background image for save it  -----

            BackgroundImageSelector backgroundImageSelector = new BackgroundImageSelector(context);
            boolean isPhone = backgroundImageSelector.isPhone();
            // The background JSON key depends on whether the device is a phone and on its screen,
            // so different devices read different background entries from the same remote set.
            BackgroundImage backgroundImage = backgroundImageSelector.select(backgroundImageSelector.getDeviceScreen(isPhone), isPhone);

            Log.d(TAG, "Selected background image: " + backgroundImage);

            // The three validators throw exception types that this method may only declare as
            // RemoteResourcesException, so callers catch that one type.
            final String primaryColor = validateColor(externalResources.getString(KEY_PRIMARY_COLOR));
            final String secondaryColor = validateColor(externalResources.getString(KEY_SECONDARY_COLOR));
            final String eventPreviewImageUrl = validateUrl(externalResources.getString(KEY_EVENT_PREVIEW_IMAGE_URL));
            final String logoImageUrl = validateUrl(externalResources.getString(KEY_LOGO_URL));
            final String backgroundUrl = validateUrl(externalResources.getString(backgroundImage.getBgJsonKey()));
            final String version = validateOnEmpty(externalResources.getString(KEY_VERSION));

            // Downloads the background, logo and preview images; the observer below commits the
            // new values only on success.
            ImageDownloadManager.initCache(backgroundUrl, logoImageUrl, eventPreviewImageUrl)
                    .subscribe(new CompletableObserver() {
                        private Disposable disposable;

                        @Override
                        public void onSubscribe(Disposable d) {
                            // Kept so each callback can dispose the subscription once it has
                            // finished.
                            disposable = d;
                        }

                        @Override
                        public void onComplete() {
                            disposable.dispose();
                            // Colors, URLs and version are replaced together, only after every
                            // image is cached, so the map never points at images that failed to
                            // download.
                            setPrimaryColor(primaryColor);
                            setSecondaryColor(secondaryColor);
                            setEventPreviewImageUrl(eventPreviewImageUrl);
                            setLogoUrl(logoImageUrl);
                            setBackground(backgroundUrl);
                            setVersion(version);

                            // The third color is optional in the remote set; when missing, the
                            // already validated secondary color is used instead.
                            String thirdColor = externalResources.contains(KEY_THIRD_COLOR)
                                    ? externalResources.getString(KEY_THIRD_COLOR)
                                    : secondaryColor;
                            // Adds a missing "#", turning "00FF00" into "#00FF00"; unlike the
                            // other colors this one is only prefixed, not checked with
                            // validateColor.
                            if (!TextUtils.isEmpty(thirdColor) && !thirdColor.startsWith("#")) {
                                thirdColor = "#" + thirdColor;
                            }
                            setThirdColor(thirdColor);

                            // Writes the whole map, version included, so the next construction
                            // takes the load branch and map compares against this version.
                            save();

                            onSuccess.run();
                        }

                        @Override
                        public void onError(Throwable e) {
                            disposable.dispose();
                            // On failure the map keeps its previous values, which are handed to
                            // resetCache together with onSuccess.
                            ImageDownloadManager.resetCache(
                                    getBackground(),
                                    getLogoUrl(),
                                    getEventPreviewImageUrl(),
                                    onSuccess
                            );
                        }
                    });

        }

        private void setVersion(String externalVersion) {
            resources.put(KEY_VERSION, externalVersion);
        }

        private void setPrimaryColor(String primaryColor) {
            resources.put(KEY_PRIMARY_COLOR, primaryColor);
        }

        public synchronized int getPrimaryColor() {
            // Parses the stored string to an ARGB int; "#FF0000", for example, gives 0xFFFF0000.
            return Color.parseColor(resources.get(KEY_PRIMARY_COLOR));
        }

        public synchronized int getPrimaryColorWithAlpha(int alpha) {
            // Replaces only the alpha byte, which must be 0 to 255: primary 0xFF112233 with alpha
            // 128 gives 0x80112233.
            return ColorUtils.setAlphaComponent(getPrimaryColor(), alpha);
        }

        private void setSecondaryColor(String secondaryColor) {
            resources.put(KEY_SECONDARY_COLOR, secondaryColor);
        }

        public synchronized int getSecondaryColor() {
            return Color.parseColor(resources.get(KEY_SECONDARY_COLOR));
        }

        public synchronized int getSecondaryColorWithAlpha(int alpha) {
            return ColorUtils.setAlphaComponent(getSecondaryColor(), alpha);
        }

        private void setThirdColor(String thirdColor) {
            resources.put(KEY_THIRD_COLOR, thirdColor);
        }

        /**
         * An empty or missing third color falls back to the secondary color rather than being
         * parsed.
         */
        public synchronized int getThirdColor() {
            String thirdColor = resources.get(KEY_THIRD_COLOR);
            if (TextUtils.isEmpty(thirdColor)) {
                return getSecondaryColor();
            }
            return Color.parseColor(thirdColor);
        }

        private void setEventPreviewImageUrl(String eventPreviewImageUrl) {
            resources.put(KEY_EVENT_PREVIEW_IMAGE_URL, eventPreviewImageUrl);
        }

        public synchronized String getEventPreviewImageUrl() {
            return resources.get(KEY_EVENT_PREVIEW_IMAGE_URL);
        }

        private void setLogoUrl(String logoUrl) {
            resources.put(KEY_LOGO_URL, logoUrl);
        }

        public synchronized String getLogoUrl() {
            return resources.get(KEY_LOGO_URL);
        }

        private void setBackground(String backgroundUrl) {
            resources.put(KEY_BACKGROUND, backgroundUrl);
        }

        public synchronized String getBackground() {
            return resources.get(KEY_BACKGROUND);
        }


        private String validateUrl(String url) throws IllegalUrlException {
            if (!URLUtil.isNetworkUrl(url)) {
                throw new IllegalUrlException(url);
            }
            return url;
        }

        /**
         * Adds a missing "#" and lets Color.parseColor reject malformed values; "FF0000" comes
         * back as "#FF0000", and parseColor's IllegalArgumentException is wrapped in
         * IllegalColorException.
         */
        private String validateColor(String color) throws IllegalColorException {
            try {
                if (!color.startsWith("#")) {
                    color = "#" + color;
                }
                Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                throw new IllegalColorException(e);
            }
            return color;
        }

        private String validateOnEmpty(String value) throws EmptyValueException {
            // Rejects null and "" alike through TextUtils.isEmpty.
            if (TextUtils.isEmpty(value)) {
                throw new EmptyValueException(value);
            }
            return value;
        }

        public boolean forceUpdate() {
            // With nothing stored the default 0 differs from CODE_VERSION, so a fresh install
            // forces the first remote set to be taken.
            return preferences.getInt(KEY_REMOTE_RES_FORCE_UPDATE, 0) != CODE_VERSION;
        }

        /**
         * Stores CODE_VERSION so forceUpdate returns false until CODE_VERSION is raised again.
         */
        public void forceUpdatePerformed() {
            preferences.edit()
                    .putInt(KEY_REMOTE_RES_FORCE_UPDATE, CODE_VERSION)
                    .apply();
        }

        private void save() {
            // Each entry gets its own editor and apply; putString with a null value removes that
            // key from the file.
            for (Map.Entry<String, String> entry: resources.entrySet()) {
                preferences.edit()
                        .putString(entry.getKey(), entry.getValue())
                        .apply();
            }
        }

        public long getVersion() {
            // Returns 0 when the map holds no version, as after the built-in defaults were used.
            return resources.containsKey(KEY_VERSION)
                    ? Long.parseLong(resources.get(KEY_VERSION))
                    : 0;
        }

    }

    /**
     * Keeps per-user progress through on-screen prompts: three counters and a set of flags, each
     * key suffixed with the current user name so every user's progress is stored separately.
     */
    public class UserGuideSettings {

//        ------ for channel guide --

        private final String KEY_CHANNEL_LIST_USER_GUIDE_COUNTER = "KEY_CHANNEL_LIST_USER_GUIDE_COUNTER";
        private final String KEY_SIDE_MENU_SWIPED = "KEY_SIDE_MENU_SWIPED";
        private final String KEY_SIDE_MENU_OPENED_BY_CLICK = "KEY_SIDE_MENU_OPENED_BY_CLICK";
        private final String KEY_GO_TO_FULLSCREEN = "KEY_GO_TO_FULLSCREEN";
        private final String KEY_CHANNELS_REORDERING = "KEY_CHANNELS_REORDERING";
        private final String KEY_CHANNEL_LIST_PROMPTS_FINISHED = "KEY_CHANNEL_LIST_PROMPTS_FINISHED";

//        ------ for full screen player ----

        private final String KEY_FULL_SCREEN_USER_GUIDE_COUNTER = "KEY_FULL_SCREEN_USER_GUIDE_COUNTER";
        private final String KEY_PROGRAM_DESCRIPTION = "KEY_PROGRAM_DESCRIPTION";
        private final String KEY_PLAYER_MENU = "KEY_PLAYER_MENU";

//        ------ for tv guide --

        private final  String KEY_TV_GUIDE_USER_GUIDE_COUNTER = "TV_GUIDE_USER_GUIDE_COUNTER";
        private final String KEY_ZOOM = "KEY_ZOOM";
        private final String KEY_SWIPE_DOWN_TO_REFRESH = "KEY_SWIPE_DOWN_TO_REFRESH";
        private final String KEY_SHOW_PREVIEW = "KEY_SHOW_PREVIEW";

        /**
         * Returns the new value: a stored 2 becomes 3 and 3 is returned; with nothing stored the
         * first call returns 1.
         */
        public int incrementChannelListCounter() {
            int counter = getChannelListCounter();
            preferences.edit().putInt(KEY_CHANNEL_LIST_USER_GUIDE_COUNTER + getCurrentUserName(), ++counter).apply();
            return counter;
        }

        /**
         * No lower bound: decrementing from 0 stores and returns -1.
         */
        public int decrementChannelListCounter() {
            int counter = getChannelListCounter();
            preferences.edit().putInt(KEY_CHANNEL_LIST_USER_GUIDE_COUNTER + getCurrentUserName(), --counter).apply();
            return counter;
        }

        public int getChannelListCounter() {
            return preferences.getInt(KEY_CHANNEL_LIST_USER_GUIDE_COUNTER + getCurrentUserName(), 0);
        }

        /**
         * One-way flags like this one only ever store true; none of the methods shown clears them,
         * while setSlideMenuOpenedByClick below can store either value.
         */
        public void setSlideMenuSwiped() {
            preferences.edit().putBoolean(KEY_SIDE_MENU_SWIPED + getCurrentUserName(), true).apply();
        }

        public boolean isSideMenuSwiped() {
            return preferences.getBoolean(KEY_SIDE_MENU_SWIPED + getCurrentUserName(), false);
        }

        public void setSlideMenuOpenedByClick(boolean opened) {
            preferences.edit().putBoolean(KEY_SIDE_MENU_OPENED_BY_CLICK + getCurrentUserName(), opened).apply();
        }

        public boolean isSlideMenuOpenedByClick() {
            return preferences.getBoolean(KEY_SIDE_MENU_OPENED_BY_CLICK + getCurrentUserName(), false);
        }

        public void setGoToFullScreenPerformed() {
            preferences.edit().putBoolean(KEY_GO_TO_FULLSCREEN + getCurrentUserName(), true).apply();
        }

        public boolean isGoToFullScreenPerformed() {
            return preferences.getBoolean(KEY_GO_TO_FULLSCREEN + getCurrentUserName(), false);
        }

        public void setChannelsReorderingPerformed() {
            preferences.edit().putBoolean(KEY_CHANNELS_REORDERING + getCurrentUserName(), true).apply();
        }

        public boolean isChannelsReorderingPerformed() {
            return preferences.getBoolean(KEY_CHANNELS_REORDERING + getCurrentUserName(), false);
        }

        /**
         * Marks the channel list prompts as done for the current user only.
         */
        public void setChannelListPromptsFinished() {
            preferences.edit().putBoolean(KEY_CHANNEL_LIST_PROMPTS_FINISHED + getCurrentUserName(), true).apply();
        }

        public boolean isChannelListPromptsFinished() {
            return preferences.getBoolean(KEY_CHANNEL_LIST_PROMPTS_FINISHED + getCurrentUserName(), false);
        }

        public int incrementTvGuideCounter() {
            // Same read, change, write pattern as the channel list counter, under the TV guide
            // key.
            int counter = getTvGuideCounter();
            preferences.edit().putInt(KEY_TV_GUIDE_USER_GUIDE_COUNTER + getCurrentUserName(), ++counter).apply();
            return counter;
        }

        public int decrementTvGuideCounter() {
            int counter = getTvGuideCounter();
            preferences.edit().putInt(KEY_TV_GUIDE_USER_GUIDE_COUNTER + getCurrentUserName(), --counter).apply();
            return counter;
        }

        public int getTvGuideCounter() {
            return preferences.getInt(KEY_TV_GUIDE_USER_GUIDE_COUNTER + getCurrentUserName(), 0);
        }

        public void setZoomPerformed() {
            // One-way flags for the TV guide prompts, false for each user until set.
            preferences.edit().putBoolean(KEY_ZOOM + getCurrentUserName(), true).apply();
        }

        public boolean isZoomPerformed() {
            return preferences.getBoolean(KEY_ZOOM + getCurrentUserName(), false);
        }

        public void setSwipeDownToRefreshPerformed() {
            preferences.edit().putBoolean(KEY_SWIPE_DOWN_TO_REFRESH + getCurrentUserName(), true).apply();
        }

        public boolean isSwipeDownToRefreshPerformed() {
            return preferences.getBoolean(KEY_SWIPE_DOWN_TO_REFRESH + getCurrentUserName(), false);
        }

        public void setPreviewShown() {
            preferences.edit().putBoolean(KEY_SHOW_PREVIEW + getCurrentUserName(), true).apply();
        }

        public boolean isPreviewShown() {
            return preferences.getBoolean(KEY_SHOW_PREVIEW + getCurrentUserName(), false);
        }

        public int incrementFullScreenPlayerCounter() {
            // Same counter pattern again, for the full-screen player prompts.
            int counter = getFullScreenPlayerCounter();
            preferences.edit().putInt(KEY_FULL_SCREEN_USER_GUIDE_COUNTER + getCurrentUserName(), ++counter).apply();
            return counter;
        }

        public int decrementFullScreenPlayerCounter() {
            int counter = getFullScreenPlayerCounter();
            preferences.edit().putInt(KEY_FULL_SCREEN_USER_GUIDE_COUNTER + getCurrentUserName(), --counter).apply();
            return counter;
        }

        public int getFullScreenPlayerCounter() {
            return preferences.getInt(KEY_FULL_SCREEN_USER_GUIDE_COUNTER + getCurrentUserName(), 0);
        }

        public void setProgramDescriptionShown() {
            // One-way flag checked by isFullScreenPlayerPromptsFinished together with the player
            // menu flag.
            preferences.edit().putBoolean(KEY_PROGRAM_DESCRIPTION + getCurrentUserName(), true).apply();
        }

        public boolean isProgramDescriptionShown() {
            return preferences.getBoolean(KEY_PROGRAM_DESCRIPTION + getCurrentUserName(), false);
        }

        public void setPlayerMenuShown() {
            preferences.edit().putBoolean(KEY_PLAYER_MENU + getCurrentUserName(), true).apply();
        }

        public boolean isPlayerMenuShown() {
            return preferences.getBoolean(KEY_PLAYER_MENU + getCurrentUserName(), false);
        }

        public boolean isFullScreenPlayerPromptsFinished() {
            // True only once both the program description and the player menu prompt have been
            // shown for the current user; the counter is not part of this check.
            return isProgramDescriptionShown() && isPlayerMenuShown();
        }
    }
//----------------------------------------
    
}
