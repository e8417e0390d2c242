/*
 * Builds a tap callback that zeroes both drag offsets, so the next drag counts toward the
 * threshold from zero.
 */
package com.lanvorio.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset

internal fun ResetDragOnTap(
    dragOffsetXDelegate: MutableFloatState,
    dragOffsetYDelegate: MutableFloatState,
): (Offset) -> Unit = {
    dragOffsetXDelegate.floatValue = 0f
    dragOffsetYDelegate.floatValue = 0f
}
