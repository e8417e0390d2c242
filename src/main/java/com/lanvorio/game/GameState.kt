/*
 * Holds one game's board, falling piece, next piece type, score, level and flags; the drop
 * interval is derived from the level through ScoreManager.
 */
package com.lanvorio.game

data class GameState(
    val board: Board = Board(),
    val currentPiece: Tetromino? = null,
    val nextPiece: TetrominoType = Tetromino.randomType(),
    val score: Int = 0,
    val level: Int = 1,
    val linesCleared: Int = 0,
    val isPlaying: Boolean = false,
    val isPaused: Boolean = false,
    val isGameOver: Boolean = false
) {
    companion object {
        fun initial() = GameState()
    }

    val dropInterval: Long
        get() = ScoreManager.getDropInterval(level)
}
