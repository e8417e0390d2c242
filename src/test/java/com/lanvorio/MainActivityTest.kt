package com.lanvorio

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app as Android starts it: TetrisApplication and MainActivity from the manifest.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** Every text on the screen, in layout order. */
    private fun screenText(): List<String> {
        val texts = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.children.forEach { walk(it) }
        }
        walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        return texts
    }

    /** The README's start command runs this: it prints what the first screen holds. */
    @Test
    fun opensOnTheMenu() {
        assertTrue(rule.activity.application is TetrisApplication)
        val text = screenText()
        println("First screen: " + text.joinToString(" | "))
        assertEquals(listOf("TETRIS", "CLASSIC", "START GAME", "HIGH SCORES", "CONTROLS"), text.take(5))
        assertFalse("HIGH SCORE" in text)
    }

    @Test
    fun startGameShowsTheGameAndThePieceFalls() {
        rule.onNodeWithText("START GAME").performClick()
        rule.onNodeWithText("NEXT").assertIsDisplayed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Every spawned piece rests 18 rows above the floor; after three drops by time a hard drop
        // scores the 15 rows left.
        rule.onNodeWithText("vv").performClick()
        rule.onNodeWithText("30").assertIsDisplayed()
    }

    @Test
    fun finishedGameIsStoredOnceAndListed() {
        rule.onNodeWithText("START GAME").performClick()
        var presses = 0
        while (rule.onAllNodesWithText("GAME OVER").fetchSemanticsNodes().isEmpty()) {
            rule.onNodeWithText("vv").performClick()
            assertTrue(++presses < 40)
        }
        val gameOver = screenText()
        val score = gameOver[gameOver.indexOf("FINAL SCORE") + 1]
        assertTrue(score.toInt() >= 36)

        rule.onNodeWithText("MENU").performClick()
        rule.activityRule.scenario.recreate()
        val menu = screenText()
        assertEquals(score, menu[menu.indexOf("HIGH SCORE") + 1])

        rule.onNodeWithText("HIGH SCORES").performClick()
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        assertEquals(listOf("HIGH SCORES", "1", score, today, "MENU"), screenText())
    }

    @Test
    fun highScoresWithoutGamesSayNone() {
        rule.onNodeWithText("HIGH SCORES").performClick()
        assertEquals(listOf("HIGH SCORES", "No scores yet", "MENU"), screenText())
        rule.onNodeWithText("MENU").performClick()
        rule.onNodeWithText("START GAME").assertIsDisplayed()
    }
}
