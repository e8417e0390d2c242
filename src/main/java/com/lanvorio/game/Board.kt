/*
 * Holds the playfield as rows of nullable colors, where null means an empty cell, and answers
 * placement questions for pieces. A piece's blocks may sit above the top at a negative y and still
 * count as valid. lockPiece writes the piece's color into the cells inside the grid, and
 * clearLines then removes full rows. getGhostPosition moves a piece down until the next step would
 * be invalid.
 */
package com.lanvorio.game

import androidx.compose.ui.graphics.Color

class Board(
    val width: Int = 10,
    val height: Int = 20
) {
    /**
     * Indexed grid[y][x], with row 0 at the top.
     */
    private val grid: Array<Array<Color?>> = Array(height) { arrayOfNulls(width) }

    fun getCell(x: Int, y: Int): Color? {
        return if (x in 0 until width && y in 0 until height) {
            grid[y][x]
        } else {
            null
        }
    }

    fun isValidPosition(tetromino: Tetromino): Boolean {
        // The x range is checked first so the grid lookup stays in bounds, and a negative y skips
        // the lookup entirely.
        return tetromino.blocks.all { block ->
            block.x in 0 until width &&
                    block.y < height &&
                    (block.y < 0 || grid[block.y][block.x] == null)
        }
    }

    fun lockPiece(tetromino: Tetromino) {
        tetromino.blocks.forEach { block ->
            if (block.y in 0 until height && block.x in 0 until width) {
                grid[block.y][block.x] = tetromino.color
            }
        }
    }

    fun clearLines(): Int {
        var linesCleared = 0
        var y = height - 1

        // y is not decremented after a removal, because the row above has moved into y and must be
        // checked too; with rows 19 and 18 full, row 19 is removed, old 18 drops to 19, is removed
        // too, and 2 is returned.
        while (y >= 0) {
            if (isLineFull(y)) {
                removeLine(y)
                linesCleared++
            } else {
                y--
            }
        }

        return linesCleared
    }

    private fun isLineFull(y: Int): Boolean {
        return grid[y].all { it != null }
    }

    private fun removeLine(lineY: Int) {
        // Move all lines above down
        for (y in lineY downTo 1) {
            // Each row is copied, so no two indices end up sharing one array.
            grid[y] = grid[y - 1].copyOf()
        }
        // Clear top line
        grid[0] = arrayOfNulls(width)
    }

    fun isGameOver(tetromino: Tetromino): Boolean {
        return !isValidPosition(tetromino)
    }

    /**
     * Returns the piece unchanged if it cannot move down at all.
     */
    fun getGhostPosition(tetromino: Tetromino): Tetromino {
        var ghost = tetromino
        while (isValidPosition(ghost.moveDown())) {
            ghost = ghost.moveDown()
        }
        return ghost
    }

    fun copy(): Board {
        val newBoard = Board(width, height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                newBoard.grid[y][x] = grid[y][x]
            }
        }
        return newBoard
    }

    fun clear() {
        for (y in 0 until height) {
            for (x in 0 until width) {
                grid[y][x] = null
            }
        }
    }
}
