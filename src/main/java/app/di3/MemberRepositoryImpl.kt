/*
 * Serves the member list from a cache guarded by a mutex and fetches from the web API only when
 * that cache gives nothing usable. Create, update and delete each call the API first, then take
 * the same mutex to patch the cached list in place instead of refetching it. Every API call runs
 * inside ApiCallWrapper.safeApiCall, which turns the block's value into a Result. Registering with
 * CacheRegistry lets outside code expire the member cache.
 */
package app.di3

import app.norvator.tv.norvator.model.cache.CacheType
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.mapper.MemberIconMapper
import app.norvator.tv.norvator.model.tvapi.mapper.MembersMapper
import cache.CacheRegistry
import com.google.gson.JsonObject
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import network.WebRequest
import app.di.module.AppPreferences
import app.ui.navbar.ApiCallWrapper

class MemberRepositoryImpl(
    val webRequest: WebRequest,
    val sharedPrefs: AppPreferences,
    cacheCleaner: CacheRegistry
) : MemberRepository {

    private val mutex = Mutex()
    private var membersCache = Expirable<List<Member>>()

    init {
        cacheCleaner.register(CacheType.Members) {
            clear()
        }
    }

    /**
     * This is the CacheRegistry callback for CacheType.Members, and it does not take the mutex.
     */
    fun clear() {
        membersCache.expireNow()
    }

    override suspend fun getMembers(): Result<List<Member>> {
        // The cache check and the fetch share one lock, so a concurrent caller waits and then
        // finds the list the first caller cached, without making its own request.
        return mutex.withLock {
            // Already full cache value
            membersCache.value?.takeIf { it.isNotEmpty() }?.let { result ->
                ApiCallWrapper.success(result)?.let { return@withLock it }
            }

            // Reached when the cached list is null or empty, or when success returns null.
            ApiCallWrapper.safeApiCall {
                val response = webRequest.api().getMembers()

                // Screen mode is updated only on a network fetch, not on a cache hit.
                sharedPrefs.setScreenMode(response.maxMembers)

                val result = MembersMapper.map(response.members)
                // The cache lifetime is read from preferences at each fetch.
                membersCache = result.expireIn(sharedPrefs.cacheTimeout())
                result
            }
        }
    }

    override suspend fun getMemberIcons(): Result<List<MemberIcon>> =
        ApiCallWrapper.safeApiCall {
            val response = webRequest.api().getMemberIcons()
            MemberIconMapper.map(response.icons)
        }

    override suspend fun createMember(member: Member): Result<Member> =
        ApiCallWrapper.safeApiCall {
            val req = JsonObject().apply {
                addProperty("name", member.name)
                addProperty("kids", member.kids)
                addProperty("icon", member.icon.url)
            }

            // The cache changes only after the API call returns and the mapping succeeds.
            val response = webRequest.api().createMember(req)
            MembersMapper.map(response).also { newMember ->
                mutex.withLock { membersCache = membersCache.mutate { it + newMember } }
            }
        }

    override suspend fun updateMember(member: Member): Result<Member> =
        ApiCallWrapper.safeApiCall {
            val req = JsonObject().apply {
                addProperty("name", member.name)
                addProperty("kids", member.kids)
                addProperty("icon", member.icon.url)
            }

            val response = webRequest.api().updateMember(member.id, req)
            MembersMapper.map(response).also { updatedMember ->
                mutex.withLock {
                    // Entries are matched by id, so a member missing from the cache is not added.
                    membersCache = membersCache.mutate { list ->
                        list.map {
                            if (it.id == updatedMember.id) updatedMember else it
                        }
                    }
                }
            }
        }

    override suspend fun deleteMember(memberId: String): Result<Boolean> =
        ApiCallWrapper.safeApiCall {
            webRequest.api().deleteMember(memberId)
            // The cached entry is dropped once the call returns, and the API's reply is ignored.
            mutex.withLock { membersCache = membersCache.mutate { list -> list.filterNot { it.id == memberId } } }
            true
        }
}
