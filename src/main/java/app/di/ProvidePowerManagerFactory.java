package app.di;

import android.app.Application;
import android.os.PowerManager;

public final class ProvidePowerManagerFactory implements le.a_2 {
    private AppModule module;
    private le.a_2<Application> applicationProvider;

    @Override
    public PowerManager get() {
        return providePowerManager(module, applicationProvider.get());
    }

    /**
     * Gets the PowerManager from module.providePowerManager(context), passed through dd.e_2.e.
     * Here the context is the Application.
     */
    public static PowerManager providePowerManager(AppModule instance, Application context) {
        return dd.e_2.e(instance.providePowerManager(context));
    }
}
