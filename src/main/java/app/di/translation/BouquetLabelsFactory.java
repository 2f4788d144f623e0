/*
 * Creates an AssetLabelsMapper from a BouquetController, an AssetLabelsProvider and a
 * TimeLabelProvider. get pulls one value from each provider and passes them to newInstance, which
 * simply calls the mapper's constructor; callers holding concrete objects can invoke newInstance
 * themselves.
 */
package app.di.translation;

import app.core.BouquetController;

import javax.inject.Provider;

public final class BouquetLabelsFactory implements Provider<AssetLabelsMapper> {
  private final Provider<BouquetController> msqBouquetControllerProvider;

  private final Provider<AssetLabelsProvider> assetLabelsProvider;

  private final Provider<TimeLabelProvider> timeLabelProvider;

  public BouquetLabelsFactory(
      Provider<BouquetController> msqBouquetControllerProvider,
      Provider<AssetLabelsProvider> assetLabelsProvider,
      Provider<TimeLabelProvider> timeLabelProvider) {
    this.msqBouquetControllerProvider = msqBouquetControllerProvider;
    this.assetLabelsProvider = assetLabelsProvider;
    this.timeLabelProvider = timeLabelProvider;
  }

  public static BouquetLabelsFactory create(
      Provider<BouquetController> msqBouquetControllerProvider,
      Provider<AssetLabelsProvider> assetLabelsProvider,
      Provider<TimeLabelProvider> timeLabelProvider) {
    return new BouquetLabelsFactory(
        msqBouquetControllerProvider, assetLabelsProvider, timeLabelProvider);
  }

  /**
   * Argument order follows the AssetLabelsMapper constructor: controller, asset labels, then time
   * label. No instance is reused, so every call builds a new mapper.
   */
  public static AssetLabelsMapper newInstance(
      BouquetController bouquetController,
      AssetLabelsProvider assetLabels,
      TimeLabelProvider timeLabel) {
    return new AssetLabelsMapper(bouquetController, assetLabels, timeLabel);
  }

  @Override
  public AssetLabelsMapper get() {
    // The three providers are queried in field order on each call.
    return newInstance(
        msqBouquetControllerProvider.get(),
        assetLabelsProvider.get(),
        timeLabelProvider.get());
  }
}
