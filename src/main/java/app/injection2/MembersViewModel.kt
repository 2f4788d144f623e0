/*
 * Backs the member management screen by holding the member list, the avatar icons a member can
 * still pick, the screen's mode flags and the avatar being chosen. On start it loads icons and
 * members, posts the stored member id and checks consent. Member loads go into a state flow that
 * is mapped to adapter models for display. Icon and member results meet in updateFilteredIcons,
 * which publishes icons not already used by a member. Create, update and delete calls report
 * errors through errorHandler or the app message stream, and reload members after success.
 */
package app.injection2

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsTracker
import app.di.core.AppComponentProvider
import app.di.core.ConsentResult
import app.di.core.NonNullLiveData
import app.di.module.AppPreferences
import app.di3.MemberRepository
import app.di3.PermissionManager
import app.di3.Translator
import app.helpers.unwrapResult
import app.login.di.ProvisionRepository
import app.messagequeue.MessageQueueClient
import app.session.RemovedMemberUseCase
import app.norvator.tv.norvator.ds.models.stats.errors.ErrorParser
import app.norvator.tv.norvator.ds.models.stats.errors.UHttpError
import app.norvator.tv.norvator.model.common.AppMessageEvent
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.members.MemberAdapterModel
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.ui.navbar.BaseViewModel
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import retrofit2.HttpException
import util.awaitValue
import livedata.SingleLiveEvent

