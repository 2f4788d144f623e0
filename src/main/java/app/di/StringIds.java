/*
 * Keeps string and style ids in public static int fields: hex-named ones hold fixed numbers, and
 * readable ones copy R.string and R.style entries during class initialisation.
 */
package app.di;

// Each field is named after the resource id it holds.
public final class StringIds {
    /**
     * 0x7f130003 is 2130706432 + 1245184 (0x130000) + 3 = 2131951619, matching the naming rule
     * above.
     */
    public static int res7f130003 = 2131951619;
    public static int res7f1300ea = 2131951850;
    public static int res7f1300ef = 2131951855;
    public static int res7f1300f6 = 2131951862;
    public static int res7f130101 = 2131951873;
    public static int res7f130102 = 2131951874;
    public static int res7f130117 = 2131951895;
    public static int res7f130119 = 2131951897;
    public static int res7f130120 = 2131951904;
    public static int res7f130161 = 2131951969;
    public static int res7f1301aa = 2131952042;
    public static int res7f1301ab = 2131952043;
    public static int res7f130267 = 2131952231;
    public static int res7f13026c = 2131952236;
    public static int res7f130273 = 2131952243;
    public static int res7f130310 = 2131952400;
    public static int res7f130311 = 2131952401;
    public static int res7f1303f3 = 2131952627;
    public static int res7f1303fd = 2131952637;
    /**
     * 0x402 is 4×256 + 2 = 1026, so this field is 2131951616 + 1026 = 2131952642, the largest hex
     * value here.
     */
    public static int res7f130402 = 2131952642;

    // readable names the callers use, from R
    public static int actionSheetTheme = R.style.actionSheetTheme;
    public static int bottomSheetTheme = R.style.bottomSheetTheme;
    /**
     * dialogTheme reads the same R.style entry as ResourceIds.dialogTheme, and priceFormat the
     * same R.string entry as DimenIds.priceFormat, so each pair starts equal. The fields are not
     * final, so reassigning one copy leaves the other unchanged.
     */
    public static int dialogTheme = R.style.dialogTheme;
    public static int floating_related_item = R.style.floating_related_item;
    public static int flowItemText = R.style.flowItemText;
    public static int noPhoneNumber = R.string.noPhoneNumber;
    public static int phonePrefix = R.string.phonePrefix;
    public static int priceFormat = R.string.priceFormat;
    public static int textItemStyle = R.style.textItemStyle;
}
