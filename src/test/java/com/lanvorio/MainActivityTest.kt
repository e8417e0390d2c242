/*
 * Runs the whole app under Robolectric through a compose rule on MainActivity and checks it by the
 * texts on screen. The tests cover the menu, a game driven by on-screen buttons and the main
 * Looper's clock, saving and listing a finished game, the game-over callback and sound. screenText
 * lets tests compare whole screens in order, and audioField reaches AudioManager's private players
 * by reflection.
 */
package com.lanvorio

import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import com.lanvorio.audio.AudioManager
import com.lanvorio.game.GameViewModel
import com.lanvorio.ui.screens.GameScreen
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The app as Android starts it: TetrisApplication and MainActivity from the manifest.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** Every text on the screen, in layout order. */
    private fun screenText(): List<String> {
        // Walks the unmerged tree depth first, each node before its children, so a button's label
        // stays its own entry instead of merging into its parent. A node may hold several texts,
        // and all of them are added.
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
        // Only the first five texts are compared, so anything after CONTROLS doesn't matter. With
        // nothing stored, getHighScore gives 0 and the menu shows no HIGH SCORE label.
        assertEquals(listOf("TETRIS", "CLASSIC", "START GAME", "HIGH SCORES", "CONTROLS"), text.take(5))
        assertFalse("HIGH SCORE" in text)
    }

    @Test
    fun startGameShowsTheGameAndThePieceFalls() {
        rule.onNodeWithText("START GAME").performClick()
        rule.onNodeWithText("NEXT").assertIsDisplayed()
        // At level 1 a piece falls one row per second, so three seconds give three drops by time,
        // and those drops score nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Every spawned piece rests 18 rows above the floor; after three drops by time a hard drop
        // scores the 15 rows left.
        rule.onNodeWithText("vv").performClick()
        // 15 rows at 2 points each is 30.
        rule.onNodeWithText("30").assertIsDisplayed()
    }

    @Test
    fun finishedGameIsStoredOnceAndListed() {
        rule.onNodeWithText("START GAME").performClick()
        var presses = 0
        // The bound of 40 presses makes the test fail instead of looping forever if the game never
        // ends.
        while (rule.onAllNodesWithText("GAME OVER").fetchSemanticsNodes().isEmpty()) {
            rule.onNodeWithText("vv").performClick()
            assertTrue(++presses < 40)
        }
        val gameOver = screenText()
        val score = gameOver[gameOver.indexOf("FINAL SCORE") + 1]
        // The first hard drop alone falls 18 rows on the empty board, 18 x 2 = 36, so any finished
        // game scores at least that.
        assertTrue(score.toInt() >= 36)

        rule.onNodeWithText("MENU").performClick()
        // The menu is rebuilt by a recreated activity and must still show the stored score as the
        // text after HIGH SCORE.
        rule.activityRule.scenario.recreate()
        val menu = screenText()
        assertEquals(score, menu[menu.indexOf("HIGH SCORE") + 1])

        rule.onNodeWithText("HIGH SCORES").performClick()
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        // Exactly one row, ranked 1 and dated today in addScore's yyyy-MM-dd form, shows the game
        // was stored once.
        assertEquals(listOf("HIGH SCORES", "1", score, today, "MENU"), screenText())
    }

    @Test
    fun gameScreenReportsTheGameOverOnce() {
        val viewModel = GameViewModel()
        val reported = mutableListOf<Int>()
        rule.runOnUiThread {
            rule.activity.setContent {
                GameScreen(onGameOver = { reported += it }, onBackToMenu = {}, viewModel = viewModel)
            }
        }
        viewModel.startGame()
        while (!viewModel.gameState.value.isGameOver) viewModel.hardDrop()
        rule.waitForIdle()
        // A later change of state composes the screen again.
        viewModel.pauseGame()
        rule.waitForIdle()
        assertEquals(listOf(viewModel.gameState.value.score), reported)
    }

    @Test
    fun highScoresWithoutGamesSayNone() {
        // No game is played in this test, so the list is empty and only the message sits between
        // the title and the button.
        rule.onNodeWithText("HIGH SCORES").performClick()
        assertEquals(listOf("HIGH SCORES", "No scores yet", "MENU"), screenText())
        rule.onNodeWithText("MENU").performClick()
        rule.onNodeWithText("START GAME").assertIsDisplayed()
    }

    /** AudioManager's own pool and player, as the app made them. */
    private fun <T> audioField(name: String): T? {
        val audio = (rule.activity.application as TetrisApplication).audioManager
        // getDeclaredField throws NoSuchFieldException if AudioManager's field is renamed, so
        // these names are tied to its private fields.
        val field = AudioManager::class.java.getDeclaredField(name)
        field.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        return field.get(audio) as T?
    }

    @Test
    fun actionsPlayTheirSoundsAndMusicFollowsTheGame() {
        // Robolectric's MediaPlayer plays only data sources it has been told about.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource("android.resource://com.lanvorio/${R.raw.music}"),
            ShadowMediaPlayer.MediaInfo(1000, 0)
        )
        rule.onNodeWithText("START GAME").performClick()
        rule.onNodeWithText("NEXT").assertIsDisplayed()
        val pool = shadowOf(audioField<SoundPool>("soundPool"))
        val music = audioField<MediaPlayer>("mediaPlayer")!!
        assertTrue(music.isPlaying)

        rule.onNodeWithText("vv").performClick()
        assertTrue(pool.wasResourcePlayed(R.raw.hard_drop))
        // A hard drop plays only its own sound, not the move sound.
        assertFalse(pool.wasResourcePlayed(R.raw.move))
        rule.onNodeWithText("<").performClick()
        assertTrue(pool.wasResourcePlayed(R.raw.move))

        // clearPlayed forgets earlier plays, so the next checks see only sounds played after sound
        // is turned off.
        pool.clearPlayed()
        (rule.activity.application as TetrisApplication).audioManager.setSoundEnabled(false)
        rule.onNodeWithText(">").performClick()
        rule.onNodeWithText("CW").performClick()
        assertFalse(pool.wasResourcePlayed(R.raw.move))
        assertFalse(pool.wasResourcePlayed(R.raw.rotate))

        rule.onNodeWithText("||").performClick()
        // Pause stops the music and tapping the PAUSED text resumes it, even with sound effects
        // turned off.
        assertFalse(music.isPlaying)
        rule.onNodeWithText("PAUSED").performClick()
        assertTrue(music.isPlaying)
    }
}
