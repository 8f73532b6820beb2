/*
 * Shared constants for the app: a permission request/result code pair, a notification ID, and
 * package and activity class names for system and bundled apps. Class constants hold fully
 * qualified names, and some are built by concatenating literals that the compiler folds into one
 * string. Some packages, such as PKG_NAME_SELF and PKG_NAME_YOUTUBE, have no class constant here.
 */
package com.selrevik.aipont.data;

public class Data {

    /**
     * 0x10 and 0x11 are 16 and 17 in decimal.
     */
    public static final int INTENT_REQUEST_CODE_PERMISSION = 0x10;
    public static final int INTENT_RESULT_CODE_PERMISSION = 0x11;
    public static final int NOTIFICATION_ID = 100;

    public static final String PKG_NAME_SELF = "com.selrevik.aipont";
    public static final String PKG_NAME_SYNC_KEY = "com.selrevik.synckey";
    public static final String PKG_NAME_HELP = "com.selrevik.help";
    /**
     * Same value as ChannelData.PKG_NAME_GOOGLE_PLAY, kept as a separate literal.
     */
    public static final String PKG_NAME_GOOGLE_PLAY = "com.android.vending";
    public static final String PKG_NAME_TV_CENTER = "com.mediatek.wwtv.tvcenter";
    public static final String PKG_NAME_BROWSER = "com.changhong.chiq.browser";
    public static final String PKG_NAME_GOOGLE_PLAY_GAME = "com.google.android.play.games";
    public static final String PKG_NAME_GOOGLE_VIDEOS = "com.google.android.videos";
    /**
     * Its class below, CLZ_NAME_MMP_FILE_EXPLORER_MAIN, sits under a different package prefix, so
     * the class cannot be built from this package name.
     */
    public static final String PKG_NAME_MMP_FILE_EXPLORER = "com.selrevik.mmp.fileexplorer";
    public static final String PKG_NAME_GOOGLE_MUSIC = "com.google.android.music";
    public static final String PKG_NAME_GOOGLE_INSTALLER = "com.google.android.packageinstaller";
    /**
     * Starts with com.android.packageinstaller, not PKG_NAME_GOOGLE_INSTALLER, so naming the
     * component needs both constants.
     */
    public static final String CLZ_NAME_GOOGLE_INSTALLER_UNINSTALL = "com.android.packageinstaller.UninstallerActivity";
    public static final String PKG_NAME_YOUTUBE = "com.google.android.youtube.tv";
    public static final String PKG_NAME_SYSTEM_SETTING = "com.android.tv.settings";

    /**
     * Folded at compile time to com.selrevik.synckey.MainActivity. It repeats the literal instead of
     * using PKG_NAME_SYNC_KEY, so renaming the package means editing both.
     */
    public static final String CLZ_NAME_SYNC_KEY_MAIN = "com.selrevik.synckey" + ".MainActivity";
    /**
     * Folds to com.selrevik.help.MainActivity; CLZ_NAME_TV_CENTER_MAIN below likewise repeats its
     * package literal instead of using PKG_NAME_TV_CENTER.
     */
    public static final String CLZ_NAME_HELP_MAIN = "com.selrevik.help" + ".MainActivity";
    public static final String CLZ_NAME_GOOGLE_PLAY_MAIN = "com.google.android.finsky.tvmainactivity.TvMainActivity";
    public static final String CLZ_NAME_TV_CENTER_MAIN = "com.mediatek.wwtv.tvcenter" + ".nav.TurnkeyUiMainActivity";
    public static final String CLZ_NAME_BROWSER_MAIN = "com.changhong.chiq.browser.ChromeTabbedActivity";
    public static final String CLZ_NAME_GOOGLE_VIDEOS_MAIN = "com.google.android.videos.tv.presenter.activity.TvLauncherActivity";
    public static final String CLZ_NAME_MMP_FILE_EXPLORER_MAIN = "com.changhong.mmp.fileexplorer.ChangHongFileExplorerActivity";
    public static final String CLZ_NAME_GOOGLE_MUSIC_MAIN = "com.google.android.music.tv.HomeActivity";
    public static final String CLZ_NAME_YOUTUBE_MAIN = "com.google.android.apps.youtube.tv.activity.ShellActivity";
    /**
     * Paired with PKG_NAME_SYSTEM_SETTING; it and the uninstaller entry are the only class
     * constants not ending in _MAIN.
     */
    public static final String CLZ_NAME_SYSTEM_SETTING_INFO = "com.android.tv.settings.device.apps.AppManagementActivity";

}