class MembersViewModel(
    removedMemberUseCase: RemovedMemberUseCase,
    translator: Translator,
    permissionManager: PermissionManager,
    sharedPrefs: AppPreferences,
    private val members: MemberRepository,
    private val provisionRepository: ProvisionRepository,
    private val messageQueue: MessageQueueClient
) : BaseViewModel(removedMemberUseCase, translator, permissionManager, sharedPrefs) {

    /**
     * Held by setMemberToEdit and read back through getMemberToEdit.
     */
    private var memberToEdit: Member? = null
    /**
     * Emits once a create or update succeeds, before the member list is reloaded.
     */
    private val memberEditResultEvent = MutableSharedFlow<Unit>()

    // Bit flags: 1 = first-time mode, 2 = choose mode, 4 = edit mode
    private val mode = NonNullLiveData(0)

    /**
     * Receives translated error text from postError and handleHttpError; posted from coroutines
     * with postValue.
     */
    private val errorHandler = MutableLiveData<String>()

    fun getErrorEvent(): MutableLiveData<String> = errorHandler

    fun getMode(): NonNullLiveData<Int> = mode
    val memberEditResult: Flow<Unit> = memberEditResultEvent
    var isInitialAvatar: Boolean = true

    val isEmailpollEnabled = sharedPrefs.isEmailpollEnabled
    val emailpoolUrl = sharedPrefs.emailpollUrl

    private val _appMessageEvent = MutableSharedFlow<AppMessageEvent>()
    val appMessageEvent: Flow<AppMessageEvent> = _appMessageEvent

    /**
     * Starts as Empty, so avatar filtering sees no members until loadMembers publishes a Populated
     * state.
     */
    private val membersViewState =
        MutableStateFlow<ViewState<List<Member>>>(ViewState.Empty())

    /**
     * The mask keeps only the choose bit, so mode 6 counts as choose mode while mode 4 does not.
     */
    val isChooseMode: Boolean
        get() = mode.value and 2 == 2

    val isEditMode: Boolean
        get() = mode.value and 4 == 4

    val analytics: AnalyticsTracker
        get() = AppComponentProvider.getAnalyticsTracker()

    /**
     * When nothing is set, a new Member with blank fields is built; its blank id makes saveMember
     * create rather than update.
     */
    fun getMemberToEdit() = memberToEdit?.clone() ?: Member("", "", "", false, MemberIcon(""))

    /**
     * Maps state kinds one to one; only Populated builds an adapter model, using the stored member
     * id and member limit read when each state arrives.
     */
    val memberModelViewState: Flow<ViewState<MemberAdapterModel>> = membersViewState.map {
        when (it) {
            is ViewState.Empty -> ViewState.Empty()
            is ViewState.Loading -> ViewState.Loading()
            is ViewState.NoResults -> ViewState.NoResults()
            is ViewState.Populated -> ViewState.Populated(
                createAdapterModel(it.data, sharedPrefs.memberId, sharedPrefs.maxMembers, translator)
            )
            is ViewState.NorvatorError -> ViewState.NorvatorError(it.norvatorError)
            is ViewState.ThrowableError -> ViewState.ThrowableError(it.throwable)
        }
    }

    /**
     * Caches the last icon result with the timeout from preferences; loadMembers reloads icons
     * when its value is null.
     */
    private var avatarsResult: Expirable<Result<List<MemberIcon>>> = Expirable()

    /**
     * Null means no choice yet; chosenAvatar hides nulls, so collectors see only real icons.
     */
    private val _chosenAvatar = MutableStateFlow<MemberIcon?>(null)
    val chosenAvatar: Flow<MemberIcon> = _chosenAvatar.filterNotNull()
    private val selectedMemberLiveData = MutableLiveData<String>()

    /**
     * Written only by updateFilteredIcons and awaited by chooseAvatar for its fallback icon.
     */
    private val filteredMemberIcons: MediatorLiveData<ViewState<List<MemberIcon>>> =
        MediatorLiveData<ViewState<List<MemberIcon>>>()

    val filteredIcons: LiveData<ViewState<List<MemberIcon>>>
        get() = filteredMemberIcons

    /**
     * Prefers the translation of a non-blank label and otherwise falls back to the parser's raw
     * message.
     */
    private fun resolveErrorMessage(error: ErrorParser): String {
        val label = error.label?.takeIf { it.isNotBlank() }
        val translated = label?.let { translator.translate(it) }
        return translated ?: error.message
    }

    private fun postError(label: String, errorCode: String?) {
        errorHandler.postValue(translator.translateError(label, errorCode))
    }

    /**
     * Does nothing when the HTTP response carries no error body, so such failures only reach the
     * stack trace print in the callers.
     */
    private fun handleHttpError(t: HttpException) {
        if (t.response()?.errorBody() != null) {
            val error = UHttpError.getHttpError(t)
            errorHandler.postValue(resolveErrorMessage(error))
        }
    }

    /**
     * In init this runs while the member state is still Empty, so every icon is published at
     * first; loadMembers then filters the list again.
     */
    private suspend fun reloadMembers() {
        val result = members.getMemberIcons()
        avatarsResult = result.expireIn(sharedPrefs.cacheTimeout())

        updateFilteredIcons(result, membersViewState.value)
    }

    val reloginTrigger: PublishSubject<Unit> = PublishSubject.create()

    /**
     * Fires once per consent check that finds consent is required.
     */
    private var _consent = SingleLiveEvent<Unit>()
    var consent: LiveData<Unit> = _consent
        private set

    /**
     * Skips the repository check entirely when the network is not connected.
     */
    private fun checkConsent() {
        viewModelScope.launch {
            if (!networkState().isConnected()) {
                return@launch
            }
            if (provisionRepository.isConsentRequired()) {
                _consent.postValue(Unit)
            }
        }
    }

    /**
     * Sends the error both to the UI stream and to the message queue, with the label translated
     * when one exists.
     */
    private fun reportAppError(c: NorvatorErrorResult<*>) {
        viewModelScope.launch {
            _appMessageEvent.emit(AppMessageEvent(c.error.userCode, c.error.message))
        }
        messageQueue.addMessage(
            parameter = c.error.userCode,
            message = c.error.message,
            messageLabel = c.error.label?.let { translator.translate(it) },
            context = MessageQueryContext.API,
            category = c.error.errorLevel
        )
    }

    /**
     * The order matters: icons are cached first so that loadMembers can filter them right away
     * instead of fetching them a second time.
     */
    init {
        viewModelScope.launch {
            reloadMembers()
            loadMembers()
            selectedMemberLiveData.postValue(sharedPrefs.readPreferences { memberId })
            checkConsent()
        }
    }

    companion object {
    }

    /**
     * When unwrapResult yields null the method returns early, leaving the icon list as it was.
     */
    private suspend fun loadMembers(isLoadAfterAdd: Boolean = false) {
        val result = members.getMembers()
        val mval = result.unwrapResult(membersViewState) ?: return
        val populated = ViewState.Populated(mval)
        membersViewState.value = populated

        // A cached icon result is reused; without one, reloadMembers fetches icons and filters
        // them against the new Populated state.
        val avatars = avatarsResult.value
        if (avatars != null) {
            updateFilteredIcons(avatars, populated)
        } else {
            reloadMembers()
        }

        // Tracked only after a creation that brings the list to exactly five members.
        if (isLoadAfterAdd && mval.size == 5) {
            analytics.trackPlayStarted()
        }
    }

    private fun addChooseFlag(flags: Int) = flags or 2

    private fun addEditFlag(flags: Int) = flags or 4

    /**
     * Returns at once whether the member was the selected one, before the delete finishes; a
     * relogin is triggered only if the delete succeeds.
     */
    fun removeMember(member: Member): Boolean {
        // Compares against the id that init posted from preferences.
        val currentlyActive = selectedMemberLiveData.value == member.id

        analytics.trackMemberDeleted()

        viewModelScope.launch {
            val response = members.deleteMember(member.id)
            when (response) {
                is NorvatorErrorResult -> {
                    Log.e("MembersViewModel", response.error.message)
                    response.error.label?.let { label -> postError(label, response.error.userCode) }
                }
                is ErrorResult -> {
                    val t = response.throwable
                    if (t is HttpException) {
                        handleHttpError(t)
                    }
                    t.printStackTrace()
                }
                is SuccessResult -> {
                    loadMembers()
                    if (currentlyActive) {
                        reloginTrigger.onNext(Unit)
                    }
                }
            }
        }

        // The result only reflects selection at call time, not whether the deletion worked.
        return currentlyActive
    }

    /**
     * A blank id means create, otherwise update; wasCreated is passed on so loadMembers can track
     * the add.
     */
    fun saveMember(member: Member) {
        viewModelScope.launch {
            val wasCreated = member.id.isBlank()
            val response = if (wasCreated) {
                members.createMember(member)
            } else {
                members.updateMember(member)
            }
            // For API errors, both the error post and the app report happen only when the error
            // carries a label.
            when (response) {
                is NorvatorErrorResult -> response.error.label?.let { label ->
                    postError(label, response.error.userCode)
                    reportAppError(response)
                }
                is ErrorResult -> {
                    val t = response.throwable
                    if (t is HttpException) {
                        handleHttpError(t)
                    }
                    t.printStackTrace()
                }
                is SuccessResult -> {
                    memberEditResultEvent.emit(Unit)
                    loadMembers(wasCreated)
                }
            }
        }
    }

    fun sendFirstTimeEvent(action: ConsentResult) {
        analytics.trackOptionSelected("first time", action.label)
    }

    fun enableAvatarFlag() {
        viewModelScope.launch {
            provisionRepository.setAvatarFlag(true)
        }
    }

    fun disableAvatarFlag() {
        viewModelScope.launch {
            provisionRepository.setAvatarFlag(false)
        }
    }

    fun setChosenAvatar(c: MemberIcon) {
        viewModelScope.launch {
            _chosenAvatar.value = c
        }
    }

    /**
     * Acts only while no avatar, or one with an empty url, is chosen, so an existing choice is
     * kept.
     */
    fun chooseAvatar(c: MemberIcon) {
        viewModelScope.launch {
            if (_chosenAvatar.value == null || _chosenAvatar.value?.url.isNullOrEmpty()) {
                val firstId = c.url

                // A non-blank url on the given icon wins over any fallback.
                if (firstId.isNotBlank()) {
                    setChosenAvatar(c)
                    return@launch
                }

                // Suspends until the filtered icons have a value; only a Populated state supplies
                // a fallback, and an empty list leaves the choice unset.
                val state = filteredMemberIcons.awaitValue()
                if (state is ViewState.Populated) {
                    // fall back to the first available avatar
                    val icon = state.data.firstOrNull() ?: return@launch
                    viewModelScope.launch {
                        _chosenAvatar.value = icon
                    }
                }
            }
        }
    }

    /**
     * Does nothing when either argument is null.
     */
    private fun updateFilteredIcons(
        avatars: Result<List<MemberIcon>>?,
        members: ViewState<List<Member>>?
    ) {
        if (avatars != null && members != null) {

            // Icons are removed by equality with member icons; with icons [A, B, C] and one member
            // using B, [A, C] is posted.
            if (avatars is SuccessResult && members is ViewState.Populated<List<Member>>) {
                val memberIconIds = members.data.map { it.icon }

                filteredMemberIcons.postValue(
                    ViewState.Populated(
                        (avatars as SuccessResult<List<MemberIcon>>).data.filter {
                            !memberIconIds.contains(it)
                        }
                    )
                )
            } else if (avatars is SuccessResult<List<MemberIcon>>) {
                filteredMemberIcons.postValue(ViewState.Populated(avatars.data))
            }

            // Error results are checked separately from the success branch above and posted as
            // their matching error states.
            if (avatars is ErrorResult<List<MemberIcon>>) {
                filteredMemberIcons.postValue(ViewState.ThrowableError(avatars.throwable))
            } else if (avatars is NorvatorErrorResult<List<MemberIcon>>) {
                filteredMemberIcons.postValue(ViewState.NorvatorError(avatars.error))
            }
        }
    }

    /**
     * Sets or clears only the first-time bit and keeps the other flags; mode 4 enabled gives 5.
     */
    fun setFirstTimeMode(enabled: Boolean) {
        val modeCurrent = mode.value
        val isFirstTime = modeCurrent and 1 == 1

        mode.postValue(
            if (enabled) {
                if (!isFirstTime) {
                    modeCurrent or 1
                } else modeCurrent
            } else {
                // Clearing uses xor only when the bit is set; mode 5 disabled gives 4.
                if (isFirstTime) {
                    modeCurrent xor 1
                } else modeCurrent
            }
        )
    }

    fun setMemberToEdit(member: Member?) {
        memberToEdit = member
    }

    /**
     * The edit action posts 1 or 4 = 5 (first-time plus edit) and the choose action posts 0 or 2 =
     * 2, replacing any earlier flags; other actions leave the mode unchanged.
     */
    fun setAction(action: String?) {
        when (action) {
            "ACTION_MANAGE_MEMBERS_EDIT_MODE_FORCED" ->
                mode.postValue(addEditFlag(1))
            "ACTION_CHOOSE_MEMBER_FORCED" ->
                mode.postValue(addChooseFlag(0))
        }
    }

    /**
     * Resets the choice so that the next chooseAvatar call can pick an icon again.
     */
    fun clearChosenAvatar() {
        viewModelScope.launch {
            _chosenAvatar.value = null
        }
    }
}
