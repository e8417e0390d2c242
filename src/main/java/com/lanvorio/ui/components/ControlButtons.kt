/*
 * Builds on-screen touch controls from two column layouts that each forward their button presses
 * to caller-supplied callbacks. LeftControls stacks hard drop, soft drop and a left/right row, and
 * RightControls stacks the two rotation buttons. Both draw their buttons with the private
 * ControlButton, which calls its callback once when pressed. With repeatOnHold set, ControlButton
 * keeps calling it while the button stays held, driven by a shared pressed flag that the touch
 * handler sets and a coroutine effect reads.
 */
package com.lanvorio.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.lanvorio.ui.theme.AccentColor
import com.lanvorio.ui.theme.DarkSurface
import com.lanvorio.ui.theme.GridLine
import com.lanvorio.ui.theme.TextSecondary
import kotlinx.coroutines.delay

/**
 * Only the soft drop and the two horizontal moves repeat while held; hard drop fires once per
 * press and uses the accent colour.
 */
@Composable
fun LeftControls(
    onMoveLeft: () -> Unit,
    onMoveRight: () -> Unit,
    onSoftDrop: () -> Unit,
    onHardDrop: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxHeight()
            .padding(8.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Hard drop (top)
        ControlButton(
            text = "vv",
            onClick = onHardDrop,
            modifier = Modifier.size(56.dp),
            color = AccentColor
        )
        
        Spacer(modifier = Modifier.height(16.dp))
        
        // Soft drop
        ControlButton(
            text = "v",
            onClick = onSoftDrop,
            modifier = Modifier.size(56.dp),
            repeatOnHold = true
        )
        
        Spacer(modifier = Modifier.height(16.dp))
        
        // Left/Right row
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            ControlButton(
                text = "<",
                onClick = onMoveLeft,
                modifier = Modifier.size(56.dp),
                repeatOnHold = true
            )
            
            Spacer(modifier = Modifier.width(8.dp))
            
            ControlButton(
                text = ">",
                onClick = onMoveRight,
                modifier = Modifier.size(56.dp),
                repeatOnHold = true
            )
        }
    }
}

/**
 * Rotation buttons are larger circles and fire once per press, since neither sets repeatOnHold.
 */
@Composable
fun RightControls(
    onRotateClockwise: () -> Unit,
    onRotateCounterClockwise: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxHeight()
            .padding(8.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Clockwise rotation
        ControlButton(
            text = "CW",
            onClick = onRotateClockwise,
            modifier = Modifier.size(64.dp),
            shape = CircleShape
        )
        
        Spacer(modifier = Modifier.height(24.dp))
        
        // Counter-clockwise rotation
        ControlButton(
            text = "CCW",
            onClick = onRotateCounterClockwise,
            modifier = Modifier.size(64.dp),
            shape = CircleShape
        )
    }
}

/**
 * The colour tints the label always, and the border only while pressed; otherwise the border uses
 * GridLine.
 */
@Composable
private fun ControlButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = TextSecondary,
    shape: Shape = RoundedCornerShape(8.dp),
    repeatOnHold: Boolean = false
) {
    // This flag is the only link between the gesture handler below and the repeat effect, and it
    // also switches the background and border.
    var isPressed by remember { mutableStateOf(false) }
    
    // Handle repeat on hold
    if (repeatOnHold) {
        // Keying on isPressed restarts the effect on each change, so releasing cancels a pending
        // delay and pressing again waits the full 200 ms before repeating.
        LaunchedEffect(isPressed) {
            if (isPressed) {
                delay(200) // Initial delay before repeat
                // A hold of about 375 ms gives five calls: the one from the press itself, then
                // repeats at 200, 250, 300 and 350 ms.
                while (isPressed) {
                    onClick()
                    delay(50) // Repeat interval
                }
            }
        }
    }
    
    Box(
        modifier = modifier
            .clip(shape)
            .background(
                if (isPressed) DarkSurface.copy(alpha = 0.8f)
                else DarkSurface
            )
            .border(
                width = 2.dp,
                color = if (isPressed) color else GridLine,
                shape = shape
            )
            .pointerInput(Unit) {
                // onPress calls onClick at once and then suspends until the finger lifts or the
                // gesture is cancelled, and in both cases it clears the flag, which stops any
                // repeat loop.
                detectTapGestures(
                    onPress = {
                        isPressed = true
                        onClick()
                        tryAwaitRelease()
                        isPressed = false
                    }
                )
            },
        contentAlignment = Alignment.Center
    ) {
        // The label is drawn centred by the Box's contentAlignment and inherits the clipped shape.
        Text(
            text = text,
            color = color,
            style = MaterialTheme.typography.titleMedium
        )
    }
}
