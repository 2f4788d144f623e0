/*
 * Assigns a coroutine scope straight into a CastScopeHolder's accessible scope field, replacing
 * any scope it held.
 */
package app.cast.ui;

import app.norvator.tv.norvator.cast.CastScopeHolder;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class CastScopeMembersInjector {
  public static void injectScope(CastScopeHolder castScopeHolder, CoroutineScope scope) {
    castScopeHolder.scope = scope;
  }

  private Provider<CoroutineScope> scopeProvider;
}
