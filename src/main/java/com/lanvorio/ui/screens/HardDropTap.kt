/*
 * Builds a tap callback that hard-drops, ignoring where the tap landed.
 */
package com.lanvorio.ui.screens

import androidx.compose.ui.geometry.Offset

import com.lanvorio.game.GameViewModel

internal fun HardDropTap(viewModel: GameViewModel): (Offset) -> Unit = {
    viewModel.hardDrop()
}
