package cast2;

import android.view.WindowManager;

import dagger.internal.Preconditions;

import app.di3.Translator;

import javax.inject.Provider;

public final class DeviceProviderFactory implements Provider<CastMenuPopup> {
    private CastDialogFactory module;
    private Provider<CastDeviceController> castDeviceControllerProvider;
    private Provider<WindowManager> windowManagerProvider;
    private Provider<Translator> translatorProvider;

    /**
     * Builds the popup through the dialog factory. The result goes through
     * Preconditions.checkNotNull before it is returned.
     */
    public static CastMenuPopup provideDevice(
            CastDialogFactory castDialogFactory,
            CastDeviceController castDeviceController,
            WindowManager windowManager,
            Translator translator
    ) {
        return Preconditions.checkNotNull(castDialogFactory.createCastDialog(
                castDeviceController,
                windowManager,
                translator
        ));
    }

    @Override
    public CastMenuPopup get() {
        // The controller, window manager and translator are fetched again on every call.
        return provideDevice(
                module,
                castDeviceControllerProvider.get(),
                windowManagerProvider.get(),
                translatorProvider.get()
        );
    }
}
