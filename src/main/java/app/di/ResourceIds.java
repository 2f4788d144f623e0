/*
 * Keeps layout ids, plus one style id, in public static int fields in two groups. Hex-named fields
 * hold fixed numbers; readable names copy R.layout and R.style entries during class
 * initialisation. Nothing here computes or checks anything, and callers read the fields directly.
 * None are final, so every read happens at run time and none can be a switch case label.
 */
package app.di;

// Each field is named after the resource id it holds.
public final class ResourceIds {
    /**
     * Each name's hex is its value: 0x7f0d005e is 2130706432 (0x7f000000) plus 851968 (0x0d0000)
     * plus 94 (0x5e), giving 2131558494.
     */
    public static int res7f0d005e = 2131558494;
    /**
     * Declaration order is not numeric order. After 005e come 00b0 and 014f, and only then 0060,
     * so look fields up by name and not by position.
     */
    public static int res7f0d00b0 = 2131558576;
    public static int res7f0d014f = 2131558735;
    /**
     * The ids are not contiguous. No field holds 0x7f0d005f, so the step from 2131558494 to
     * 2131558496 skips a value, and code that walks the range cannot expect a field for every id.
     */
    public static int res7f0d0060 = 2131558496;
    public static int res7f0d00b1 = 2131558577;
    /**
     * Two fields differ by the difference of their hex suffixes: res7f0d0150 minus res7f0d014f is
     * 2131558736 − 2131558735 = 1, matching 0x150 − 0x14f.
     */
    public static int res7f0d0150 = 2131558736;
    public static int res7f0d0064 = 2131558500;
    public static int res7f0d00b2 = 2131558578;
    public static int res7f0d0151 = 2131558737;
    public static int res7f0d0067 = 2131558503;
    public static int res7f0d00b3 = 2131558579;
    public static int res7f0d0152 = 2131558738;
    public static int res7f0d0068 = 2131558504;
    public static int res7f0d00b4 = 2131558580;
    public static int res7f0d0154 = 2131558740;
    public static int res7f0d0069 = 2131558505;
    public static int res7f0d00b5 = 2131558581;
    public static int res7f0d0155 = 2131558741;
    public static int res7f0d006a = 2131558506;
    public static int res7f0d00b6 = 2131558582;
    public static int res7f0d0156 = 2131558742;
    public static int res7f0d006b = 2131558507;
    /**
     * Another gap: 00b6 is followed by 00b8 in this run, and no field holds 0x7f0d00b7.
     */
    public static int res7f0d00b8 = 2131558584;
    public static int res7f0d0157 = 2131558743;
    public static int res7f0d006c = 2131558508;
    public static int res7f0d00b9 = 2131558585;
    public static int res7f0d0158 = 2131558744;
    public static int res7f0d006d = 2131558509;
    public static int res7f0d00ba = 2131558586;
    public static int res7f0d0159 = 2131558745;
    public static int res7f0d006e = 2131558510;
    public static int res7f0d00bb = 2131558587;
    public static int res7f0d015b = 2131558747;
    public static int res7f0d006f = 2131558511;
    public static int res7f0d00bd = 2131558589;
    public static int res7f0d015f = 2131558751;
    /**
     * Every hex field shares the 7f0d prefix. Subtracting the base 2131558400 (0x7f0d0000) leaves
     * the last four hex digits: 2131558512 − 2131558400 = 112 = 0x70.
     */
    public static int res7f0d0070 = 2131558512;
    public static int res7f0d00be = 2131558590;
    public static int res7f0d0160 = 2131558752;
    public static int res7f0d0071 = 2131558513;
    public static int res7f0d00bf = 2131558591;
    public static int res7f0d0162 = 2131558754;
    public static int res7f0d0072 = 2131558514;
    public static int res7f0d00c1 = 2131558593;
    public static int res7f0d0167 = 2131558759;
    public static int res7f0d0073 = 2131558515;
    public static int res7f0d00c2 = 2131558594;
    public static int res7f0d0168 = 2131558760;
    public static int res7f0d0075 = 2131558517;
    public static int res7f0d00c3 = 2131558595;
    public static int res7f0d0169 = 2131558761;
    public static int res7f0d0077 = 2131558519;
    /**
     * Wider steps work the same way: 0xd3 − 0xc3 is 16, and res7f0d00d3 − res7f0d00c3 is
     * 2131558611 − 2131558595 = 16.
     */
    public static int res7f0d00d3 = 2131558611;
    public static int res7f0d016a = 2131558762;
    public static int res7f0d0078 = 2131558520;
    public static int res7f0d00d6 = 2131558614;
    public static int res7f0d016b = 2131558763;
    public static int res7f0d007a = 2131558522;
    public static int res7f0d00d7 = 2131558615;
    public static int res7f0d016c = 2131558764;
    public static int res7f0d007b = 2131558523;
    public static int res7f0d00da = 2131558618;
    public static int res7f0d016d = 2131558765;
    public static int res7f0d007d = 2131558525;
    /**
     * By hand, 0x108 is 1×256 + 8 = 264, so res7f0d0108 is 2131558400 + 264 = 2131558664.
     */
    public static int res7f0d0108 = 2131558664;
    public static int res7f0d016e = 2131558766;
    public static int res7f0d007e = 2131558526;
    public static int res7f0d0109 = 2131558665;
    public static int res7f0d016f = 2131558767;
    public static int res7f0d008a = 2131558538;
    public static int res7f0d010a = 2131558666;
    public static int res7f0d0170 = 2131558768;
    public static int res7f0d008b = 2131558539;
    public static int res7f0d010b = 2131558667;
    public static int res7f0d0171 = 2131558769;
    public static int res7f0d008c = 2131558540;
    public static int res7f0d011c = 2131558684;
    public static int res7f0d0172 = 2131558770;
    /**
     * This field holds the smallest value in the class, 0x7f0d001c = 2131558400 + 28 = 2131558428,
     * even though many larger values are declared before it.
     */
    public static int res7f0d001c = 2131558428;
    public static int res7f0d008e = 2131558542;
    public static int res7f0d011d = 2131558685;
    public static int res7f0d0173 = 2131558771;
    public static int res7f0d001d = 2131558429;
    public static int res7f0d008f = 2131558543;
    public static int res7f0d011e = 2131558686;
    public static int res7f0d0174 = 2131558772;
    public static int res7f0d001e = 2131558430;
    public static int res7f0d0090 = 2131558544;
    public static int res7f0d011f = 2131558687;
    public static int res7f0d0176 = 2131558774;
    public static int res7f0d001f = 2131558431;
    public static int res7f0d0091 = 2131558545;
    public static int res7f0d0120 = 2131558688;
    /**
     * 0x182 is 1×256 + 8×16 + 2 = 386, giving 2131558400 + 386 = 2131558786.
     */
    public static int res7f0d0182 = 2131558786;
    public static int res7f0d0021 = 2131558433;
    public static int res7f0d0092 = 2131558546;
    public static int res7f0d0121 = 2131558689;
    public static int res7f0d018a = 2131558794;
    public static int res7f0d0023 = 2131558435;
    public static int res7f0d0095 = 2131558549;
    public static int res7f0d0122 = 2131558690;
    public static int res7f0d018c = 2131558796;
    public static int res7f0d0024 = 2131558436;
    public static int res7f0d0096 = 2131558550;
    public static int res7f0d0123 = 2131558691;
    public static int res7f0d018d = 2131558797;
    public static int res7f0d0025 = 2131558437;
    public static int res7f0d0097 = 2131558551;
    public static int res7f0d0124 = 2131558692;
    /**
     * Above 0xff the third hex digit counts as well: 0x190 is 1×256 + 9×16 = 400, giving
     * 2131558800.
     */
    public static int res7f0d0190 = 2131558800;
    public static int res7f0d0026 = 2131558438;
    public static int res7f0d0098 = 2131558552;
    public static int res7f0d0125 = 2131558693;
    public static int res7f0d0191 = 2131558801;
    public static int res7f0d0027 = 2131558439;
    public static int res7f0d0099 = 2131558553;
    public static int res7f0d0126 = 2131558694;
    public static int res7f0d0192 = 2131558802;
    public static int res7f0d0028 = 2131558440;
    public static int res7f0d009a = 2131558554;
    public static int res7f0d0127 = 2131558695;
    /**
     * The largest value in the class is here, 0x7f0d0193 = 2131558400 + 403 = 2131558803. Every
     * hex-named field therefore lies between 2131558428 and 2131558803.
     */
    public static int res7f0d0193 = 2131558803;
    public static int res7f0d002a = 2131558442;
    public static int res7f0d009b = 2131558555;
    public static int res7f0d0128 = 2131558696;
    public static int res7f0d002d = 2131558445;
    public static int res7f0d009c = 2131558556;
    public static int res7f0d0129 = 2131558697;
    public static int res7f0d0030 = 2131558448;
    public static int res7f0d009d = 2131558557;
    public static int res7f0d012a = 2131558698;
    public static int res7f0d0034 = 2131558452;
    public static int res7f0d009e = 2131558558;
    public static int res7f0d012b = 2131558699;
    public static int res7f0d0035 = 2131558453;
    public static int res7f0d009f = 2131558559;
    public static int res7f0d012c = 2131558700;
    public static int res7f0d0036 = 2131558454;
    public static int res7f0d00a0 = 2131558560;
    public static int res7f0d012e = 2131558702;
    public static int res7f0d0037 = 2131558455;
    public static int res7f0d00a1 = 2131558561;
    public static int res7f0d0132 = 2131558706;
    public static int res7f0d0038 = 2131558456;
    public static int res7f0d00a2 = 2131558562;
    /**
     * A new hex field needs eight lowercase hex digits after "res" and the same number in decimal
     * as its value. A name that disagrees with its value breaks the rule stated at the top of the
     * class; for example, 0x143 is 323, so res7f0d0143 must hold 2131558723.
     */
    public static int res7f0d0143 = 2131558723;
    public static int res7f0d003a = 2131558458;
    public static int res7f0d00a3 = 2131558563;
    public static int res7f0d0147 = 2131558727;
    public static int res7f0d0042 = 2131558466;
    public static int res7f0d00a5 = 2131558565;
    public static int res7f0d0148 = 2131558728;
    public static int res7f0d0043 = 2131558467;
    /**
     * 0xa6 is 10×16 + 6 = 166, so this field is 2131558400 + 166 = 2131558566.
     */
    public static int res7f0d00a6 = 2131558566;
    public static int res7f0d014a = 2131558730;
    public static int res7f0d0049 = 2131558473;
    public static int res7f0d00aa = 2131558570;
    public static int res7f0d014b = 2131558731;
    public static int res7f0d004c = 2131558476;
    public static int res7f0d00ab = 2131558571;
    public static int res7f0d014c = 2131558732;
    public static int res7f0d004d = 2131558477;
    public static int res7f0d00ac = 2131558572;
    public static int res7f0d014d = 2131558733;
    public static int res7f0d004e = 2131558478;
    public static int res7f0d00af = 2131558575;
    /**
     * The last hex field declared is not the largest: res7f0d014e holds 2131558734, which is below
     * res7f0d0193.
     */
    public static int res7f0d014e = 2131558734;

