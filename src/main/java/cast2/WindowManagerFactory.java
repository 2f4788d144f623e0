package cast2;

import android.view.WindowManager;

import internal.ServiceBuilder;

import inject.Provider;

public final class WindowManagerFactory implements Provider<WindowManager> {
    private CastDialogFactory module;

    /**
     * The window manager comes from the dialog factory and also passes through
     * ServiceBuilder.checkNotNull.
     */
    public static WindowManager provideWindowManager(CastDialogFactory castDialogFactory) {
        return ServiceBuilder.checkNotNull(castDialogFactory.getWindowManager());
    }

    @Override
    public WindowManager get() {
        return provideWindowManager(module);
    }
}
