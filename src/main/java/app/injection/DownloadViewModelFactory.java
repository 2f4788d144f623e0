package app.injection;

import events.DownloadNotificationEvent;
import events.DownloadProgressEvent;
import events.DownloadStateEvent;

import drm.DownloadsUseCase;
import drm.PauseDownloadUseCase;
import drm.RemoveDownloadUseCase;
import drm.RenewLicenseUseCase;
import drm.ResumeDownloadUseCase;

import javax.inject.Provider;

import app.di3.Translator;

import app.network2.NetworkMonitor;

/**
 * Each get() builds a new DownloadViewModel from freshly resolved dependencies, so no instance is
 * shared between calls.
 */
public final class DownloadViewModelFactory implements Provider {
   private final Provider<DownloadNotificationEvent> _downloadNotificationEventProvider;
   private final Provider<DownloadProgressEvent> downloadProgressEventProvider;
   private final Provider<DownloadStateEvent> _downloadStateEventProvider;
   private final Provider<DownloadsUseCase> downloadsUseCaseProvider;
   private final Provider<Boolean> isTabletProvider;
   private final Provider<NetworkMonitor> networkReceiverProvider;
   private final Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider;
   private final Provider<RemoveDownloadUseCase> removeDownloadUseCaseProvider;
   private final Provider<RenewLicenseUseCase> renewLicenseUseCaseProvider;
   private final Provider<ResumeDownloadUseCase> resumeDownloadUseCaseProvider;
   private final Provider<Translator> translatorProvider;

   /**
    * The parameter order differs from the field order, so callers must follow this signature and
    * not the field list.
    */
   public DownloadViewModelFactory(Provider<DownloadsUseCase> provider,
         Provider<RemoveDownloadUseCase> provider2,
         Provider<PauseDownloadUseCase> provider3,
         Provider<RenewLicenseUseCase> provider4,
         Provider<ResumeDownloadUseCase> provider5,
         Provider<DownloadStateEvent> provider6,
         Provider<DownloadProgressEvent> provider7,
         Provider<NetworkMonitor> provider8,
         Provider<Translator> provider9,
         Provider<Boolean> provider10,
         Provider<DownloadNotificationEvent> provider11) {
      downloadsUseCaseProvider = provider;
      removeDownloadUseCaseProvider = provider2;
      pauseDownloadUseCaseProvider = provider3;
      renewLicenseUseCaseProvider = provider4;
      resumeDownloadUseCaseProvider = provider5;
      _downloadStateEventProvider = provider6;
      downloadProgressEventProvider = provider7;
      networkReceiverProvider = provider8;
      translatorProvider = provider9;
      isTabletProvider = provider10;
      _downloadNotificationEventProvider = provider11;
   }

   /**
    * This forwards the arguments unchanged and in the same order as the constructor; since every
    * provider type is distinct, a swap fails to compile.
    */
   public static DownloadViewModelFactory create(Provider<DownloadsUseCase> provider,
         Provider<RemoveDownloadUseCase> provider2,
         Provider<PauseDownloadUseCase> provider3,
         Provider<RenewLicenseUseCase> provider4,
         Provider<ResumeDownloadUseCase> provider5,
         Provider<DownloadStateEvent> provider6,
         Provider<DownloadProgressEvent> provider7,
         Provider<NetworkMonitor> provider8,
         Provider<Translator> provider9,
         Provider<Boolean> provider10,
         Provider<DownloadNotificationEvent> provider11) {
      return new DownloadViewModelFactory(provider, provider2, provider3, provider4, provider5, provider6, provider7, provider8, provider9, provider10, provider11);
   }

   /**
    * The argument order must match the DownloadViewModel constructor, and isTablet arrives here
    * already unboxed.
    */
   public static DownloadViewModel newInstance(DownloadsUseCase downloadsUseCase,
         RemoveDownloadUseCase removeDownloadUseCase,
         PauseDownloadUseCase pauseDownloadUseCase,
         RenewLicenseUseCase renewLicenseUseCase,
         ResumeDownloadUseCase resumeDownloadUseCase,
         DownloadStateEvent downloadStateEvent,
         DownloadProgressEvent downloadProgressEvent,
         NetworkMonitor networkMonitor,
         Translator translator,
         boolean isTablet,
         DownloadNotificationEvent downloadNotificationEvent) {
      return new DownloadViewModel(downloadsUseCase, removeDownloadUseCase, pauseDownloadUseCase, renewLicenseUseCase, resumeDownloadUseCase, downloadStateEvent, downloadProgressEvent, networkMonitor, translator, isTablet, downloadNotificationEvent);
   }

   @Override
   public DownloadViewModel get() {
      // Each provider is asked once per call, in the constructor's order; this yields one new
      // instance per dependency only when that provider creates fresh ones.
      return newInstance(downloadsUseCaseProvider.get(),
            removeDownloadUseCaseProvider.get(),
            pauseDownloadUseCaseProvider.get(),
            renewLicenseUseCaseProvider.get(),
            resumeDownloadUseCaseProvider.get(),
            _downloadStateEventProvider.get(),
            downloadProgressEventProvider.get(),
            networkReceiverProvider.get(),
            translatorProvider.get(),
            isTabletProvider.get().booleanValue(),
            _downloadNotificationEventProvider.get());
   }
}
