/*
 * Exposes one shared factory instance that creates a new AppComponentProvider2 with its
 * no-argument constructor on each get.
 */
package app.di.core;

import javax.inject.Provider;

public final class SimpleFactory implements Provider<AppComponentProvider2> {

    /**
     * The nested holder class is loaded on the first getInstance call. The shared instance is
     * therefore created lazily, and JVM class initialization makes that creation happen once.
     */
    private static final class InstanceHolder {
        private static final SimpleFactory INSTANCE = new SimpleFactory();
    }

    public static SimpleFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static AppComponentProvider2 newInstance() {
        return new AppComponentProvider2();
    }

    @Override // javax.inject.Provider
    public AppComponentProvider2 get() {
        return newInstance();
    }
}
