/*
 * Shared set-up of the start tests: a fresh app directory with no saved login, English text, and a
 * ServiceSessions whose probe answers as an Xtream server's authenticate call does for a few
 * accounts ("ana" allows two connections, "viejo" is expired, "mudo" never answers).
 */
package com.m327.tvlatino.desktop

import com.m327.tvlatino.desktop.api.AuthResponse
import com.m327.tvlatino.desktop.api.ServerConfig
import com.m327.tvlatino.desktop.api.ServerGroups
import com.m327.tvlatino.desktop.api.XtreamClient
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.LanguagePrefs
import com.m327.tvlatino.desktop.data.Prefs
import java.io.File
import java.net.SocketTimeoutException
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.serialization.json.Json

internal const val TEST_SERVER = "https://tv.brand.example"

internal fun startFresh(home: File) {
    System.setProperty("user.home", home.path)
    LanguagePrefs.set(AppLanguage.EN)
    Prefs.clear()
    Prefs.profiles.value.forEach { Prefs.remove(it.id) }
}

private fun xtreamAnswer(user: String, pass: String): AuthResponse {
    if (user == "mudo") throw SocketTimeoutException("no answer")
    val info = when {
        pass != "pw" -> """{"auth":0}"""
        user == "viejo" -> """{"auth":1,"status":"Expired","max_connections":"2"}"""
        user == "ana" -> """{"auth":1,"status":"Active","max_connections":"2"}"""
        else -> """{"auth":1,"status":"Active","max_connections":"1"}"""
    }
    return Json.decodeFromString(AuthResponse.serializer(), """{"user_info":$info}""")
}

internal fun xtreamSessions() = ServiceSessions { user, pass, type, saved ->
    ServerConfig.authenticateService(
        user, pass, type, saved,
        loadGroups = { ServerGroups(servers = listOf(TEST_SERVER)) },
        probe = { _, u, p -> xtreamAnswer(u, p) },
    )
}

internal fun verifiedLogin(user: String, name: String = "Casa"): Prefs.Session {
    val route = XtreamClient.PlaybackRoute.fromAccountServer(TEST_SERVER)
    assertTrue(Prefs.saveLogin(Prefs.loginRevision(), Credentials(TEST_SERVER, user, "pw", name = name), route))
    return assertNotNull(Prefs.session.value)
}
