/*
 * Hosts a ShortsView: on view creation it gets the activity-scoped ShortsViewModel, loads the
 * component's query into the view and registers the lifecycle observer that load returns. The
 * ShortsView.Callback sends media-source creation to the view model, back presses to the activity
 * and keep-screen-on changes to the window. onDestroyView releases the view and removes the
 * observer.
 */
package app.di.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.media3.exoplayer.source.MediaSource

import ads.NorvatorAdManager

import app.di.LayoutIds
import app.di.ViewIds
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.player.NorvatorAdBreakData
import app.norvator.tv.norvator.model.player.NorvatorAdData
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.components.ShortsComponent
import app.norvator.tv.norvator.tvapi.ComponentFragment

import tv.zenmetor.smartlib.session.streaming.StreamingSession
import tv.norvator.shorts.ShortsView

class ShortsFragment : ComponentFragment<ShortsComponent>() {

    companion object {
        private const val TAG = "ShortsFragment"
    }

    private val adsCallback: NorvatorAdManager.AdCallback = AdsCallback()

    private lateinit var viewModel: ShortsViewModel

    private var shortsView: ShortsView? = null

    private var lifecycleObserver: LifecycleObserver? = null

    private val callback = object : ShortsView.Callback {

        override suspend fun createMediaSource(
            mediaUrl: MediaUrl,
            streamURL: String,
            session: StreamingSession?
        ): MediaSource? {
            return viewModel.createMediaSource(mediaUrl, streamURL, session, requireContext())
        }

        override fun onBackPressed() {
            activity?.onBackPressed()
        }

        // true adds FLAG_KEEP_SCREEN_ON and false clears it.
        override fun setKeepScreenOn(isCancelWakeUp: Boolean) {
            if (isCancelWakeUp) {
                activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }

    }

    /**
     * The old observer is removed before the new one is added, so repeated loads leave at most one
     * observer from this fragment on the lifecycle.
     */
    private fun replaceLifecycleObserver(newLifecycleObserver: LifecycleObserver) {
        lifecycleObserver?.let { old ->
            lifecycle.removeObserver(old)
        }
        lifecycleObserver = newLifecycleObserver
        newLifecycleObserver.also(lifecycle::addObserver)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(LayoutIds.shortsFragment, container, false)

    override fun onDestroyView() {
        shortsView?.release()
        // The observer sits on the fragment lifecycle, which outlives the view, so it is removed
        // here to stop it getting events after teardown.
        lifecycleObserver?.let { old ->
            lifecycle.removeObserver(old)
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so the same instance survives view recreation and is shared with
        // other fragments of that activity.
        viewModel = ViewModelProvider(requireActivity(), ExApplication.getViewModelFactory()).get(ShortsViewModel::class.java)

        view.findViewById<ShortsView>(ViewIds.shortsView).apply {
            // With no component or query, load is skipped and no observer is registered, but
            // shortsView is still set so release runs in onDestroyView.
            getComponent()?.query?.let { cs ->
                replaceLifecycleObserver(load(cs, callback))
            }
            shortsView = this
        }
    }

    /**
     * Every method is empty, so ad data, break and end events are dropped.
     */
    private class AdsCallback : NorvatorAdManager.AdCallback {
        override fun onAdData(adData: NorvatorAdData) {}
        override fun onAdBreak(adBreakData: NorvatorAdBreakData) {}
        override fun onAdEnd() {}
    }

}
