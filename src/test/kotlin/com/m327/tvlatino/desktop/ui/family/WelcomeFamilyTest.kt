/*
 * Job 5: the welcome picker as MainAppEntry shows it adds, edits, deletes (after a confirmation)
 * and chooses family members, each stored with its own files.
 */
package com.m327.tvlatino.desktop.ui.family

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import com.m327.tvlatino.desktop.LocalPlaybackSession
import com.m327.tvlatino.desktop.MainAppEntry
import com.m327.tvlatino.desktop.ServiceFamilySession
import com.m327.tvlatino.desktop.data.FamilyStore
import com.m327.tvlatino.desktop.data.FavoriteKind
import com.m327.tvlatino.desktop.data.Favorites
import com.m327.tvlatino.desktop.data.ResumeStore
import com.m327.tvlatino.desktop.data.Storage
import com.m327.tvlatino.desktop.startFresh
import com.m327.tvlatino.desktop.verifiedLogin
import java.io.File
import java.nio.file.Files
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class WelcomeFamilyTest {
    /**
     * Temporary home used by startFresh and as the parent of the stores in the second test.
     */
    private val home = Files.createTempDirectory("start-family").toFile()

    @BeforeTest
    fun reset() = startFresh(home)

    @Test
    fun membersAreAddedEditedDeletedAndChosen() = runComposeUiTest {
        // The active store starts unset, so the later wait detects when the chosen member's home
        // has loaded.
        ResumeStore.setActive(null)
        // The roster is read for this service's credentials.
        val service = verifiedLogin("ana").credentials
        setContent { MainAppEntry() }
        // Adds a profile through the form: opens it, types the name, picks Avatar 3 and saves.
        fun add(name: String) {
            onNodeWithText("Add profile").performClick()
            onNode(hasSetTextAction()).performTextInput(name)
            onNodeWithContentDescription("Avatar 3").performClick()
            onNodeWithText("Save").performClick()
        }
        add("Ana")
        add("Leo")
        onNodeWithContentDescription("Edit Ana").performClick()
        onNode(hasSetTextAction()).performTextReplacement("Ana María")
        onNodeWithText("Save").performClick()
        onNodeWithText("Ana María").assertExists()
        // Delete asks for a confirmation first.
        onNodeWithContentDescription("Edit Leo").performClick()
        onNodeWithText("Delete").performClick()
        onNodeWithText("Delete Leo?").assertExists()
        // Two nodes then read Delete. The last one is the confirmation dialog's button.
        onAllNodesWithText("Delete").onLast().performClick()
        onNodeWithText("Leo").assertDoesNotExist()
        val store = FamilyStore(Storage.appDir)
        val roster = store.open(service)
        // On disk, Novera with avatar -1 comes first. The renamed member follows with avatar 2,
        // stored for the tile labelled Avatar 3, and Leo is gone.
        assertEquals(listOf("Novera" to -1, "Ana María" to 2), roster.members.map { it.name to it.avatar })
        onNodeWithText("Ana María").performClick()
        // Reading the store again shows the clicked member saved as active.
        val chosen = FamilyStore(Storage.appDir).open(service)
        assertEquals(roster.members[1].id, chosen.activeId)
        // The chosen member's favorites are bound to its own file once its home has loaded.
        waitUntil(timeoutMillis = 20_000) { ResumeStore.active != null }
        // A live favorite creates favorites.json in the chosen member's folder, and none in the
        // first member's.
        Favorites.toggle(FavoriteKind.LIVE, "7")
        assertTrue(store.file(chosen.active, "favorites.json").isFile)
        assertFalse(store.file(roster.members[0], "favorites.json").exists())
    }

    @Test
    fun anotherStoreShowsItsOwnMembers() = runComposeUiTest {
        val session = verifiedLogin("ana")
        val first = FamilyStore(File(home, "first")).apply { add(session.credentials, "Ana", 3) }
        val store = mutableStateOf(Result.success(first))
        // The family session is built from whatever store the state holds, so replacing the state
        // swaps the roster shown.
        setContent { CompositionLocalProvider(LocalPlaybackSession provides session) { ServiceFamilySession(session, store.value) } }
        onNodeWithText("Ana").assertExists()
        store.value = Result.success(FamilyStore(File(home, "second")))
        // The empty second store still lists Novera, and Ana from the first store disappears.
        onNodeWithText("Novera").assertExists()
        onNodeWithText("Ana").assertDoesNotExist()
    }
}
