package bible.study.tools;

/**
 * Process-wide ad switches read by the ad chains.
 */
public class AdSettings {

    public static boolean admobEnabled = true;
    public static boolean facebookEnabled = true;

    // Chapter screens opened in this process.
    public static int launchCount = 0;
}
