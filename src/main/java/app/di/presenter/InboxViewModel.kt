package app.di.presenter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvoto.inbox.Message
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import zenvoto.ZenvotoHelper

/** The CRM inbox: the messages [zenvotoHelper] holds (deleted ones left out), newest first. */
class InboxViewModel(private val zenvotoHelper: ZenvotoHelper) : ViewModel() {

    private val _messages = MutableStateFlow<List<Message>?>(null)
    /** Null until the first load. */
    val messages: StateFlow<List<Message>?> = _messages

    fun load() {
        viewModelScope.launch {
            _messages.value = zenvotoHelper.getMessages().sortedByDescending { it.receivedAt }
            zenvotoHelper.refresh()
        }
    }
}
