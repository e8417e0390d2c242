/*
 * Checks movement, kicks, scoring, levels, fall speed, pause and game over through GameViewModel's
 * public calls, reading results from its gameState flow. startWith swaps a chosen piece, board,
 * level and line count into the private flow right after startGame, so each test starts from a
 * known position. played inspects the sound pool and idle advances the Looper clock.
 */
package com.lanvorio.game

import android.media.SoundPool
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.lanvorio.R
import com.lanvorio.audio.AudioManager
import java.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The game's rules through GameViewModel; its loop runs on the main Looper, driven by idleFor.
 */
@RunWith(RobolectricTestRunner::class)
class GameViewModelTest {

    /**
     * The same AudioManager is handed to the view model and read by played, so sounds the game
     * plays show up in that pool.
     */
    private val audio = AudioManager(ApplicationProvider.getApplicationContext()).apply { initialize() }
    private val viewModel = GameViewModel(audio)
    private val state get() = viewModel.gameState.value
    /**
     * Re-read on every use; !! throws when no piece is in play, so the game-over test reads
     * currentPiece directly.
     */
    private val piece get() = state.currentPiece!!

    /** Starts a game, then puts the given piece (and board) in play, as a random draw could. */
    private fun startWith(type: TetrominoType, board: Board = Board(), level: Int = 1, lines: Int = 0) {
        viewModel.startGame()
        // Tied to GameViewModel's private field name; renaming _gameState breaks every test that
        // uses startWith.
        val field = GameViewModel::class.java.getDeclaredField("_gameState")
        field.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        val flow = field.get(viewModel) as MutableStateFlow<GameState>
        flow.value = flow.value.copy(
            board = board,
            currentPiece = Tetromino.spawn(type),
            level = level,
            linesCleared = lines
        )
    }

    private fun played(sound: Int): Boolean {
        val field = AudioManager::class.java.getDeclaredField("soundPool")
        field.isAccessible = true
        return shadowOf(field.get(audio) as SoundPool).wasResourcePlayed(sound)
    }

    /**
     * Advances the main Looper's clock by millis and runs every task that falls due, which is how
     * the game loop's drops happen here.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Rows 16-19 full but for column 9. */
    private fun boardWithWell(): Board = Board().apply {
        for (y in 16..19) {
            lockPiece(Tetromino(TetrominoType.I, 0, Position(0, y - 1)))
            lockPiece(Tetromino(TetrominoType.I, 0, Position(4, y - 1)))
        }
        lockPiece(Tetromino(TetrominoType.I, 1, Position(6, 16)))
    }

    @Test
    fun firstPieceIsThePreviewedOne() {
        val previewed = state.nextPiece
        viewModel.startGame()
        assertEquals(previewed, piece.type)
        assertEquals(Tetromino.spawn(previewed), piece)
    }

    @Test
    fun movesStopAtTheWallAndRotationsKick() {
        startWith(TetrominoType.I)
        viewModel.rotateClockwise()
        assertEquals((0..3).map { Position(5, it) }.toSet(), piece.blocks.toSet())
        repeat(5) { viewModel.moveRight() }
        assertEquals(List(4) { 9 }, piece.blocks.map { it.x })

        // Flat in rotation 2 it would stick out at x = 10; the I table's first kick moves it left.
        viewModel.rotateClockwise()
        assertEquals(2, piece.rotation)
        assertEquals((6..9).map { Position(it, 2) }.toSet(), piece.blocks.toSet())

        // T against the left wall: turning from R to 2 needs the J/L/S/T/Z kick one column right.
        startWith(TetrominoType.T)
        viewModel.rotateClockwise()
        repeat(5) { viewModel.moveLeft() }
        // An upright T uses box columns 1-2, so from position 3 four moves reach x 0 and the fifth
        // is refused.
        assertEquals(0, piece.blocks.minOf { it.x })
        viewModel.rotateClockwise()
        assertEquals(2, piece.rotation)
        // Flat at position -1 it would cover x -1..1; the (1, 2) kick (1, 0) shifts it to 0..2.
        assertEquals(0..2, piece.blocks.minOf { it.x }..piece.blocks.maxOf { it.x })

        // Counter-clockwise from 2 undoes it.
        viewModel.rotateCounterClockwise()
        assertEquals(1, piece.rotation)
    }

