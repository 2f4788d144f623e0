/*
 * Exposes the app's dimension resource ids as static int fields, each set from its R.dimen entry
 * when the class is first used. The values are ids, not sizes: a caller passes one to Resources,
 * e.g. getDimensionPixelSize, to get pixels for the current configuration.
 */
package res;

import app.norvator.tv.norvator.R;

/**
 * Dimension ids from R. Non-final, so each read sees the current value.
 */
public final class DimenRes {
    /**
     * The fields are in ASCII order of their names, which puts a camelCase name before its
     * snake_case twin, e.g. iconSize before icon_size; keeping new fields in that order makes such
     * twins sit together.
     */
    public static int actionIconSize = R.dimen.actionIconSize;
    public static int activity_horizontal_margin = R.dimen.activity_horizontal_margin;
    /**
     * The atmos, dolbyDigital, hd, mono, stereo and uhd icons each have separate width and height
     * ids, so code sizing one of them needs both.
     */
    public static int atmosIconHeight = R.dimen.atmosIconHeight;
    public static int atmosIconWidth = R.dimen.atmosIconWidth;
    public static int barrierTopMargin = R.dimen.barrierTopMargin;
    public static int bottomSheetMaxWidth = R.dimen.bottomSheetMaxWidth;
    public static int cast_menu_dim_amount = R.dimen.cast_menu_dim_amount;
    public static int cast_menu_divider_margin = R.dimen.cast_menu_divider_margin;
    public static int cast_menu_elevation = R.dimen.cast_menu_elevation;
    public static int cast_menu_height_ratio = R.dimen.cast_menu_height_ratio;
    public static int cast_menu_width_ratio = R.dimen.cast_menu_width_ratio;
    public static int cast_poster_max_height = R.dimen.cast_poster_max_height;
    public static int defaultIconHeight = R.dimen.defaultIconHeight;
    public static int defaultIconWidth = R.dimen.defaultIconWidth;
    public static int dividerLeftMargin = R.dimen.dividerLeftMargin;
    public static int dividerMargin = R.dimen.dividerMargin;
    public static int dolbyDigitalIconHeight = R.dimen.dolbyDigitalIconHeight;
    public static int dolbyDigitalIconWidth = R.dimen.dolbyDigitalIconWidth;
    public static int filterRowHeight = R.dimen.filterRowHeight;
    public static int filterSelectedTextSize = R.dimen.filterSelectedTextSize;
    public static int filterTextSize = R.dimen.filterTextSize;
    public static int fixedItemSize = R.dimen.fixedItemSize;
    public static int hdIconHeight = R.dimen.hdIconHeight;
    public static int hdIconWidth = R.dimen.hdIconWidth;
    public static int iconSize = R.dimen.iconSize;
    /**
     * iconSize and icon_size are two different R entries: changing one resource leaves the other
     * unchanged.
     */
    public static int icon_size = R.dimen.icon_size;
    public static int item_extra_width = R.dimen.item_extra_width;
    public static int landscape_image_ratio = R.dimen.landscape_image_ratio;
    public static int liveTvHeightOffset = R.dimen.liveTvHeightOffset;
    public static int login_welcome_button_width = R.dimen.login_welcome_button_width;
    public static int member_item_size = R.dimen.member_item_size;
    public static int member_settings_offset = R.dimen.member_settings_offset;
    public static int monoIconHeight = R.dimen.monoIconHeight;
    public static int monoIconWidth = R.dimen.monoIconWidth;
    public static int nav_top_margin = R.dimen.nav_top_margin;
    public static int overlayDefaultHeight = R.dimen.overlayDefaultHeight;
    public static int overlayDefaultWidth = R.dimen.overlayDefaultWidth;
    /**
     * These are likewise separate from overlayDefaultHeight and overlayDefaultWidth, so the two
     * pairs can hold different sizes.
     */
    public static int overlay_default_height = R.dimen.overlay_default_height;
    public static int overlay_default_width = R.dimen.overlay_default_width;
    public static int placeholderIconSize = R.dimen.placeholderIconSize;
    public static int portrait_image_ratio = R.dimen.portrait_image_ratio;
    public static int poster_size = R.dimen.poster_size;
    public static int ratingIconSize = R.dimen.ratingIconSize;
    public static int regionListBottom = R.dimen.regionListBottom;
    public static int regionListTop = R.dimen.regionListTop;
    public static int seekbar_progress_height = R.dimen.seekbar_progress_height;
    public static int sheetElevation = R.dimen.sheetElevation;
    public static int stereoIconHeight = R.dimen.stereoIconHeight;
    public static int stereoIconWidth = R.dimen.stereoIconWidth;
    public static int swipe_max_off_path = R.dimen.swipe_max_off_path;
    public static int swipe_min_distance = R.dimen.swipe_min_distance;
    public static int uhdIconHeight = R.dimen.uhdIconHeight;
    public static int uhdIconWidth = R.dimen.uhdIconWidth;
}
