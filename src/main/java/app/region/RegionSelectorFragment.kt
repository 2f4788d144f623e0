/*
 * Shows the region list supplied by the hosting TvApiLoginActivity and lets the user pick one and
 * submit it. The selection lives in the activity's regionSelection. The fragment clamps it,
 * mirrors it in a RegionAdapter and updates both when a row is checked. Submitting writes the
 * chosen region, country and language to AppPreferences and then runs regionSelection.onSubmit.
 */
package app.region

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import app.di.ResourceIds
import app.di.ViewIds
import app.di.module.AppPreferences
import com.google.android.material.button.MaterialButton
import util.getFloatResource
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.di3.Translator
import res.DimenRes

/**
 * A fragment that displays the available regions to be used by the user
 */
class RegionSelectorFragment : Fragment(ResourceIds.regionSelectorFragment) {

  @Inject lateinit var translator: Translator
  @Inject lateinit var sharedPrefs: AppPreferences

  private var regionAdapter: RegionAdapter? = null

  override fun onDestroyView() {
    // Drops the adapter together with the view; regionAdapter stays null until the next
    // onViewCreated builds it again.
    regionAdapter = null
    super.onDestroyView()
  }

  override fun onStart() {
    super.onStart()

    // The submit listener exists only between onStart and onStop, so clicks outside that window do
    // nothing.
    view?.findViewById<MaterialButton>(ViewIds.submitButton)?.setOnClickListener(::onSubmitClicked)
  }

  override fun onStop() {
    super.onStop()
    view?.findViewById<MaterialButton>(ViewIds.submitButton)?.setOnClickListener(null)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Under any other activity, injection and all setup are skipped, which leaves the list without
    // an adapter and the button without its label.
    if (requireActivity() !is TvApiLoginActivity) {
      Log.e("RegionSelectorFragment", "Region selector fragment must be attached to TVApiLoginActivity")
      return
    }

    ExApplication.appComponent().injectRegionSelectorFragment(this)

    val activity = requireActivity() as TvApiLoginActivity
    // Without a region list the fragment stops here, before it builds the adapter or sets the
    // title. For example, 5 regions with a stored index of 7 become index 4, and an empty list
    // gives -1.
    val regionList = activity.regionSelection.regions ?: return
    // The stored index is capped at the last index of the list.
    activity.regionSelection.setSelectedIndex(minOf(regionList.size - 1, activity.regionSelection.selectedIndex))

    regionAdapter = RegionAdapter(
      regionList
    ) { position -> onRegionPicked(activity, position)
      }
      .apply {
        setCheckedIndex(activity.regionSelection.selectedIndex)
      }

    view.findViewById<TextView>(ViewIds.regionSelectorTitle)?.apply {
      this.text = translator.translate("sg.ui.region_selector")
    }

    view.findViewById<RecyclerView>(ViewIds.regionRecycler)?.apply {
      this.adapter = regionAdapter
      this.layoutManager = LinearLayoutManager(context)
      val lp = this.layoutParams as ConstraintLayout.LayoutParams
      // Caps the list height at the screen band computed below, so the list does not grow with the
      // number of regions.
      lp.matchConstraintMaxHeight = computeMaxHeight()
      this.layoutParams = lp
      requestLayout()
    }

    // submit button
    view.findViewById<MaterialButton>(ViewIds.submitButton)?.apply {
      text = translator.translate("sg.ui.action.submit")
    }
  }

  /**
   * The result reduces to the screen height times (bottom fraction minus top fraction). With 1080
   * pixels, a top of 0.2 and a bottom of 0.8, spaceBottom is 0.2 and the list gets 1080 * 0.6 =
   * 648 pixels. The method returns 0 when no context is attached.
   */
  private fun computeMaxHeight(): Int {
    val screenHeight: Int = resources.displayMetrics.heightPixels
    val spaceTop = (context?.resources?.getFloatResource(DimenRes.regionListTop) ?: return 0)
    val spaceBottom: Float = 1 - ((context?.resources?.getFloatResource(DimenRes.regionListBottom) ?: return 0))
    /** Height left between the top and bottom screen fractions */
    return (screenHeight * (1 - spaceTop - spaceBottom)).toInt()
  }

  private fun onSubmitClicked(view: View) {
    val activity = requireActivity()
    if (activity is TvApiLoginActivity) {
      // Cache the selected region
      activity.regionSelection.regions?.get(activity.regionSelection.selectedIndex)?.let { item ->
        sharedPrefs.selectedRegion = item.region
        sharedPrefs.selectedCountry = item.country
        sharedPrefs.selectedRegionLanguage = item.language
      }
      activity.regionSelection.onSubmit?.invoke()
    }
  }

  private fun onRegionPicked(activity: TvApiLoginActivity, position: Int) {
    activity.regionSelection.setSelectedIndex(position)

    // Dispatching to Main queues the adapter update instead of running it inside the
    // checked-change callback, which may itself fire during a bind. The viewLifecycleOwner scope
    // drops the update if the view is gone.
    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
      regionAdapter?.setCheckedIndex(position)
    }
  }
}
