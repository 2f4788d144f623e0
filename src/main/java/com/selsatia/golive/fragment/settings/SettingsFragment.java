/*
 * Shows the settings menu with General, User guide, About and Sign out entries, all tinted with
 * the remote primary color. onCreateView builds the D-pad navigation and presenter before
 * inflating. onViewCreated then finds the views, wires the clicks and applies colors, in that
 * order. The user guide entry is hidden on TV dongles, and sign-out is hidden when the Settings
 * flag says so; each takes its divider with it. Lifecycle calls are forwarded to
 * SettingsPresenter, which calls back through openSideMenu and disableSideMenuGesture to drive the
 * GuideActivity side menu.
 */
package com.selsatia.golive.fragment.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.selsatia.golive.App;
import com.selsatia.golive.GuideActivity;
import com.selsatia.golive.MenuManager;
import com.selsatia.golive.R;
import com.selsatia.golive.data.Settings;
import com.selsatia.golive.dialog.AppInfoDialog;
import com.selsatia.golive.dialog.GoLiveAlertDialogWrapper;
import com.selsatia.golive.dialog.UserGuideDialog;
import com.selsatia.golive.dpad.BaseDpadNavigation;
import com.selsatia.golive.dpad.SettingsDpadNavigation;
import com.selsatia.golive.fcm.GoLiveFcmUtil;
import com.selsatia.golive.fragment.Focusable;
import com.selsatia.golive.fragment.settings.general.GeneralSettingsFragment;
import com.selsatia.golive.loader.LogoutAsyncTask;
import com.selsatia.golive.utils.Log;

public class SettingsFragment extends BaseSettingsFragment implements SettingsContract.View, Focusable {

    public static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Area registered with the menu manager as ignored while side-menu gestures are disabled.
     */
    private View resideMenuIgnoreView;
    /**
     * divider3 is hidden together with the user guide entry, and divider5 with sign out.
     */
    private View divider1;
    private View divider2;
    private View divider3;
    private View divider4;
    private View divider5;

    private TextView tvGeneral;
    private TextView tvUserGuide;
    private TextView tvAbout;
    private TextView tvSignOut;