    // readable names the callers use, from R
    public static int actionItem = R.layout.action_item;
    /**
     * Readable names are mostly the layout name in camelCase (actionSheet reads
     * R.layout.action_sheet), but many keep the layout name unchanged (activity_digit_login), so
     * search both spellings when looking a field up.
     */
    public static int actionSheet = R.layout.action_sheet;
    /**
     * Readable fields are in ASCII order of their names, with uppercase before underscore before
     * lowercase. activityCrash comes before activity_digit_login because 'C' sorts before '_'.
     * Keep this order when inserting a field.
     */
    public static int activityCrash = R.layout.activity_crash;
    public static int activity_digit_login = R.layout.activity_digit_login;
    public static int activity_no_connection = R.layout.activity_no_connection;
    public static int activity_pass_login = R.layout.activity_pass_login;
    public static int activity_sso_frame = R.layout.activity_sso_frame;
    public static int activity_ssologin = R.layout.activity_ssologin;
    public static int assetItem = R.layout.asset_item;
    public static int captionInfo = R.layout.caption_info;
    public static int collectionItem = R.layout.collection_item;
    public static int collectionItemPortrait = R.layout.collection_item_portrait;
    public static int collectionView = R.layout.collection_view;
    public static int collection_section = R.layout.collection_section;
    public static int consentLayout = R.layout.consent_layout;
    public static int detailedRowItem = R.layout.detailed_row_item;
    public static int details_items_section = R.layout.details_items_section;
    public static int dialogConfigId = R.layout.dialog_config_id;
    public static int dialogEnvironment = R.layout.dialog_environment;
    public static int dialogSettingsSwitches = R.layout.dialog_settings_switches;
    /**
     * dialogTheme reads R.style rather than R.layout, so it names a theme and not a layout to
     * inflate. StringIds.dialogTheme reads the same R.style entry, so the two start with equal
     * values.
     */
    public static int dialogTheme = R.style.dialogTheme;
    public static int discoveryTitleView = R.layout.discovery_title_view;
    public static int dl_settings_fragment = R.layout.dl_settings_fragment;
    public static int downloadQualityDialog = R.layout.download_quality_dialog;
    public static int environmentInfoLayout = R.layout.environment_info_layout;
    public static int filterBottomSheet = R.layout.filter_bottom_sheet;
    public static int floating_related_row = R.layout.floating_related_row;
    public static int force_update_activity = R.layout.force_update_activity;
    public static int fragmentConsent = R.layout.fragment_consent;
    public static int fragmentInboxDetails = R.layout.fragment_inbox_details;
    public static int fragmentLibrary = R.layout.fragment_library;
    public static int fragmentMigration = R.layout.fragment_migration;
    public static int fragmentMigrationStep = R.layout.fragment_migration_step;
    public static int fragmentNavContent = R.layout.fragment_nav_content;
    public static int fragmentRemoveDevice = R.layout.fragment_remove_device;
    public static int fragment_account = R.layout.fragment_account;
    public static int fragment_assets_list = R.layout.fragment_assets_list;
    public static int fragment_collection = R.layout.fragment_collection;
    public static int fragment_discovery = R.layout.fragment_discovery;
    public static int fragment_member_list = R.layout.fragment_member_list;
    public static int fragment_offline_downloads = R.layout.fragment_offline_downloads;
    public static int fragment_parental_control = R.layout.fragment_parental_control;
    public static int fragment_parental_guidance = R.layout.fragment_parental_guidance;
    public static int fragment_welcome_login = R.layout.fragment_welcome_login;
    public static int infoItem = R.layout.info_item;
    public static int item = R.layout.item;
    public static int itemEnvironment = R.layout.item_environment;
    public static int itemLandscape = R.layout.item_landscape;
    /**
     * Each placeholder is a separate layout from its partner: itemLandscapePlaceholder reads
     * R.layout.item_landscape_placeholder, not R.layout.item_landscape.
     */
    public static int itemLandscapePlaceholder = R.layout.item_landscape_placeholder;
    public static int itemPlaceholder = R.layout.item_placeholder;
    public static int itemTile = R.layout.item_tile;
    public static int itemTilePlaceholder = R.layout.item_tile_placeholder;
    public static int item_collection_header = R.layout.item_collection_header;
    public static int item_member = R.layout.item_member;
    public static int item_season_selector = R.layout.item_season_selector;
    public static int layoutTvApiFilter = R.layout.layout_tv_api_filter;
    public static int layout_binge_watching = R.layout.layout_binge_watching;
    public static int layout_brand_select_quality = R.layout.layout_brand_select_quality;
    public static int liveTvView = R.layout.live_tv_view;
    public static int loadingDialog = R.layout.loading_dialog;
    public static int login_checkbox = R.layout.login_checkbox;
    public static int login_input_field = R.layout.login_input_field;
    public static int login_label = R.layout.login_label;
    public static int login_link = R.layout.login_link;
    public static int login_link_group = R.layout.login_link_group;
    public static int login_proceed_button = R.layout.login_proceed_button;
    public static int login_resend_button = R.layout.login_resend_button;
    public static int mediaTrackItem = R.layout.media_track_item;
    public static int memberAvatarItem = R.layout.member_avatar_item;
    public static int navItem = R.layout.nav_item;
    public static int ownerItem = R.layout.owner_item;
    public static int packageItem = R.layout.package_item;
    public static int packageOfferTabGrid = R.layout.package_offer_tab_grid;
    public static int playableAssetItem = R.layout.playable_asset_item;
    public static int regionRadioItem = R.layout.region_radio_item;
    public static int regionSelectorFragment = R.layout.region_selector_fragment;
    public static int search_collection_row_view = R.layout.search_collection_row_view;
    public static int servicePlanItem = R.layout.service_plan_item;
    /**
     * simple_container_view sorts before singleComponentLayout because "sim" precedes "sin". Both
     * fields are set once, at class initialisation, from their R.layout entries.
     */
    public static int simple_container_view = R.layout.simple_container_view;
    public static int singleComponentLayout = R.layout.single_component_layout;
    public static int spinner_item = R.layout.spinner_item;
    public static int sportEventItem = R.layout.sport_event_item;
    public static int suggestionItem = R.layout.suggestion_item;
    public static int tenSecSeekView = R.layout.ten_sec_seek_view;
    public static int viewDiscoveryRow = R.layout.view_discovery_row;
    public static int viewSettingsItem = R.layout.view_settings_item;
    public static int viewSuggestions = R.layout.view_suggestions;
    /**
     * view_nav_assets sorts after viewSuggestions because '_' follows uppercase 'S'.
     */
    public static int view_nav_assets = R.layout.view_nav_assets;
}
