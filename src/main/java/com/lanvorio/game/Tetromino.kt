/*
 * A piece is a type, a rotation and a board offset. blocks derives its four board cells from the
 * spawn shape each time it is read, so moves and turns only change those three values. The
 * companion holds the spawn rule, the random draw and the SRS kick tables. Whether a copied piece
 * fits the board is left to the caller, which tries the unkicked turn before the kick offsets for
 * that pair of rotations.
 */
package com.lanvorio.game

import androidx.compose.ui.graphics.Color
import com.lanvorio.ui.theme.BluePiece
import com.lanvorio.ui.theme.CyanPiece
import com.lanvorio.ui.theme.GreenPiece
import com.lanvorio.ui.theme.OrangePiece
import com.lanvorio.ui.theme.PurplePiece
import com.lanvorio.ui.theme.RedPiece
import com.lanvorio.ui.theme.YellowPiece

/**
 * A board cell, or a wall kick offset. Rows grow downward, so y < 0 lies above the top row.
 */
data class Position(val x: Int, val y: Int)

/**
 * Immutable: each move or rotation returns a copy, so a rejected move leaves the piece as it was.
 * Rotation is 0 (spawn), 1 (right), 2 (upside down) or 3 (left), and position is the top-left
 * corner of the piece's bounding box on the board.
 */
data class Tetromino(
    val type: TetrominoType,
    val rotation: Int = 0,
    val position: Position = Position(0, 0)
) {
    /**
     * The four cells on the board, worked out on each read from the spawn shape turned clockwise
     * `rotation` times inside its box, the way SRS turns pieces about the box's centre.
     */
    val blocks: List<Position>
        get() {
            val size = boxSize(type)
            return SHAPES.getValue(type).map { (cellX, cellY) ->
                var x = cellX
                var y = cellY
                // Turns 0 to 3 times; two turns map (x, y) to (size - 1 - x, size - 1 - y).
                repeat(rotation) {
                    val oldX = x
                    x = size - 1 - y
                    // oldX is needed because x has already been overwritten when y takes the old
                    // value.
                    y = oldX
                }
                // Nothing here bounds the cell to the board; a result such as x = 10 past the
                // right wall is returned as is.
                Position(position.x + x, position.y + y)
            }
        }

    val color: Color
        get() = when (type) {
            TetrominoType.I -> CyanPiece
            TetrominoType.O -> YellowPiece
            TetrominoType.T -> PurplePiece
            TetrominoType.S -> GreenPiece
            TetrominoType.Z -> RedPiece
            TetrominoType.J -> BluePiece
            TetrominoType.L -> OrangePiece
        }

    /**
     * Returns a moved copy and leaves the receiver unchanged, so a caller can test the copy and
     * keep the old piece.
     */
    fun moveDown() = copy(position = Position(position.x, position.y + 1))

    fun moveLeft() = copy(position = Position(position.x - 1, position.y))

    fun moveRight() = copy(position = Position(position.x + 1, position.y))

    fun rotateClockwise() = copy(rotation = (rotation + 1) % 4)

    /**
     * Adding 3 instead of subtracting 1 keeps the result in 0..3: from 0 it gives 3, where (0 - 1)
     * % 4 would be -1.
     */
    fun rotateCounterClockwise() = copy(rotation = (rotation + 3) % 4)

    companion object {
        /** Board's default width; spawn centres each box on it. */
        private const val BOARD_WIDTH = 10

        /** Spawn shapes (rotation 0) inside their boxes; the O box is 2 wide, so it turns in place. */
        private val SHAPES: Map<TetrominoType, List<Position>> = mapOf(
            TetrominoType.I to cells(0, 1, 1, 1, 2, 1, 3, 1),
            TetrominoType.O to cells(0, 0, 1, 0, 0, 1, 1, 1),
            TetrominoType.T to cells(1, 0, 0, 1, 1, 1, 2, 1),
            TetrominoType.S to cells(1, 0, 2, 0, 0, 1, 1, 1),
            TetrominoType.Z to cells(0, 0, 1, 0, 1, 1, 2, 1),
            TetrominoType.J to cells(0, 0, 0, 1, 1, 1, 2, 1),
            TetrominoType.L to cells(2, 0, 0, 1, 1, 1, 2, 1)
        )

        /**
         * SRS kick tests 2 to 5 for J, L, S, T and Z, keyed by Pair(old rotation, new rotation).
         * Test 1, the unkicked turn, is the caller's first try.
         */
        val wallKicksJLSTZ: Map<Pair<Int, Int>, List<Position>> = mapOf(
            Pair(0, 1) to kicks(-1, 0, -1, 1, 0, -2, -1, -2),
            Pair(1, 0) to kicks(1, 0, 1, -1, 0, 2, 1, 2),
            Pair(1, 2) to kicks(1, 0, 1, -1, 0, 2, 1, 2),
            Pair(2, 1) to kicks(-1, 0, -1, 1, 0, -2, -1, -2),
            Pair(2, 3) to kicks(1, 0, 1, 1, 0, -2, 1, -2),
            Pair(3, 2) to kicks(-1, 0, -1, -1, 0, 2, -1, 2),
            Pair(3, 0) to kicks(-1, 0, -1, -1, 0, 2, -1, 2),
            Pair(0, 3) to kicks(1, 0, 1, 1, 0, -2, 1, -2)
        )

        /** SRS kick tests 2 to 5 for I, which has its own table. */
        val wallKicksI: Map<Pair<Int, Int>, List<Position>> = mapOf(
            Pair(0, 1) to kicks(-2, 0, 1, 0, -2, -1, 1, 2),
            Pair(1, 0) to kicks(2, 0, -1, 0, 2, 1, -1, -2),
            Pair(1, 2) to kicks(-1, 0, 2, 0, -1, 2, 2, -1),
            Pair(2, 1) to kicks(1, 0, -2, 0, 1, -2, -2, 1),
            Pair(2, 3) to kicks(2, 0, -1, 0, 2, 1, -1, -2),
            Pair(3, 2) to kicks(-2, 0, 1, 0, -2, -1, 1, 2),
            Pair(3, 0) to kicks(1, 0, -2, 0, 1, -2, -2, 1),
            Pair(0, 3) to kicks(-1, 0, 2, 0, -1, 2, 2, -1)
        )

        /** The piece in its spawn rotation, centred at the top of the board. */
        fun spawn(type: TetrominoType) =
            Tetromino(type, 0, Position((BOARD_WIDTH - boxSize(type)) / 2, 0))

        // Uniform over all seven types using Kotlin's default Random; each draw is independent of
        // the last.
        fun randomType(): TetrominoType = TetrominoType.entries.random()

        // Side of the square box each shape turns in. blocks and spawn both read it, so every
        // spawn cell must lie inside it.
        private fun boxSize(type: TetrominoType) = when (type) {
            TetrominoType.I -> 4
            TetrominoType.O -> 2
            else -> 3
        }

        // Reads the ints two at a time as x, y pairs.
        private fun cells(vararg xy: Int) = xy.toList().chunked(2) { (x, y) -> Position(x, y) }

        /** The tables are written as SRS gives them, y up; rows grow downward here, so y is negated. */
        private fun kicks(vararg xy: Int) = xy.toList().chunked(2) { (x, y) -> Position(x, -y) }
    }
}
