package com.Torvinix.fakecalling;

/**
 * App-wide settings.
 */
public class AppConfig {
    /** Milliseconds per splash step; the splash waits 2000 ms in all. */
    public static int splashStep = 100;

    /** The "More apps" card opens moreAppsUrlPrefix + moreAppsDeveloperId. */
    public static String moreAppsUrlPrefix = "https://play.google.com/store/apps/developer?id=";
    /**
     * The More apps card appends this id to moreAppsUrlPrefix to form its link.
     */
    public static String moreAppsDeveloperId = "Torvinix";
    /**
     * This toast text is shown when no installed app can open the More apps link.
     */
    public static String noAppFoundMessage = "No app found to open this link";
}
