/*
 * Builds a tap callback that rotates the piece clockwise, ignoring tap position.
 */
package com.lanvorio.ui.screens

import androidx.compose.ui.geometry.Offset

import com.lanvorio.game.GameViewModel

internal fun RotateTap(viewModel: GameViewModel): (Offset) -> Unit = {
    viewModel.rotateClockwise()
}
