/*
 * Lets a user sign in with a voucher code and then prepares the session data in the background.
 * The login button is enabled only while the input field has text. A click runs a chain of
 * blocking calls on an IO thread: cached VOD data is cleared, the voucher is checked against the
 * validation URL, and features, the license URL, the device, the usage-statistics flag and, when
 * enabled, channel lists are set up. The token then comes back on the main thread to be saved and
 * passed to the presenter. Any failure is routed to handleOtpResponseError instead. The pending
 * chain lives in a CompositeDisposable that is cleared when the view is destroyed.
 */
package com.selsatia.golive.fragment.login;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;

import com.selsatia.golive.R;
import com.selsatia.golive.data.DataManager;
import com.selsatia.golive.data.FeatureConfig;
import com.selsatia.golive.data.LoadDataException;
import com.selsatia.golive.data.Settings;
import com.selsatia.golive.data.db.vod.tempcache.DbVodHelper;
import com.selsatia.golive.dialog.ErrorDialog;
import com.selsatia.golive.model.BasToken;
import com.selsatia.golive.model.Device;
import com.selsatia.golive.model.SendUsageStatistics;
import com.selsatia.golive.player.PlayerFactory;
import com.selsatia.golive.ui.externalfont.ExternalFontIconEditText;
import com.selsatia.golive.utils.Log;
import com.selsatia.golive.utils.image.ImageDownloadManager;

