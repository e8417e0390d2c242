/*
 * Runs one game session: a single MutableStateFlow holds the whole GameState, and each action
 * reads its value, tests the changed piece against the board and writes back a copy. startGame
 * resets the state and launches a coroutine loop that waits the drop interval and calls tick;
 * pauseGame cancels that loop and resumeGame relaunches it. A blocked downward move, or any hard
 * drop, ends in lockPieceAndSpawnNext, which locks the piece, clears lines and updates score and
 * level. It then spawns the preview piece or ends the game.
 */
package com.lanvorio.game

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanvorio.audio.AudioManager
import com.lanvorio.audio.SoundEffect
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Without an AudioManager the game runs silent.
 */
class GameViewModel(private val audioManager: AudioManager? = null) : ViewModel() {

    /**
     * The only writable state; every change in this class goes through update with a copied
     * GameState.
     */
    private val _gameState = MutableStateFlow(GameState.initial())
    val gameState: StateFlow<GameState> = _gameState.asStateFlow()

    /**
     * Holds the running drop loop; startGameLoop cancels any earlier job before storing a new one,
     * so at most one loop ticks at a time.
     */
    private var gameLoopJob: Job? = null

    fun startGame() {
        _gameState.update {
            val board = Board()
            // The first piece comes from the preview type already in the state, and a fresh random
            // type becomes the new preview.
            val firstPiece = Tetromino.spawn(it.nextPiece)
            
            it.copy(
                board = board,
                currentPiece = firstPiece,
                nextPiece = Tetromino.randomType(),
                score = 0,
                level = 1,
                linesCleared = 0,
                isPlaying = true,
                isPaused = false,
                isGameOver = false
            )
        }
        audioManager?.startMusic()
        startGameLoop()
    }

    fun pauseGame() {
        // Cancelling interrupts the pending delay, so no further tick runs while paused.
        gameLoopJob?.cancel()
        _gameState.update { it.copy(isPaused = true) }
        audioManager?.stopMusic()
    }

    fun resumeGame() {
        _gameState.update { it.copy(isPaused = false) }
        audioManager?.resumeMusic()
        // The relaunched loop starts a full interval wait, so pausing discards whatever part of
        // the previous wait had passed.
        startGameLoop()
    }

    fun togglePause() {
        if (_gameState.value.isPaused) {
            resumeGame()
        } else {
            pauseGame()
        }
    }

    private fun startGameLoop() {
        gameLoopJob?.cancel()
        gameLoopJob = viewModelScope.launch {
            // Checked again after each tick, so the loop ends by itself once a lock sets isPlaying
            // to false; the interval is read fresh on every pass.
            while (_gameState.value.isPlaying && !_gameState.value.isPaused) {
                val dropInterval = _gameState.value.dropInterval
                delay(dropInterval)
                tick()
            }
        }
    }

    fun tick() {
        // tick is public and checks these flags itself rather than calling canMove; game over is
        // still excluded because it also clears isPlaying and the current piece.
        if (!_gameState.value.isPlaying || _gameState.value.isPaused) return

        val currentState = _gameState.value
        val piece = currentState.currentPiece ?: return

        val movedPiece = piece.moveDown()
        
        // The timer locks a piece only when it can no longer move down.
        if (currentState.board.isValidPosition(movedPiece)) {
            _gameState.update { it.copy(currentPiece = movedPiece) }
        } else {
            lockPieceAndSpawnNext()
        }
    }

    fun moveLeft() {
        if (!canMove()) return
        val currentState = _gameState.value
        val piece = currentState.currentPiece ?: return
        
        val movedPiece = piece.moveLeft()
        if (currentState.board.isValidPosition(movedPiece)) {
            _gameState.update { it.copy(currentPiece = movedPiece) }
            audioManager?.playSound(SoundEffect.MOVE)
        }
    }

    fun moveRight() {
        if (!canMove()) return
        val currentState = _gameState.value
        val piece = currentState.currentPiece ?: return
        
        val movedPiece = piece.moveRight()
        if (currentState.board.isValidPosition(movedPiece)) {
            _gameState.update { it.copy(currentPiece = movedPiece) }
            audioManager?.playSound(SoundEffect.MOVE)
        }
    }

    fun rotateClockwise() {
        if (!canMove()) return
        val currentState = _gameState.value
        val piece = currentState.currentPiece ?: return
        
        val rotatedPiece = tryRotate(piece, true, currentState.board)
        if (rotatedPiece != null) {
            _gameState.update { it.copy(currentPiece = rotatedPiece) }
            audioManager?.playSound(SoundEffect.ROTATE)
        }
    }

    fun rotateCounterClockwise() {
        if (!canMove()) return
        val currentState = _gameState.value
        val piece = currentState.currentPiece ?: return
        
        val rotatedPiece = tryRotate(piece, false, currentState.board)
        if (rotatedPiece != null) {
            _gameState.update { it.copy(currentPiece = rotatedPiece) }
            audioManager?.playSound(SoundEffect.ROTATE)
        }
    }

