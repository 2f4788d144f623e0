/*
 * The fragment asks InboxViewModel to load and rebuilds the list adapter on each non-null emission
 * of messages. It shows the empty text when the list is empty. Tapping a row packs the message
 * under InboxDetailsViewModel's KEY_ constants, and an InboxDetailsFragment replaces this screen
 * on the back stack. A fragment result named "update_inbox" makes the view model load again.
 */
package app.di.presenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.core.ViewModelFactoryProvider
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.components.InboxComponent
import app.norvator.tv.norvator.tvapi.ComponentFragment
import com.zenvoto.inbox.Message
import kotlinx.coroutines.launch
import zenvoto.ZenvotoMessageTag

/**
 * The CRM inbox (ComponentType.INBOX): one line per message; a message opens [InboxDetailsFragment] with the
 * arguments its view model reads, and the list reloads when that screen reports a change.
 */
class InboxFragment : ComponentFragment<InboxComponent>() {

    /**
     * Scoped to this fragment, so the loaded messages survive a rebuild of its view.
     */
    private val viewModel: InboxViewModel by viewModels { ViewModelFactoryProvider.factory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate so that it exists before the details screen sets the result. The
        // fragment manager delivers the result once this fragment is started again.
        setFragmentResultListener("update_inbox") { _, _ -> viewModel.load() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_inbox, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.inboxList)
        val empty = view.findViewById<TextView>(R.id.inboxEmpty)
        list.layoutManager = LinearLayoutManager(requireContext())
        // Tied to the view lifecycle, so collection stops when the view is destroyed, for example
        // while the details screen replaces it.
        viewLifecycleOwner.lifecycleScope.launch {
            // A null list means nothing is loaded yet and is skipped, so the empty text does not
            // flash before the first load.
            viewModel.messages.collect { messages ->
                if (messages == null) return@collect
                // Each emission gets a new adapter, so the whole list redraws rather than updating
                // rows.
                list.adapter = MessageAdapter(messages)
                empty.isVisible = messages.isEmpty()
                empty.text = translator().translate("sg.ui.inbox.empty")
            }
        }
        // Called after the collector is set up; a second call from the result listener reloads the
        // same flow.
        viewModel.load()
    }

    private fun open(message: Message) {
        val url = message.actionUrl
        val details = InboxDetailsFragment().apply {
            arguments = bundleOf(
                InboxDetailsViewModel.KEY_ID to message.id,
                InboxDetailsViewModel.KEY_TITLE to message.title,
                InboxDetailsViewModel.KEY_CONTENT to message.body,
                InboxDetailsViewModel.KEY_IMAGE_URL to message.imageUrl,
                InboxDetailsViewModel.KEY_TIME_RECEIVED to message.receivedAt.toString(),
                InboxDetailsViewModel.KEY_ACTION_TEXT to message.actionTitle,
                // A web address opens in the in-app browser, anything else as a deep link.
                InboxDetailsViewModel.KEY_WEB_URL to url?.takeIf { it.startsWith("http") },
                InboxDetailsViewModel.KEY_DEEP_LINK to url?.takeIf { !it.startsWith("http") },
                InboxDetailsViewModel.KEY_PINNED to (ZenvotoMessageTag.PINNED.tag in message.tags),
            )
        }
        // The details screen takes the container that holds this fragment's view, so that parent
        // must have an id. Back returns to the inbox.
        parentFragmentManager.beginTransaction()
            .replace((requireView().parent as ViewGroup).id, details)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Inner so that row clicks can call open on the fragment.
     */
    private inner class MessageAdapter(private val messages: List<Message>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = messages.size

        /**
         * The holder keeps no view references; each bind looks its views up again.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.inbox_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val message = messages[position]
            holder.itemView.findViewById<TextView>(R.id.messageTitle).text = message.title
            // Messages not opened yet are shown in bold.
            holder.itemView.findViewById<TextView>(R.id.messageTitle).paint.isFakeBoldText = ZenvotoMessageTag.OPENED.tag !in message.tags
            holder.itemView.findViewById<TextView>(R.id.messageContent).text = message.body
            // The listener is set on every bind, so a recycled row always opens the message it now
            // shows.
            holder.itemView.setOnClickListener { open(message) }
        }
    }
}
