package app.session2;

import zenvoto.ZenvotoHelper;

public final class ZenvotoHelperMembersInjector {
  private inject.Provider<ZenvotoHelper> zenvotoHelperProvider;

  /**
   * Assigns the field directly, so PackageSelectionFragment must keep it non-private within this
   * package.
   */
  public static void injectZenvotoHelper(PackageSelectionFragment instance,
      ZenvotoHelper zenvotoHelper) {
    instance.zenvotoHelper = zenvotoHelper;
  }
}
