/*
 * Assembles a DownloadViewModel from eleven providers. The constructor or create() stores them,
 * get() resolves each one and passes the values to newInstance(), and newInstance() calls the
 * DownloadViewModel constructor. The providers cover the download, pause, resume, remove and
 * license renewal use cases, three event sources, the network monitor, the translator and a tablet
 * flag.
 */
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
   /**
    * Fields are sorted by name, with leading underscores and case ignored, and not in constructor
    * order; nothing reads them by position, so their declaration order does not affect the wiring.
    */
   private final Provider<DownloadNotificationEvent> _downloadNotificationEventProvider;
   private final Provider<DownloadProgressEvent> downloadProgressEventProvider;
   private final Provider<DownloadStateEvent> _downloadStateEventProvider;
   private final Provider<DownloadsUseCase> downloadsUseCaseProvider;
   /**
    * Boxed because a Provider cannot hold a primitive; get() unboxes it with booleanValue(), so a
    * null from this provider throws a NullPointerException before the view model is constructed.
    */
   private final Provider<Boolean> isTabletProvider;
   private final Provider<NetworkMonitor> networkReceiverProvider;
   private final Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider;
   private final Provider<RemoveDownloadUseCase> removeDownloadUseCaseProvider;
   private final Provider<RenewLicenseUseCase> renewLicenseUseCaseProvider;
   private final Provider<ResumeDownloadUseCase> resumeDownloadUseCaseProvider;
   /**
    * Resolved on every get() like the other dependencies, so each view model receives whatever
    * instance this provider returns at that moment.
    */
   private final Provider<Translator> translatorProvider;

   /**
    * The parameter order differs from the field order, so callers must follow this signature and
    * not the field list.
    */
   public DownloadViewModelFactory(Provider<DownloadsUseCase> downloadsUseCaseProvider,
         Provider<RemoveDownloadUseCase> removeDownloadUseCaseProvider,
         Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider,
         Provider<RenewLicenseUseCase> renewLicenseUseCaseProvider,
         Provider<ResumeDownloadUseCase> resumeDownloadUseCaseProvider,
         Provider<DownloadStateEvent> _downloadStateEventProvider,
         Provider<DownloadProgressEvent> downloadProgressEventProvider,
         Provider<NetworkMonitor> networkReceiverProvider,
         Provider<Translator> translatorProvider,
         Provider<Boolean> isTabletProvider,
         Provider<DownloadNotificationEvent> _downloadNotificationEventProvider) {
      // Each field is assigned from the parameter of the same name, so the mismatch between
      // parameter order and field order does not mix up the wiring here.
      this.downloadsUseCaseProvider = downloadsUseCaseProvider;
      this.removeDownloadUseCaseProvider = removeDownloadUseCaseProvider;
      this.pauseDownloadUseCaseProvider = pauseDownloadUseCaseProvider;
      this.renewLicenseUseCaseProvider = renewLicenseUseCaseProvider;
      this.resumeDownloadUseCaseProvider = resumeDownloadUseCaseProvider;
      this._downloadStateEventProvider = _downloadStateEventProvider;
      this.downloadProgressEventProvider = downloadProgressEventProvider;
      this.networkReceiverProvider = networkReceiverProvider;
      this.translatorProvider = translatorProvider;
      this.isTabletProvider = isTabletProvider;
      // From here on the factory does not change: every field is final, and get() only reads them.
      this._downloadNotificationEventProvider = _downloadNotificationEventProvider;
   }

   /**
    * This forwards the arguments unchanged and in the same order as the constructor; since every
    * provider type is distinct, a swap fails to compile.
    */
   public static DownloadViewModelFactory create(Provider<DownloadsUseCase> downloadsUseCaseProvider,
         Provider<RemoveDownloadUseCase> removeDownloadUseCaseProvider,
         Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider,
         Provider<RenewLicenseUseCase> renewLicenseUseCaseProvider,
         Provider<ResumeDownloadUseCase> resumeDownloadUseCaseProvider,
         Provider<DownloadStateEvent> _downloadStateEventProvider,
         Provider<DownloadProgressEvent> downloadProgressEventProvider,
         Provider<NetworkMonitor> networkReceiverProvider,
         Provider<Translator> translatorProvider,
         Provider<Boolean> isTabletProvider,
         Provider<DownloadNotificationEvent> _downloadNotificationEventProvider) {
      // Each call returns a new factory; two factories built from the same providers share those
      // providers but nothing else.
      return new DownloadViewModelFactory(downloadsUseCaseProvider, removeDownloadUseCaseProvider, pauseDownloadUseCaseProvider, renewLicenseUseCaseProvider, resumeDownloadUseCaseProvider, _downloadStateEventProvider, downloadProgressEventProvider, networkReceiverProvider, translatorProvider, isTabletProvider, _downloadNotificationEventProvider);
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
      // No null checks happen here; whatever the caller passes, including values taken from
      // providers, goes straight to the DownloadViewModel constructor.
      return new DownloadViewModel(downloadsUseCase, removeDownloadUseCase, pauseDownloadUseCase, renewLicenseUseCase, resumeDownloadUseCase, downloadStateEvent, downloadProgressEvent, networkMonitor, translator, isTablet, downloadNotificationEvent);
   }

   /**
    * Overrides the raw Provider's get(), which returns Object; the covariant DownloadViewModel
    * return type gives code holding this class a typed value, while code holding a plain Provider
    * receives an Object and must cast it.
    */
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
