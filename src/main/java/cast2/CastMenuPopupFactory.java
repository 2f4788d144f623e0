/*
 * A Provider of CastMenuPopup that hands construction to CastDialogFactory.createCastDialog,
 * feeding it a cast device controller, window manager and translator. The factory module is fixed
 * at construction, while the other three come from providers.
 */
package cast2;

import android.view.WindowManager;

import dagger.internal.Preconditions;

import app.di3.Translator;

import javax.inject.Provider;

public final class CastMenuPopupFactory implements Provider<CastMenuPopup> {
    /**
     * The one CastDialogFactory used for every popup this provider builds.
     */
    private final CastDialogFactory module;
    private final Provider<CastDeviceController> castDeviceControllerProvider;
    private final Provider<WindowManager> windowManagerProvider;
    private final Provider<Translator> translatorProvider;

    public CastMenuPopupFactory(CastDialogFactory module, Provider<CastDeviceController> castDeviceControllerProvider, Provider<WindowManager> windowManagerProvider, Provider<Translator> translatorProvider) {
        this.module = module;
        this.castDeviceControllerProvider = castDeviceControllerProvider;
        this.windowManagerProvider = windowManagerProvider;
        this.translatorProvider = translatorProvider;
    }

    /**
     * Same as the constructor. Nothing is checked here, so a null provider fails only when get()
     * calls it.
     */
    public static CastMenuPopupFactory create(CastDialogFactory module, Provider<CastDeviceController> castDeviceControllerProvider, Provider<WindowManager> windowManagerProvider, Provider<Translator> translatorProvider) {
        return new CastMenuPopupFactory(module, castDeviceControllerProvider, windowManagerProvider, translatorProvider);
    }

    /**
     * Builds the popup through the dialog factory. The result goes through
     * Preconditions.checkNotNull before it is returned.
     */
    public static CastMenuPopup provideCastMenuPopup(
            CastDialogFactory castDialogFactory,
            CastDeviceController castDeviceController,
            WindowManager windowManager,
            Translator translator
    ) {
        // A null from createCastDialog becomes a NullPointerException here, so callers never
        // receive null.
        return Preconditions.checkNotNull(castDialogFactory.createCastDialog(
                castDeviceController,
                windowManager,
                translator
        ));
    }

    /**
     * Nothing is cached between calls; each one goes through the static provideCastMenuPopup.
     */
    @Override
    public CastMenuPopup get() {
        // The controller, window manager and translator are fetched again on every call.
        return provideCastMenuPopup(
                module,
                castDeviceControllerProvider.get(),
                windowManagerProvider.get(),
                translatorProvider.get()
        );
    }
}
