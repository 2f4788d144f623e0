/*
 * Holds layout resource ids as public static ints for callers that need a layout id. One fixed
 * literal comes first, followed by a run of names taken from R, each set once when the class is
 * initialized.
 */
package app.di;

public final class LayoutIds {
    /**
     * This is a fixed literal rather than a value taken from R, so it keeps this number even when
     * the R ids are regenerated.
     */
    public static int layoutA = 2130969729;

    // readable names the callers use, from R
    public static int DOWNLOAD_ITEM = R.layout.download_item;
    public static int TEXT_ITEM = R.layout.text_item;
    /**
     * Field names here mix upper case, camel case and snake case. Whatever its name, each field
     * must point at an existing R.layout entry, or the class does not compile.
     */
    public static int cast_menu_popup = R.layout.cast_menu_popup;
    public static int cast_menu_route_item = R.layout.cast_menu_route_item;
    public static int cast_menu_section_item = R.layout.cast_menu_section_item;
    public static int credentialForm = R.layout.credential_form;
    public static int dialog_rent = R.layout.dialog_rent;
    public static int flowItems = R.layout.flow_items;
    public static int fragmentMemberEdit = R.layout.fragment_member_edit;
    public static int fragment_account_settings = R.layout.fragment_account_settings;
    public static int fragment_devices = R.layout.fragment_devices;
    public static int fragment_guide = R.layout.fragment_guide;
    public static int fragment_member_settings = R.layout.fragment_member_settings;
    public static int fragment_mobile_data_usage = R.layout.fragment_mobile_data_usage;
    public static int fragment_package_selection = R.layout.fragment_package_selection;
    public static int fragment_search = R.layout.fragment_search;
    public static int genericActionsSheet = R.layout.generic_actions_sheet;
    public static int item_asset_on_detail = R.layout.item_asset_on_detail;
    public static int item_device = R.layout.item_device;
    public static int memberAvatarFragment = R.layout.member_avatar_fragment;
    public static int memberIconItem = R.layout.member_icon_item;
    public static int partial_rent_dialog_subscription_item = R.layout.partial_rent_dialog_subscription_item;
    public static int shortsFragment = R.layout.shorts_fragment;
    public static int smsLoginCode = R.layout.sms_login_code;
    public static int smsLoginMsisdn = R.layout.sms_login_msisdn;
    public static int storageFragment = R.layout.storage_fragment;
}