    @Test
    fun blockedORotationLeavesItInPlace() {
        startWith(TetrominoType.O)
        repeat(5) { viewModel.moveRight() }
        val before = piece.blocks
        viewModel.rotateClockwise()
        viewModel.rotateCounterClockwise()
        viewModel.rotateCounterClockwise()
        // O's cells are the same in every rotation, so any shift here could only come from a kick;
        // at the wall the set must stay exactly as before.
        assertEquals(before.toSet(), piece.blocks.toSet())
    }

    @Test
    fun dropsScoreByRows() {
        startWith(TetrominoType.O)
        viewModel.softDrop()
        viewModel.softDrop()
        assertEquals(2, state.score)
        assertEquals(2, piece.position.y)

        // O from row 2 lands on rows 18-19: 16 rows at 2 points, then locks and the next spawns.
        viewModel.hardDrop()
        // Two soft drops score 1 per row. From rows 2-3 the O falls 16 rows to rows 18-19, scoring
        // 16 x 2 = 32.
        assertEquals(2 + 32, state.score)
        assertEquals(0, piece.position.y)
        assertTrue(state.board.getCell(4, 19) != null)
    }

    @Test
    fun fourRowsClearAtOnceScoredAtTheLevelBeforeTheClear() {
        // 18 lines at level 2: four more make 22 and level 3, but score 800 x 2.
        startWith(TetrominoType.I, boardWithWell(), level = 2, lines = 18)
        viewModel.rotateClockwise()
        repeat(4) { viewModel.moveRight() }
        viewModel.hardDrop()

        assertEquals(16 * 2 + 1600, state.score)
        assertEquals(22, state.linesCleared)
        assertEquals(3, state.level)
        assertTrue(played(R.raw.tetris) && played(R.raw.level_up))
        assertFalse(played(R.raw.line_clear))
        for (y in 0 until 20) for (x in 0 until 10) assertNull(state.board.getCell(x, y))
    }

    @Test
    fun piecesFallFasterWithLevelDownToTheFloor() {
        startWith(TetrominoType.T)
        idle(999)
        assertEquals(0, piece.position.y)
        idle(1)
        assertEquals(1, piece.position.y)

        // The level is read for each drop after the first: level 13 falls every 100 ms, and
        // level 14, 25 ms by the formula, is held at the 50 ms floor.
        startWith(TetrominoType.T, level = 13)
        idle(1000 + 500)
        // One drop at 1000 ms, then 500 ms at 100 ms each gives five more, ending on row 6.
        assertEquals(6, piece.position.y)
        startWith(TetrominoType.T, level = 14)
        idle(1000 + 500)
        // The same first drop, then 500 / 50 = 10 more, ending on row 11.
        assertEquals(11, piece.position.y)
    }

    @Test
    fun nothingMovesWhilePaused() {
        startWith(TetrominoType.T)
        viewModel.togglePause()
        idle(5000)
        viewModel.moveLeft()
        viewModel.softDrop()
        viewModel.hardDrop()
        viewModel.rotateClockwise()
        assertEquals(Tetromino.spawn(TetrominoType.T), piece)
        assertEquals(0, state.score)

        viewModel.togglePause()
        idle(1000)
        // Only one row falls in the second after resuming, so the five paused seconds add no
        // drops.
        assertEquals(1, piece.position.y)
    }

    @Test
    fun gameEndsWhenTheNextPieceCannotSpawn() {
        // A column in the spawn area reaches row 0; the O at the left wall still fits.
        val board = Board().apply {
            lockPiece(Tetromino(TetrominoType.I, 1, Position(3, 0)))
            lockPiece(Tetromino(TetrominoType.I, 1, Position(3, 4)))
        }
        startWith(TetrominoType.O, board)
        // From spawn x 4 the O moves to x 0-1, clear of column 5.
        repeat(4) { viewModel.moveLeft() }
        viewModel.hardDrop()

        assertTrue(state.isGameOver)
        assertFalse(state.isPlaying)
        assertNull(state.currentPiece)
        assertTrue(played(R.raw.game_over))
        val score = state.score
        // After game over, input and five seconds of time must leave the score as it was.
        viewModel.moveLeft()
        viewModel.hardDrop()
        idle(5000)
        assertEquals(score, state.score)
    }
}