    private SettingsPresenter presenter;
    private BaseDpadNavigation dpadNavigation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before inflation, so getDpadNavigation and the presenter are available as soon
        // as a view exists.
        dpadNavigation = new SettingsDpadNavigation(this);
        presenter = new SettingsPresenter(SettingsFragment.this);
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must come first, because bindViews and bindRemoteResources use the fields it
        // fills.
        initViews(view);
        bindViews();
        bindRemoteResources();
    }

    private void initViews(View rootView) {
        resideMenuIgnoreView = rootView.findViewById(R.id.reside_menu_ignore_view);
        divider1 = rootView.findViewById(R.id.settings_divider1);
        divider2 = rootView.findViewById(R.id.settings_divider2);
        divider3 = rootView.findViewById(R.id.settings_divider3);
        divider4 = rootView.findViewById(R.id.settings_divider4);
        divider5 = rootView.findViewById(R.id.settings_divider5);

        tvGeneral = rootView.findViewById(R.id.settings_item_general);
        tvUserGuide = rootView.findViewById(R.id.settings_item_user_guide);
        tvAbout = rootView.findViewById(R.id.settings_item_about);
        tvSignOut = rootView.findViewById(R.id.settings_item_sing_out);
    }

    private void bindViews() {
        tvGeneral.setOnClickListener(v -> {
            GeneralSettingsFragment.showFragment(getActivity());
            disabledButtonTemporary(v);
        });
        // On a TV dongle the user guide entry gets no listener and is set to GONE with its
        // divider, so it takes no space.
        if (!App.isTvDongle()) {
            tvUserGuide.setOnClickListener(v -> {
                showUserGuide();
                disabledButtonTemporary(v);
            });
        } else {
            tvUserGuide.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
        }

        tvAbout.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            // A click after the fragment is detached does nothing.
            if (activity != null) {
                DialogFragment dialog = AppInfoDialog.newInstance();
                dialog.show(activity.getSupportFragmentManager(), "app_info");
                disabledButtonTemporary(v);
            }
        });

        // The sign-out entry and divider5 are removed when Settings reports it should not be
        // visible.
        if (Settings.getInstance(getActivity()).isSignOutButtonVisible()) {
            tvSignOut.setOnClickListener(v -> {
                showConfirmLogoutDialog();
                disabledButtonTemporary(v);
            });
        } else {
            tvSignOut.setVisibility(View.GONE);
            divider5.setVisibility(View.GONE);
        }
    }

    private void showUserGuide() {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        // The tag lookup stops repeated clicks from stacking a second guide dialog.
        if (fragmentManager.findFragmentByTag("user_guide") == null) {
            DialogFragment userGuideDialog = UserGuideDialog.newInstance();
            userGuideDialog.show(fragmentManager, "user_guide");
        }
    }

    private void showConfirmLogoutDialog() {
        Context context = getContext();
        if (context != null) {
            // Only "yes" logs out. The empty "no" handler just lets the dialog close.
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setMessage(R.string.dialog_message_confirm_sign_out)
                    .setPositiveButton(R.string.dialog_btn_yes,
                            (dialog, which) -> logout())
                    .setNegativeButton(R.string.dialog_btn_no,
                            (dialog, which) -> {
                            });
            AlertDialog dialog = builder.create();
            new GoLiveAlertDialogWrapper(dialog).apply(null).show();
        }
    }

    private void logout() {
        // FCM topic subscriptions are removed first, then the logout task is started with the host
        // activity.
        GoLiveFcmUtil.unsubscribeTopics(getContext());
        new LogoutAsyncTask(getActivity()).execute();
    }

    private void bindRemoteResources() {
        Settings.RemoteResources remoteResources = Settings.getInstance(getContext()).getRemoteResources();
        int primaryColor = remoteResources.getPrimaryColor();
        // Dividers use the primary color at alpha 179, while texts, icons and item backgrounds use
        // it fully opaque.
        int primaryColorAlpha = remoteResources.getPrimaryColorWithAlpha(179);
        ColorStateList dividerTintList = ColorStateList.valueOf(primaryColorAlpha);
        ViewCompat.setBackgroundTintList(divider1, dividerTintList);
        ViewCompat.setBackgroundTintList(divider2, dividerTintList);
        ViewCompat.setBackgroundTintList(divider3, dividerTintList);
        ViewCompat.setBackgroundTintList(divider4, dividerTintList);
        ViewCompat.setBackgroundTintList(divider5, dividerTintList);
        tvGeneral.setTextColor(primaryColor);
        // getCompoundDrawablesRelative returns four slots (start, top, end, bottom), with null
        // where no drawable is set. Only the General entry's icons are tinted.
        for (Drawable drawable : tvGeneral.getCompoundDrawablesRelative()) {
            if(drawable != null) {
                DrawableCompat.setTint(drawable, primaryColor);
            }
        }
        tvUserGuide.setTextColor(primaryColor);
        tvAbout.setTextColor(primaryColor);
        tvSignOut.setTextColor(primaryColor);
        ColorStateList buttonTintList = ColorStateList.valueOf(primaryColor);
        ViewCompat.setBackgroundTintList(tvGeneral, buttonTintList);
        ViewCompat.setBackgroundTintList(tvUserGuide, buttonTintList);
        ViewCompat.setBackgroundTintList(tvAbout, buttonTintList);
        ViewCompat.setBackgroundTintList(tvSignOut, buttonTintList);
    }

    /**
     * Throws if the fragment is detached or the host is not a GuideActivity.
     */
    public MenuManager getMenuManager() {
        return ((GuideActivity) requireActivity()).getMenuManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        // The menu button listener, header title and selected item are reapplied on every resume.
        // The activity's menu button then routes to this presenter while the screen is shown.
        if (getActivity() instanceof GuideActivity) {
            ((GuideActivity) getActivity()).setOnMenuBtnClickListener(view -> {
                // Records that the menu was opened by a click before the presenter handles it.
                Settings.getInstance(getContext()).getUserGuideSettings().setSlideMenuOpenedByClick(true);
                presenter.onOpenSideMenuBtnClick();
            });
            // updates title
            ((GuideActivity) getActivity()).getMenuManager().setMenuHeaderTitle(getString(R.string.menu_settings), null);
            ((GuideActivity) getActivity()).getMenuManager().selectMenuItem(MenuManager.MenuItem.SETTINGS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void openSideMenu() {
        FragmentActivity activity = getActivity();
        // Checks only for null; the cast assumes the host is a GuideActivity.
        if (activity != null) {
            ((GuideActivity) activity).getMenuManager().openMenu();
        }
    }

    @Override
    public void requestFocus() {
    }

    @Override
    public void disableSideMenuGesture(boolean disable) {
        // The presenter may call this after detach; without an activity there is no menu manager
        // to update.
        if (getActivity() == null) {
            Log.w(TAG, "Activity is null");
            return;
        }

        MenuManager menuManager = ((GuideActivity) getActivity()).getMenuManager();
        // true adds resideMenuIgnoreView to the menu's ignored views, so side-menu gestures there
        // are ignored. false removes it again.
        if (disable) {
            menuManager.addIgnoredView(resideMenuIgnoreView);
        } else {
            menuManager.removeIgnoredView(resideMenuIgnoreView);
        }
    }

    public BaseDpadNavigation getDpadNavigation() {
        return dpadNavigation;
    }

    /**
     * Always refuses, whatever the screen's state.
     */
    public boolean canOpenMenu() {
        return false;
    }
}
