/*
 * Shows the details of one inbox message. onViewCreated hands the fragment arguments to the view
 * model, finds the views, starts the flow observers and then fills the views from view model
 * properties. Action, pin and delete clicks are forwarded to the view model. Pin state and asset
 * label visibility arrive through flows that are collected only while the view is resumed. When
 * the update flow emits true, or the toolbar icon is tapped, the fragment posts an "update_inbox"
 * fragment result and triggers back navigation.
 */
package app.di.presenter

import app.analytics.TrackableEvent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.model.deeplink.DeepLinkAction
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.norvator.tv.norvator.tvapi.library.collection.bindLabel
import app.norvator.tv.norvator.webpage.WebPageActivity
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.button.MaterialButton
import app.di.core.AppComponentProvider
import app.di.core.FragmentOwnerProvider
import app.di.core.ViewModelFactoryProvider
import app.di.core.ViewModelStoreProvider
import extensions.drawableStart
import app.ui.extensions.setTextOrHide
import dateformat.DateFormatUtils
import app.ui.extensions.loadImage
import kotlinx.coroutines.flow.collect
import app.ui.navbar.BackPressHandler
import app.di.ResourceIds
import app.di.ViewIds
import tv.norvator.norvator_components.FontImageView
import tv.norvator.norvator_components.fontDrawable
import util.putDeepLinkAction
import util.resolveColor

class InboxDetailsFragment : Fragment(ResourceIds.fragmentInboxDetails), BackPressHandler, TrackableEvent {

    override fun getEventName(): String =
        "inbox_details_page"
    /**
     * Created lazily, with its store taken from ViewModelStoreProvider wrapping this fragment. The
     * first access is the loadArguments call in onViewCreated.
     */
    private val viewModel: InboxDetailsViewModel by createViewModelLazy(
        InboxDetailsViewModel::class,
        ViewModelStoreProvider(FragmentOwnerProvider(this)),
        factoryProducer = ViewModelFactoryProvider
    )

