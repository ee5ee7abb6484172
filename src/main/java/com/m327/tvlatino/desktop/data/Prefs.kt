/*
 * Keeps saved logins as a list of profiles with at most one active, and publishes the list, the
 * active credentials and a Session around them as StateFlows. At first use the profile book is
 * loaded once, then repaired or migrated from the single-login file, and it seeds all three flows.
 * Every change runs in a @Synchronized method that writes profiles.json, and credentials.json for
 * the active profile, before it updates the flows. Callers doing asynchronous work first capture
 * loginRevision() or the current Session and hand it back, so their change is dropped if the login
 * changed in between.
 */
package com.m327.tvlatino.desktop.data

import com.m327.tvlatino.desktop.Brand
import com.m327.tvlatino.desktop.api.XtreamClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable

object Prefs {
    private const val FILE = "credentials.json"
    /**
     * Profiles of these services get separateFamilyIdentity on first save, and at load when two of
     * them share a trimmed user name.
     */
    private val typedServices = setOf("m327", "m327_pro")
    private const val PROFILES_FILE = "profiles.json"

    @Serializable
    private data class ProfileBook(
        val activeId: String? = null,
        val profiles: List<Credentials> = emptyList(),
    )

    /**
     * Nullable, so writing null to credentials.json clears the stored login.
     */
    private val SER = Credentials.serializer().nullable
    private val BOOK_SER = ProfileBook.serializer()
    /**
     * Whatever this returns seeds every flow below, and it is written back only when it was
     * repaired or migrated.
     */
    private fun initialBook(): ProfileBook {
        val saved = Storage.read(PROFILES_FILE, BOOK_SER, ProfileBook())
        if (saved.profiles.isNotEmpty()) {
            // Profiles of a typed service sharing one user name get their own family identity.
            val ambiguous = saved.profiles
                .filter { it.serviceType in typedServices && !it.separateFamilyIdentity }
                .groupBy { it.serviceType to it.user.trim() }
                .filterValues { it.size > 1 }.values.flatten().map { it.id }.toSet()
            if (ambiguous.isEmpty()) return saved
            val repaired = saved.copy(profiles = saved.profiles.map {
                if (it.id in ambiguous) it.copy(separateFamilyIdentity = true) else it
            })
            Storage.write(PROFILES_FILE, BOOK_SER, repaired)
            return repaired
        }
        // Migrate a single stored login into the profile book.
        val legacy = Storage.read(FILE, SER, null) ?: return saved
        // The migrated login becomes the only profile and also the active one.
        return ProfileBook(legacy.id, listOf(legacy)).also { Storage.write(PROFILES_FILE, BOOK_SER, it) }
    }
    private val initial = initialBook()
    private val _profiles = MutableStateFlow(initial.profiles)
    val profiles: StateFlow<List<Credentials>> = _profiles.asStateFlow()
    /**
     * An activeId that matches no profile, or a null one, starts with nobody active.
     */
    private val _flow = MutableStateFlow(initial.profiles.firstOrNull { it.id == initial.activeId })
    val credentials: StateFlow<Credentials?> = _flow.asStateFlow()
    private val _session = MutableStateFlow(_flow.value?.let { Session(it) })
    internal val session: StateFlow<Session?> = _session.asStateFlow()
    /**
     * Any uses identity equality, so a token taken from loginRevision matches only until the next
     * setActive call replaces it.
     */
    private var revision = Any()

    /**
     * Session is not a data class, so comparisons against a held Session succeed only for that
     * exact instance, and every setActive call makes all held ones stale.
     */
    class Session internal constructor(
        val credentials: Credentials,
        val playback: XtreamClient.PlaybackRoute? = null,
    ) {
        internal var catalogRevision = 0L
    }

    /**
     * Order of steps: the revision and the Session are renewed before the credentials flow is
     * published.
     */
    private fun setActive(value: Credentials?, playback: XtreamClient.PlaybackRoute? = null) {
        revision = Any()
        _session.value = value?.let { Session(it, playback) }
        _flow.value = value
    }

    @Synchronized
    internal fun loginRevision(): Any = revision

    @Synchronized
    internal fun saveLogin(
        expected: Any,
        c: Credentials,
        playback: XtreamClient.PlaybackRoute? = null,
    ): Boolean {
        // Refuses when another login change happened after expected was captured, or when a
        // session is already live, so a late login result cannot replace one in use.
        if (revision != expected || _session.value != null) return false
        save(c, playback)
        return true
    }

    /**
     * A null result also comes back when action itself returns null, so callers cannot always tell
     * a stale session from an empty result.
     */
    @Synchronized
    internal fun <T> withSession(expected: Session, action: () -> T): T? =
        if (_session.value == expected) action() else null

    @Synchronized
    fun save(c: Credentials) = save(c, null)

