package app.cast.ui;

import app.norvator.tv.norvator.cast.CastScopeHolder;

import le.a_2;

import ue.k0_2;

public final class CastScopeMembersInjector {
  /**
   * Direct field write; the field must stay public because the holder is in another package.
   */
  public static void injectScope(CastScopeHolder castScopeHolder, k0_2 scope) {
    castScopeHolder.scope = scope;
  }

  private a_2<k0_2> scopeProvider;
}
