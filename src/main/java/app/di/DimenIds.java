/*
 * Keeps resource ids in public static int fields: hex-named ones hold fixed numbers, and readable
 * ones copy R.dimen and R.string entries when the class is initialised. None are final, so reads
 * happen at run time and the fields cannot be switch case labels.
 */
package app.di;

// Each field is named after the resource id it holds.
public final class DimenIds {
    /**
     * The name's hex is the value: 0x7f120087 = 2130706432 + 1179783 = 2131886215.
     */
    public static int res7f120087 = 2131886215;
    public static int res7f1200dd = 2131886301;
    public static int res7f1200e0 = 2131886304;
    public static int res7f120125 = 2131886373;
    public static int res7f12019d = 2131886493;
    public static int res7f1201a1 = 2131886497;
    public static int res7f1201a2 = 2131886498;
    public static int res7f1201a8 = 2131886504;

    // readable names the callers use, from R
    public static int appName = R.string.appName;
    public static int avatarSpacing = R.dimen.avatarSpacing;
    public static int cast_menu_margin = R.dimen.cast_menu_margin;
    public static int dialogPadding = R.dimen.dialogPadding;
    public static int priceFormat = R.string.priceFormat;
    public static int sub_section_space_vertical = R.dimen.sub_section_space_vertical;
    public static int textItemMargin = R.dimen.textItemMargin;
}