    private fun save(c: Credentials, playback: XtreamClient.PlaybackRoute?) {
        // Accounts are matched on service type and trimmed user, so " bob" and "bob" are the same
        // account.
        val sameAccount = _profiles.value.filter {
            it.serviceType == c.serviceType && it.user.trim() == c.user.trim()
        }
        val endpoint = routeKey(c.server)
        // Reuse the profile already stored for this account and endpoint, if any.
        val existing = sameAccount.firstOrNull { routeKey(it.server) == endpoint }
            ?: sameAccount.singleOrNull { it.identityServer?.let(::routeKey) == endpoint }
        val stored = c.copy(
            id = existing?.id ?: c.id,
            identityServer = existing?.identityServer,
            separateFamilyIdentity = existing?.separateFamilyIdentity ?: (c.serviceType in typedServices),
        )
        // Newest first, one entry per id, at most 12: saving a new thirteenth account drops the
        // oldest profile.
        val next = (listOf(stored) + _profiles.value.filterNot { it.id == stored.id }).take(12)
        Storage.write(PROFILES_FILE, BOOK_SER, ProfileBook(stored.id, next))
        Storage.write(FILE, SER, stored)
        _profiles.value = next
        setActive(stored, playback)
    }

    @Synchronized
    internal fun updateVerifiedRoute(
        expected: Session,
        server: String,
        streamBase: String,
        approvedAliases: Collection<String>,
        playback: XtreamClient.PlaybackRoute? = null,
    ): Boolean {
        if (_session.value != expected) return false
        // setActive sets the Session and the credentials together, so a live session implies
        // non-null credentials here.
        val current = checkNotNull(_flow.value)
        val oldRoute = routeKey(current.server)
        val newRoute = routeKey(server)
        val approved = approvedAliases.mapTo(linkedSetOf(), ::routeKey)
        // Both the old and the new endpoint must be among the approved aliases after routeKey, and
        // all three URLs must pass Brand.permitsServiceUrl.
        if (oldRoute !in approved || newRoute !in approved ||
            !Brand.permitsServiceUrl(current.server) ||
            !Brand.permitsServiceUrl(server) ||
            !Brand.permitsServiceUrl(streamBase)
        ) return false
        // Refuse a move onto an endpoint another profile of the same user already owns.
        if (oldRoute != newRoute &&
            _profiles.value.any {
                it.id != current.id && it.user.trim() == current.user.trim() &&
                    (routeKey(it.server) == newRoute ||
                        it.identityServer?.let(::routeKey) == newRoute)
            }
        ) return false
        val updated = current.copy(
            server = server,
            streamBase = streamBase,
            identityServer = current.identityServer ?: current.server.takeIf { oldRoute != newRoute },
        )
        // No stored change: the session is renewed only when a new playback route is given.
        if (updated == current) {
            playback?.let { setActive(current, it) }
            return true
        }
        persistUpdate(updated, replaceSession = true, playback = playback)
        return true
    }

    @Synchronized
    fun activate(id: String): Boolean {
        val selected = _profiles.value.firstOrNull { it.id == id } ?: return false
        // Only the active id changes, and the list order is kept.
        Storage.write(PROFILES_FILE, BOOK_SER, ProfileBook(id, _profiles.value))
        Storage.write(FILE, SER, selected)
        setActive(selected)
        return true
    }

    @Synchronized
    fun update(profile: Credentials) {
        val existing = _profiles.value.firstOrNull { it.id == profile.id } ?: return
        // Only name and plan are taken from the argument, and every other field keeps its stored
        // value.
        persistUpdate(existing.copy(name = profile.name, plan = profile.plan), replaceSession = false)
    }

    private fun persistUpdate(profile: Credentials, replaceSession: Boolean, playback: XtreamClient.PlaybackRoute? = null) {
        val next = _profiles.value.map { if (it.id == profile.id) profile else it }
        val activeId = _flow.value?.id
        Storage.write(PROFILES_FILE, BOOK_SER, ProfileBook(activeId, next))
        if (activeId == profile.id) Storage.write(FILE, SER, profile)
        _profiles.value = next
        // With replaceSession a new Session and revision are made; without it only the credentials
        // flow changes, and the live Session keeps the previous Credentials.
        if (activeId == profile.id) if (replaceSession) setActive(profile, playback) else _flow.value = profile
    }

    @Synchronized
    fun remove(id: String) {
        val remaining = _profiles.value.filterNot { it.id == id }
        val wasActive = _flow.value?.id == id
        // Removing a profile that is not active leaves the active one in place.
        val nextActive = _flow.value.takeUnless {
            wasActive
        }
        if (wasActive) Storage.write(FILE, SER, null)
        Storage.write(PROFILES_FILE, BOOK_SER, ProfileBook(nextActive?.id, remaining))
        _profiles.value = remaining
        if (wasActive) setActive(null)
    }

    @Synchronized
    fun clear() {
        Storage.write(FILE, SER, null)
        // Clearing drops only the active choice and keeps every saved profile.
        Storage.write(PROFILES_FILE, BOOK_SER, ProfileBook(null, _profiles.value))
        setActive(null)
    }
}
