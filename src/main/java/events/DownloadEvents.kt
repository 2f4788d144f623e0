package events

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import tv.norvator.download_to_go.exoplayer.model.DownloadNotification
import tv.norvator.download_to_go.exoplayer.model.DownloadState

/** The notices about downloads (licence renewed or failed …) that the screens show once each. */
class DownloadNotificationEvent(flow: MutableSharedFlow<DownloadNotification>) : MutableSharedFlow<DownloadNotification> by flow

/** The percentage downloaded of each running download, by download id. */
class DownloadProgressEvent(flow: MutableStateFlow<Map<String, Int>>) : MutableStateFlow<Map<String, Int>> by flow

/** The last state change of a download: its asset id and the new state. */
class DownloadStateEvent(flow: MutableStateFlow<Pair<String, DownloadState>>) : MutableStateFlow<Pair<String, DownloadState>> by flow

/** True while downloads are stopped because the device storage is full. */
class FullStorageEvent(flow: MutableStateFlow<Boolean>) : MutableStateFlow<Boolean> by flow
