/*
 * Sets a PackageSelectionFragment's zenvotoHelper field directly, so that field must be accessible
 * from this package.
 */
package app.session2;

import zenvoto.ZenvotoHelper;
import javax.inject.Provider;

public final class PackageSelectionFragmentMembersInjector {
  private Provider<ZenvotoHelper> zenvotoHelperProvider;

  public static void injectZenvotoHelper(PackageSelectionFragment instance,
      ZenvotoHelper zenvotoHelper) {
    instance.zenvotoHelper = zenvotoHelper;
  }
}
