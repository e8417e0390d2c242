/*
 * Builds a drag callback that accumulates finger movement and turns each threshold crossing into
 * one sideways move or one soft drop.
 */
package com.lanvorio.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

import com.lanvorio.game.GameViewModel

import kotlin.math.abs

internal fun DragHandler(
    dragThreshold: Float,
    viewModel: GameViewModel,
    dragOffsetXDelegate: MutableFloatState,
    dragOffsetYDelegate: MutableFloatState,
): (PointerInputChange, Offset) -> Unit = { _, dragAmount ->
    dragOffsetXDelegate.floatValue += dragAmount.x
    dragOffsetYDelegate.floatValue += dragAmount.y

    if (abs(dragOffsetXDelegate.floatValue) > dragThreshold) {
        // The sign picks the direction; with threshold 20, an accumulated +25 moves right once and
        // the reset discards the extra 5.
        if (dragOffsetXDelegate.floatValue > 0) viewModel.moveRight() else viewModel.moveLeft()
        dragOffsetXDelegate.floatValue = 0f
    }

    if (dragOffsetYDelegate.floatValue > dragThreshold) {
        viewModel.softDrop()
        dragOffsetYDelegate.floatValue = 0f
    }
}
