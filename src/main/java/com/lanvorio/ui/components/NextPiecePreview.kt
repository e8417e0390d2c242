/*
 * Draws the upcoming piece type in a framed 64 dp square under a NEXT label. It builds a
 * spawn-rotation Tetromino at the origin and paints each block with drawBlock, using a quarter of
 * the canvas width as the cell size.
 */
package com.lanvorio.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lanvorio.game.Tetromino
import com.lanvorio.game.TetrominoType
import com.lanvorio.ui.theme.DarkSurface
import com.lanvorio.ui.theme.GridLine
import com.lanvorio.ui.theme.TextSecondary

/**
 * The next piece in its spawn rotation on a 4x4 grid, the size of the largest box (I), so every
 * piece fits without scaling.
 */
@Composable
fun NextPiecePreview(
    type: TetrominoType,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "NEXT",
            color = TextSecondary,
            style = MaterialTheme.typography.labelMedium
        )
        Spacer(modifier = Modifier.height(4.dp))
        Canvas(
            modifier = Modifier
                .size(64.dp)
                .background(DarkSurface)
                .border(1.dp, GridLine)
        ) {
            // Canvas size is in pixels, so at density 2 the 64 dp square is 128 px and each cell
            // is 32 px.
            val cellSize = size.width / 4
            // A piece at position (0, 0) has its blocks in box coordinates.
            val piece = Tetromino(type)
            for (pos in piece.blocks) {
                drawBlock(pos.x, pos.y, cellSize, cellSize, piece.color)
            }
        }
    }
}
