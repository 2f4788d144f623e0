/*
 * Sets four dependencies directly on the fields of a CastView, one static method per field, each
 * overwriting whatever the field held. The methods do not depend on each other, so they can be
 * called in any order. None of them reads the CastView back or checks its argument for null.
 */
package app.cast.ui;

import app.norvator.tv.norvator.cast.CastView;

import app.di.core.AssetDataCollector;

import javax.inject.Provider;

import app.di3.Translator;
import cast2.CastDeviceController;

public final class CastViewMembersInjector {
  public static void injectAssetDataCollector(CastView castView,
      AssetDataCollector assetDataCollector) {
    castView.assetDataCollector = assetDataCollector;
  }

  public static void injectCastController(CastView castView, CastViewController castController) {
    castView.castController = castController;
  }

  public static void injectCastDeviceController(CastView castView,
      CastDeviceController castDeviceController) {
    castView.castDeviceController = castDeviceController;
  }

  public static void injectTranslator(CastView castView, Translator translator) {
    castView.translator = translator;
  }

  private Provider<AssetDataCollector> assetDataCollectorProvider;

  private Provider<CastViewController> castControllerProvider;

  private Provider<CastDeviceController> castDeviceControllerProvider;

  private Provider<Translator> translatorProvider;
}
