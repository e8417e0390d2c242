/*
 * Renders a grid board into a Compose Canvas sized to the board's width-to-height ratio, so cells
 * come out square. Each frame paints in layers: grid lines, then locked cells read from the board,
 * then the ghost position the board computes for the current piece, then the piece itself, so
 * later layers cover earlier ones. Every filled cell goes through drawBlock, which shades one
 * padded rectangle using the lighten and darken color helpers.
 */
package com.lanvorio.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import com.lanvorio.game.Board
import com.lanvorio.game.Tetromino
import com.lanvorio.ui.theme.DarkBackground
import com.lanvorio.ui.theme.GhostPiece
import com.lanvorio.ui.theme.GridLine

@Composable
fun GameBoard(
    board: Board,
    currentPiece: Tetromino?,
    showGhost: Boolean = true,
    modifier: Modifier = Modifier
) {
    // A 10 by 20 board gives 0.5, which makes size.width / 10 equal size.height / 20.
    val aspectRatio = board.width.toFloat() / board.height.toFloat()

    Canvas(
        modifier = modifier
            .aspectRatio(aspectRatio)
            .background(DarkBackground)
            .border(2.dp, GridLine)
    ) {
        val cellWidth = size.width / board.width
        val cellHeight = size.height / board.height

        // Draw grid lines
        drawGrid(board.width, board.height, cellWidth, cellHeight)

        // Draw locked blocks
        for (y in 0 until board.height) {
            for (x in 0 until board.width) {
                // A null cell is empty and draws nothing.
                board.getCell(x, y)?.let { color ->
                    drawBlock(x, y, cellWidth, cellHeight, color)
                }
            }
        }

        // Draw ghost piece
        if (showGhost && currentPiece != null) {
            // Drawn before the current piece, so where both overlap the real piece paints on top.
            val ghostPiece = board.getGhostPosition(currentPiece)
            for (pos in ghostPiece.blocks) {
                // Blocks with negative y sit above the top edge of the board and are skipped.
                if (pos.y >= 0) {
                    drawBlock(pos.x, pos.y, cellWidth, cellHeight, GhostPiece)
                }
            }
        }

        // Draw current piece
        currentPiece?.let { piece ->
            for (pos in piece.blocks) {
                if (pos.y >= 0) {
                    drawBlock(pos.x, pos.y, cellWidth, cellHeight, piece.color)
                }
            }
        }
    }
}

private fun DrawScope.drawGrid(width: Int, height: Int, cellWidth: Float, cellHeight: Float) {
    // The inclusive range draws width + 1 lines, so both outer edges get one; a 10-wide board gets
    // 11 vertical lines.
    for (x in 0..width) {
        drawLine(
            color = GridLine,
            start = Offset(x * cellWidth, 0f),
            end = Offset(x * cellWidth, size.height),
            strokeWidth = 1f
        )
    }
    for (y in 0..height) {
        drawLine(
            color = GridLine,
            start = Offset(0f, y * cellHeight),
            end = Offset(size.width, y * cellHeight),
            strokeWidth = 1f
        )
    }
}

internal fun DrawScope.drawBlock(
    x: Int,
    y: Int,
    cellWidth: Float,
    cellHeight: Float,
    color: Color
) {
    // A 2 px inset on every side leaves a gap between neighbours; with a 30 px cell the block
    // starts 2 px in and is 26 px wide.
    val padding = 2f
    val left = x * cellWidth + padding
    val top = y * cellHeight + padding
    val blockWidth = cellWidth - padding * 2
    val blockHeight = cellHeight - padding * 2

    // Main block
    drawRect(
        color = color,
        topLeft = Offset(left, top),
        size = Size(blockWidth, blockHeight)
    )

    // Highlight on top
    drawRect(
        color = color.copy(alpha = 0.8f).lighten(0.3f),
        topLeft = Offset(left, top),
        size = Size(blockWidth, blockHeight * 0.2f)
    )

    // Shadow on bottom
    drawRect(
        color = color.darken(0.3f),
        topLeft = Offset(left, top + blockHeight * 0.8f),
        size = Size(blockWidth, blockHeight * 0.2f)
    )

    // Border
    drawRect(
        color = color.darken(0.2f),
        topLeft = Offset(left, top),
        size = Size(blockWidth, blockHeight),
        style = Stroke(width = 1f)
    )
}

/**
 * Moves each channel toward 1 by factor of its remaining distance, keeping alpha; red 0.4 with
 * factor 0.3 becomes 0.4 + 0.6 * 0.3 = 0.58.
 */
private fun Color.lighten(
    factor: Float
): Color {
    return Color(
        red = (red + (1f - red) * factor).coerceIn(0f, 1f),
        green = (green + (1f - green) * factor).coerceIn(0f, 1f),
        blue = (blue + (1f - blue) * factor).coerceIn(0f, 1f),
        alpha = alpha
    )
}

/**
 * Scales each channel by 1 - factor, keeping alpha; red 0.5 with factor 0.3 becomes 0.35.
 */
private fun Color.darken(
    factor: Float
): Color {
    return Color(
        red = (red * (1f - factor)).coerceIn(0f, 1f),
        green = (green * (1f - factor)).coerceIn(0f, 1f),
        blue = (blue * (1f - factor)).coerceIn(0f, 1f),
        alpha = alpha
    )
}