    /**
     * Returns the plain rotation if it fits, otherwise the first kick offset that makes the
     * rotated piece fit, or null if none does.
     */
    private fun tryRotate(piece: Tetromino, clockwise: Boolean, board: Board): Tetromino? {
        val rotatedPiece = if (clockwise) piece.rotateClockwise() else piece.rotateCounterClockwise()
        
        if (board.isValidPosition(rotatedPiece)) {
            return rotatedPiece
        }

        val rotationState = piece.rotation
        val newRotationState = rotatedPiece.rotation

        // Blocked rotation: try the wall kick offsets for this rotation transition
        val kickTable = when (piece.type) {
            TetrominoType.I -> Tetromino.wallKicksI[Pair(rotationState, newRotationState)]
            // The O piece gets no kicks, so a blocked O rotation just fails; a rotation pair
            // missing from a table also gives null and no kicks.
            TetrominoType.O -> null
            else -> Tetromino.wallKicksJLSTZ[Pair(rotationState, newRotationState)]
        }

        // Offsets are added to the already rotated position and the first valid one wins, so entry
        // order in each table decides the kick used.
        kickTable?.forEach { kick ->
            val kickedPiece = rotatedPiece.copy(
                position = Position(
                    rotatedPiece.position.x + kick.x,
                    rotatedPiece.position.y + kick.y
                )
            )
            if (board.isValidPosition(kickedPiece)) {
                return kickedPiece
            }
        }

        return null
    }

    fun softDrop() {
        if (!canMove()) return
        val currentState = _gameState.value
        val piece = currentState.currentPiece ?: return
        // The sound plays before the check, so it also plays on the press that locks the piece.
        audioManager?.playSound(SoundEffect.SOFT_DROP)
        
        val movedPiece = piece.moveDown()
        // Only a real one-row move earns the soft-drop point; a blocked soft drop locks at once,
        // like a blocked tick.
        if (currentState.board.isValidPosition(movedPiece)) {
            _gameState.update {
                it.copy(
                    currentPiece = movedPiece,
                    score = it.score + ScoreManager.getSoftDropScore()
                )
            }
        } else {
            lockPieceAndSpawnNext()
        }
    }

    fun hardDrop() {
        if (!canMove()) return
        val currentState = _gameState.value
        val piece = currentState.currentPiece ?: return
        
        audioManager?.playSound(SoundEffect.HARD_DROP)
        var droppedPiece = piece
        var cellsDropped = 0
        
        // Steps one row at a time until the next step would be invalid; for example, 12 rows
        // dropped give 24 points.
        while (currentState.board.isValidPosition(droppedPiece.moveDown())) {
            droppedPiece = droppedPiece.moveDown()
            cellsDropped++
        }
        
        // The dropped piece must be stored first, because lockPieceAndSpawnNext takes the piece to
        // lock from the state, not from a parameter.
        _gameState.update {
            it.copy(
                currentPiece = droppedPiece,
                score = it.score + ScoreManager.getHardDropScore(cellsDropped)
            )
        }
        
        lockPieceAndSpawnNext()
    }

    private fun lockPieceAndSpawnNext() {
        val currentState = _gameState.value
        val piece = currentState.currentPiece ?: return
        
        // Locking and clearing act on the copy, which reaches the state only through the update
        // below.
        val newBoard = currentState.board.copy()
        newBoard.lockPiece(piece)
        
        val linesCleared = newBoard.clearLines()
        val newTotalLines = currentState.linesCleared + linesCleared
        // Level uses the new line total but the line score uses the old level: with 9 lines at
        // level 1, clearing 2 scores 300, then the total of 11 makes it level 2.
        val newLevel = ScoreManager.calculateLevel(newTotalLines)
        val scoreFromLines = ScoreManager.calculateScore(linesCleared, currentState.level)
        
        when (linesCleared) {
            0 -> Unit
            4 -> audioManager?.playSound(SoundEffect.TETRIS)
            else -> audioManager?.playSound(SoundEffect.LINE_CLEAR)
        }
        if (newLevel > currentState.level) audioManager?.playSound(SoundEffect.LEVEL_UP)

        val newPiece = Tetromino.spawn(currentState.nextPiece)
        
        // Game over is judged for the preview piece on the board after clearing, so clearing lines
        // can keep the game going.
        if (newBoard.isGameOver(newPiece)) {
            gameLoopJob?.cancel()
            audioManager?.stopMusic()
            audioManager?.playSound(SoundEffect.GAME_OVER)
            // The lines score and level are still recorded, and the piece becomes null so later
            // moves and ticks return early.
            _gameState.update {
                it.copy(
                    board = newBoard,
                    currentPiece = null,
                    score = it.score + scoreFromLines,
                    level = newLevel,
                    linesCleared = newTotalLines,
                    isPlaying = false,
                    isGameOver = true
                )
            }
        } else {
            _gameState.update {
                it.copy(
                    board = newBoard,
                    currentPiece = newPiece,
                    nextPiece = Tetromino.randomType(),
                    score = it.score + scoreFromLines,
                    level = newLevel,
                    linesCleared = newTotalLines
                )
            }
        }
    }

    private fun canMove(): Boolean {
        val state = _gameState.value
        return state.isPlaying && 
               !state.isPaused && 
               !state.isGameOver
    }

    override fun onCleared() {
        super.onCleared()
        gameLoopJob?.cancel()
        // Leaving the game ends it, so its music stops too.
        audioManager?.stopMusic()
    }
}
