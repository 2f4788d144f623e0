/*
 * Supplies a WindowManager for dependency injection by asking the stored CastDialogFactory module
 * on each get call. If the module returns null, the null check throws instead of handing on null.
 */
package cast2;

import android.view.WindowManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WindowManagerFactory implements Provider<WindowManager> {
    private final CastDialogFactory module;

    public WindowManagerFactory(CastDialogFactory module) {
        // The module itself is kept, not its window manager, so each get reads whatever the module
        // returns at that moment.
        this.module = module;
    }

    public static WindowManagerFactory create(CastDialogFactory module) {
        return new WindowManagerFactory(module);
    }

    /**
     * The window manager comes from the dialog factory and also passes through
     * Preconditions.checkNotNull.
     */
    public static WindowManager provideWindowManager(CastDialogFactory castDialogFactory) {
        return Preconditions.checkNotNull(castDialogFactory.getWindowManager());
    }

    @Override
    public WindowManager get() {
        return provideWindowManager(module);
    }
}
