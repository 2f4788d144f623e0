/*
 * Supplies a CoroutineScope from ScopeModule.createScope. That method takes no inputs, so this
 * factory holds only the module.
 */
package app.player.di;

import static dagger.internal.Preconditions.checkNotNull;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;

public final class ScopeFactory implements Provider<CoroutineScope> {
    private final ScopeModule module;

    public ScopeFactory(ScopeModule module) {
        this.module = module;
    }

    public static ScopeFactory newScopeFactory(ScopeModule module) {
        return new ScopeFactory(module);
    }

    public static CoroutineScope provideScope(ScopeModule module) {
        return checkNotNull(module.createScope());
    }

    @Override
    public CoroutineScope get() {
        // Each call invokes createScope again. checkNotNull in provideScope throws a
        // NullPointerException if it yields null.
        return provideScope(module);
    }
}
