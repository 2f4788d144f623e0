package app.viewmodel;

import android.app.Application;

/**
 * Variant whose configuration and attach step do nothing.
 */
public final class ApplicationViewModel extends CloseableViewModel {

  /**
   * Returns a key with an empty name and tag.
   */
  public static Key createConfig(Application activity) {
    return new Key("", "");
  }

  /**
   * No-op.
   */
  public void attach(Application activity) {
  }

  /**
   * Private, so instances come only from Builder.
   */
  private ApplicationViewModel() {
  }

  public static class Builder extends CloseableViewModel.Builder<ApplicationViewModel> {
    /**
     * The inherited setters are no-ops, so every build returns a fresh, unconfigured instance.
     */
    @Override public ApplicationViewModel build() {
      return new ApplicationViewModel();
    }
  }
}
