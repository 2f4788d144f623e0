/*
 * Keeps attribute arrays and the index fields used to read view attributes. Each int[] lists
 * attribute ids in ascending order, and each index field is a position in one of those arrays.
 * Hex-named arrays and indexes are fixed numbers; readable ones are copied from R.styleable during
 * class initialisation.
 */
package app.di;

// Attribute arrays are named after their first attribute id; each index field is
// named after its array and the attribute it points at.
public final class StyleableIds {
    public static int styleable7f0402aa_7f0402aa = 0;
    /**
     * Index 1 selects styleable7f0402aa[1] = 2130969462, which is 0x7f040376, so the suffix of an
     * index name is the id it selects.
     */
    public static int styleable7f0402aa_7f040376 = 1;
    public static int styleable7f040111_7f040111 = 0;
    public static int styleable7f040111_7f0402cb = 1;
    public static int styleable7f040111_7f0402d2 = 2;
    public static int styleable7f040111_7f0403f7 = 3;
    public static int styleable7f040111_7f04044a = 4;
    public static int styleable7f040111_7f040456 = 5;
    /**
     * Indexes run from 0 to the array length minus one with no gaps; the seven ids of
     * styleable7f040111 take 0 through 6.
     */
    public static int styleable7f040111_7f0404a7 = 6;
    public static int styleable7f04036a_7f04036a = 0;
    public static int styleable7f040059_7f040059 = 0;
    public static int styleable7f040059_7f040208 = 1;
    public static int styleable7f040059_7f040247 = 2;
    public static int styleable7f040059_7f0403bd = 3;
    public static int styleable7f040059_7f0403bf = 4;
    public static int styleable7f040059_7f0403c4 = 5;
    public static int styleable7f040059_7f0403fa = 6;
    public static int styleable7f040059_7f040403 = 7;
    public static int styleable7f040059_7f040471 = 8;
    /**
     * Inserting an id into an array shifts the positions after it, so every later index field for
     * that array must be renumbered to match.
     */
    public static int[] styleable7f0402aa = new int[]{2130969258, 2130969462};
    public static int[] styleable7f040111 = new int[]{2130968849, 2130969291, 2130969298, 2130969591, 2130969674, 2130969686, 2130969767};
    public static int[] styleable7f04036a = new int[]{2130969450};
    /**
     * Nine ids here match indexes 0 through 8; an index at or past 9 would throw
     * ArrayIndexOutOfBoundsException on this array.
     */
    public static int[] styleable7f040059 = new int[]{2130968665, 2130969096, 2130969159, 2130969533, 2130969535, 2130969540, 2130969594, 2130969603, 2130969713};

    // readable names the callers use, from R
    public static int[] AspectRatioView = R.styleable.AspectRatioView;
    /**
     * Readable indexes follow the order of their R.styleable array, so they are positions in
     * R.styleable.AspectRatioView and not in any hex-named array.
     */
    public static int AspectRatioView_lock = R.styleable.AspectRatioView_lock;
    public static int AspectRatioView_ratio = R.styleable.AspectRatioView_ratio;
    public static int[] CustomSeekBar = R.styleable.CustomSeekBar;
    public static int CustomSeekBar_maxProgressHeight = R.styleable.CustomSeekBar_maxProgressHeight;
    public static int[] SettingsItemView = R.styleable.SettingsItemView;
    public static int SettingsItemView_chevronVisible = R.styleable.SettingsItemView_chevronVisible;
    public static int SettingsItemView_dividerVisible = R.styleable.SettingsItemView_dividerVisible;
    public static int SettingsItemView_iconCode = R.styleable.SettingsItemView_iconCode;
    public static int SettingsItemView_label = R.styleable.SettingsItemView_label;
    public static int SettingsItemView_subtitle = R.styleable.SettingsItemView_subtitle;
    public static int SettingsItemView_summary = R.styleable.SettingsItemView_summary;
    public static int SettingsItemView_summaryAsBadge = R.styleable.SettingsItemView_summaryAsBadge;
    public static int SettingsItemView_switchVisible = R.styleable.SettingsItemView_switchVisible;
    public static int SettingsItemView_title = R.styleable.SettingsItemView_title;
}