    /**
     * These views are assigned in bindViews, so reading any of them before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var messageImageView: ImageView
    lateinit var messageTitleView: TextView
    lateinit var messageTimeReceivedView: TextView
    lateinit var messageContentView: TextView
    lateinit var actionButtonView: MaterialButton
    lateinit var deleteButton: TextView
    lateinit var toolbarIcon: FontImageView
    lateinit var pinButton: TextView
    lateinit var assetLabel: TextView

    /**
     * The listeners are created once and reused, so showPinButton can run on every pin emission
     * without allocating a new listener.
     */
    private val onActionButtonClickListener = View.OnClickListener { handleActionClick(it) }
    private val onPinButtonClickedListener = View.OnClickListener { handlePinClick(it) }
    private val onDeleteButtonClickedListener = View.OnClickListener { handleDeleteClick(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments must be loaded first because bindMessage reads message data from the view
        // model. requireArguments throws if the fragment has no arguments.
        viewModel.loadArguments(requireArguments())
        bindViews(view)
        // The observers start before bindMessage, but each one waits for the resumed state, so
        // collection only begins after the views are bound.
        observeAll()
        bindMessage()
    }

    private fun bindViews(view: View) {
        messageImageView = view.findViewById(ViewIds.messageImage)
        messageTitleView = view.findViewById(ViewIds.messageTitle)
        messageTimeReceivedView = view.findViewById(ViewIds.messageTimeReceived)
        actionButtonView = view.findViewById(ViewIds.actionButton)
        messageContentView = view.findViewById(ViewIds.messageContent)
        deleteButton = view.findViewById(ViewIds.deleteButton)
        pinButton = view.findViewById(ViewIds.pinButton)
        toolbarIcon = view.findViewById(ViewIds.toolbarIcon)
        assetLabel = view.findViewById(ViewIds.assetLabel)
    }

    private fun bindMessage() {
        messageImageView.loadImage(viewModel.messageImageUrl) {
            transition(DrawableTransitionOptions.withCrossFade())
        }
        messageTitleView.text = viewModel.messageTitle

        // The received time is treated as seconds and scaled to milliseconds before formatting.
        // For example, 1,700,000 becomes 1,700,000,000. A null time gives a null string to
        // setTextOrHide.
        val messageTime = viewModel.messageTimeReceived?.toLong()?.let { timestamp ->
            DateFormatUtils.formatDate(timestamp * 1000, "EEE dd MMMM HH:mm", viewModel.locale.value)
        }
        messageTimeReceivedView.setTextOrHide(messageTime)
        messageContentView.text = viewModel.messageContent
        deleteButton.text = viewModel.deleteButtonText
        pinButton.text = viewModel.pinButtonText

        val actionButtonTitle = viewModel.actionButtonText

        // The button is shown only when the title is not blank and there is a target. For example,
        // a title of "Watch" with a null deep link and an empty web URL falls to else and stays
        // GONE.
        when {
            actionButtonTitle.isNullOrBlank() -> actionButtonView.visibility = View.GONE
            viewModel.deepLink.isNullOrBlank().not() ||
                    viewModel.webPageUrl.isNullOrBlank().not() -> {
                with(actionButtonView) {
                    text = viewModel.actionButtonText
                    visibility = View.VISIBLE
                    setOnClickListener(onActionButtonClickListener)
                }
            }
            else -> actionButtonView.visibility = View.GONE
        }

        // Both markViewed and onBindComplete run every time the view is created, including when
        // the view is recreated after returning from the back stack.
        viewModel.markViewed()

        // Passing null means the result carries only should_update_inbox and no deleted_tag_id.
        toolbarIcon.setOnClickListener {
            finishWithDeletedTag(null)
        }

        viewModel.onBindComplete()

        showDeleteButton()
    }

    private fun observeAll() {
        observePinVisibility()
        observeAssetLabel()
        observeUpdateInbox()
    }

    private fun handleActionClick(view: View) {
        AppComponentProvider.getAnalyticsTracker().event("target")
        // When both targets are set, the deep link wins. This matches the order of the visibility
        // check in bindMessage.
        if (viewModel.deepLink.isNullOrBlank().not()) {
            openDeepLink()
        } else if (viewModel.webPageUrl.isNullOrBlank().not()) {
            openWebPage()
        }
    }

    private fun handleDeleteClick(view: View) {
        AppComponentProvider.getAnalyticsTracker().event("delete")
        viewModel.deleteMessage()
    }

    private fun handlePinClick(view: View) {
        viewModel.togglePin()
        AppComponentProvider.getAnalyticsTracker().event("pin")
    }

    // Runs the operation only while the fragment is attached to a context.
    private fun ifNotDetached(operation: (Context) -> Unit) {
        // When the fragment is not added, the operation is silently dropped, so no navigation or
        // result happens.
        if (isAdded && context != null) {
            operation(requireContext())
        }
    }

    private fun openDeepLink() {
        // This uses the fragment's lifecycle rather than the view's, and waits until resumed
        // before starting the activity. The resolved action is cast to DeepLinkAction before it is
        // put on the intent.
        lifecycleScope.launchWhenResumed {
            val activity = activity ?: return@launchWhenResumed
            val intent = Intent(activity, TVApiMainActivity::class.java)
            intent.putDeepLinkAction(viewModel.resolveDeepLinkAction() as DeepLinkAction)
            startActivity(intent)
        }
    }

    private fun openWebPage() {
        viewModel.webPageUrl?.let { url ->
            ifNotDetached {
                WebPageActivity.start(it, url)
            }
        }
    }

    private fun showDeleteButton() {
        ifNotDetached { context ->
            val deleteIcon = context.fontDrawable("e918") {
                setColor(context.resolveColor(false))
                setSize(24)
            }
            deleteButton.visibility = View.VISIBLE
            deleteButton.drawableStart = deleteIcon
            deleteButton.setOnClickListener(onDeleteButtonClickedListener)
        }
    }

    private fun showPinButton(active: Boolean) {
        ifNotDetached { context ->
            val pinIcon = context.fontDrawable("e9ac") {
                // Each pin emission rebuilds the icon, so its colour follows the latest active
                // value.
                setColor(context.resolveColor(active))
                setSize(24)
            }
            pinButton.visibility = View.VISIBLE
            pinButton.drawableStart = pinIcon
            pinButton.setOnClickListener(onPinButtonClickedListener)
        }
    }

    /**
     * The bundle always contains should_update_inbox=true. deleted_tag_id is added only when a tag
     * id is given.
     */
    private fun finishWithDeletedTag(deletedTagId: String?) {
        val result = bundleOf(
            "should_update_inbox" to true
        )
        if (deletedTagId != null) {
            result.putString("deleted_tag_id", deletedTagId)
        }

        // The result is set before back navigation, so the receiving fragment gets it when the
        // back stack pops.
        ifNotDetached {
            setFragmentResult("update_inbox", result)

            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    private fun observeUpdateInbox() {
        val updateInboxState = viewModel.updateInboxState
        // Collection pauses when the view is not resumed and ends when the view lifecycle is
        // destroyed. Only true values close the screen, and false is ignored.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            updateInboxState.collect { updateInbox ->
                if (updateInbox) {
                    finishWithDeletedTag(viewModel.resultTagId)
                }
            }
        }
    }

    private fun observeAssetLabel() {
        val assetLabelVisibility = viewModel.assetLabelVisibility
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            assetLabelVisibility.collect { isVisible ->
                assetLabel.apply {
                    if (isVisible) {
                        // The label is loaded again on each true emission and bound before
                        // visibility is switched. A false emission just hides it.
                        val label = viewModel.loadAssetLabel()
                        bindLabel(label)
                    }
                    visibility = if (isVisible) View.VISIBLE else View.GONE
                }
            }
        }
    }

    private fun observePinVisibility() {
        val pinVisibility = viewModel.pinVisibility
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            // Every emission shows the pin button, whatever the value. Only the icon colour
            // changes.
            pinVisibility.collect { active ->
                showPinButton(active)
            }
        }
    }
}
