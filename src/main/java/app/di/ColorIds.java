/*
 * Holds color resource ids as public static ints: seven fixed literals, then two names taken from
 * R, all set once when the class is first initialized.
 */
package app.di;

public final class ColorIds {
    public static int colorA = 2131099698;
    public static int colorB = 2131099755;
    public static int colorC = 2131099761;
    public static int colorD = 2131099861;
    public static int colorE = 2131100028;
    public static int colorF = 2131100042;
    public static int colorG = 2131100072;

    // readable names the callers use, from R
    public static int PAUSED = R.color.PAUSED;
    public static int seekbar_thumb = R.color.seekbar_thumb;
}
