/*
 * Builds a tap callback that resumes the game, ignoring tap position.
 */
package com.lanvorio.ui.screens

import androidx.compose.ui.geometry.Offset

import com.lanvorio.game.GameViewModel

internal fun ResumeTap(viewModel: GameViewModel): (Offset) -> Unit = {
    viewModel.resumeGame()
}