import fr.prcaen.externalresources.ExternalResources;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class VoucherLoginFragment extends BaseLoginFragment {

    private static final String TAG = "OtpLoginFragment";

    /**
     * Bundle key written by newInstance and read back in onViewCreated.
     */
    private static final String ARG_VOUCHER_VALIDATION_URL = "voucher_validation_url";

    /**
     * Holds the login subscription so onDestroyView can cancel it. clear() rather than dispose()
     * keeps the container usable if the view is created again.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    private ImageView ivLogo;
    private ExternalFontIconEditText etInput;
    private Button btnLogin;

    private String validationUrl;
    private String voucherId;

    /**
     * Passes the URL through the arguments bundle, so it survives when the system recreates the
     * fragment.
     */
    public static VoucherLoginFragment newInstance(String validationUrl) {
        VoucherLoginFragment fragment = new VoucherLoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VOUCHER_VALIDATION_URL, validationUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voucher_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivLogo = view.findViewById(R.id.login_voucher_logo);

        etInput = view.findViewById(R.id.login_voucher_input);
        etInput.addTextChangedListener(watcher);

        btnLogin = view.findViewById(R.id.login_voucher_btn);
        // Starts disabled because the field is empty until the watcher sees text.
        btnLogin.setEnabled(false);
        btnLogin.setOnClickListener(loginListener);

        // Without arguments, validationUrl stays null and is passed to login as is.
        if (getArguments() != null) {
            validationUrl = getArguments().getString(ARG_VOUCHER_VALIDATION_URL);
        }

        // Must run after the views are looked up, because it styles ivLogo, etInput and btnLogin.
        bindRemoteResources();
    }

    public void bindRemoteResources() {
        Settings.RemoteResources remoteResources = Settings.getInstance(getContext()).getRemoteResources();
        ImageDownloadManager.showLogo(remoteResources.getLogoUrl(), ivLogo);

        // The text gets alpha 238 and the hint 128, so the hint shows fainter than typed text.
        int colorWhite = remoteResources.getPrimaryColorWithAlpha(238);
        int colorWhiteTransparent = remoteResources.getPrimaryColorWithAlpha(128);
        etInput.setTextColor(colorWhite);
        etInput.setHintTextColor(colorWhiteTransparent);

        int mainBgColor = remoteResources.getPrimaryColor();
        ViewCompat.setBackgroundTintList(btnLogin, ColorStateList.valueOf(mainBgColor));
        btnLogin.setTextColor(mainBgColor);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The downloads-access button is shown while this screen is started and hidden again in
        // onDestroyView.
        changeAccessToDownloadsButtonVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Clearing first stops a running login from delivering its result to a view that is being
        // torn down.
        disposable.clear();
        changeAccessToDownloadsButtonVisibility(View.INVISIBLE);
        super.onDestroyView();
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
            // TextUtils.isEmpty is true only for null or zero length, so a single space still
            // enables the button.
            boolean inputIsEmpty = TextUtils.isEmpty(cs);
            btnLogin.setEnabled(!inputIsEmpty);
            // Focusability follows the enabled state, so an empty form cannot put focus on the
            // button.
            btnLogin.setFocusable(!inputIsEmpty);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private View.OnClickListener loginListener = (View v) -> {
        // The steps below run in order on an IO thread. Any exception skips the rest and goes to
        // handleOtpResponseError. A failed login therefore stops before features, device or
        // channels are touched.
        disposable.add(Observable.fromCallable(() -> {
                    voucherId = etInput.getText().toString();
                    // Runs before login, so the VOD cache is cleared even when the voucher is then
                    // rejected.
                    DbVodHelper.getInstance(getContext()).cleanVods();
                    BasToken basToken = DataManager.getInstance(getContext()).login(validationUrl, voucherId);
                    DataManager.getInstance(getContext()).cacheAppFeatures();
                    DataManager.getInstance(getContext()).loadLicenseServerUrl();
                    Device device = new Device(PlayerFactory.getDeviceId(getContext()));
                    DataManager.getInstance(getContext()).initDevice(device);

                    // Acts only while the flag is still unset. If a statistics choice exists, the
                    // flag is marked true. If none exists, the flag stays false and the check runs
                    // again on the next login.
                    if (!Settings.getInstance(getContext()).isSentUsageStatistics()) {
                        if (Settings.getInstance(getContext()).isSendUsageStatistics() != SendUsageStatistics.NO_VALUE) {
                            Settings.getInstance(getContext()).setIsSentUsageStatistics(true);
                        } else {
                            Log.e(TAG, "Can't send acceptance privacy policy. Value has not set");
                        }
                    }
                    // Channel lists are loaded only when the live feature is on, each with the
                    // argument true.
                    if (FeatureConfig.isFeatureLiveEnabled()) {
                        DataManager.getInstance(getContext()).getChannels(true);
                        DataManager.getInstance(getContext()).getNonEntitledChannels(true);
                    }
                    // doOnSubscribe runs on the subscribing thread, the click's main thread, so
                    // the loading dialog appears before the IO work starts.
                    return basToken;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((Disposable d) -> manageLoadingDialog(true))
                .subscribe((BasToken basToken) -> {
                            saveChangePasswordButtonVisibility(false);
                            saveLogoutButtonVisibility(true);
                            DataManager.getInstance(getContext()).saveCurrentBasToken();
                            presenter.onUserLogged(getContext());
                            // Registers this fragment with ExternalResources only after a
                            // successful login.
                            ExternalResources.getInstance().register(VoucherLoginFragment.this);
                        },
                        this::handleOtpResponseError
                ));
    };

    /**
     * The loading dialog is hidden before the activity check, so it is dismissed even when the
     * fragment is detached. Dialogs are shown only while attached. SERVER_LOGIN_ERROR shows the
     * exception message in an ErrorDialog. Other LoadDataException codes go to showError. Any
     * other throwable also shows its message.
     */
    private void handleOtpResponseError(Throwable throwable) {
        Log.e(TAG, throwable.toString());
        manageLoadingDialog(false);
        if (getActivity() == null) return;
        if (throwable instanceof LoadDataException) {
            LoadDataException e = (LoadDataException) throwable;
            if (e.getError() == com.selsatia.golive.model.Error.Codes.SERVER_LOGIN_ERROR) {
                DialogFragment dialog = ErrorDialog.newInstance(throwable.getMessage());
                dialog.show(requireActivity().getSupportFragmentManager(), ErrorDialog.TAG);
            } else {
                showError(e.getError());
            }
        } else {
            DialogFragment dialog = ErrorDialog.newInstance(throwable.getMessage());
            dialog.show(requireActivity().getSupportFragmentManager(), ErrorDialog.TAG);
        }
    }
}
