/*
 * Draws the game's main menu in Compose: a title, an optional high-score readout, two menu buttons
 * and a fixed list of control hints, all stacked in a centred column. MenuScreen holds no state of
 * its own. The caller supplies the score and both click callbacks, and MenuScreen hands them
 * unchanged to MenuButton. MenuColumn supplies the dark full-screen background and the centred
 * padding that MenuScreen's content sits inside.
 */
package com.lanvorio.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lanvorio.ui.theme.AccentColor
import com.lanvorio.ui.theme.DarkBackground
import com.lanvorio.ui.theme.DarkSurface
import com.lanvorio.ui.theme.GridLine
import com.lanvorio.ui.theme.TextPrimary
import com.lanvorio.ui.theme.TextSecondary

/**
 * The caller's modifier is passed to MenuColumn, where it lands on the outer full-screen box
 * rather than on any single item.
 */
@Composable
fun MenuScreen(
    highScore: Int,
    onStartGame: () -> Unit,
    onShowHighScores: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The trailing lambda runs as the column's ColumnScope content, so every child below stacks
    // vertically and is centred horizontally.
    MenuColumn(modifier = modifier) {
        // Title
        Text(
            text = "TETRIS",
            style = MaterialTheme.typography.displayLarge,
            color = AccentColor,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(8.dp))

        Text(
            text = "CLASSIC",
            style = MaterialTheme.typography.headlineMedium,
            color = TextSecondary,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(64.dp))

        // High Score
        if (highScore > 0) {
            Text(
                text = "HIGH SCORE",
                style = MaterialTheme.typography.labelLarge,
                color = TextSecondary
            )
            Text(
                text = highScore.toString(),
                style = MaterialTheme.typography.headlineLarge,
                color = TextPrimary
            )
            Spacer(modifier = Modifier.height(48.dp))
        }

        // Menu Buttons
        MenuButton(
            text = "START GAME",
            onClick = onStartGame,
            highlighted = true
        )

        Spacer(modifier = Modifier.height(16.dp))

        MenuButton(
            text = "HIGH SCORES",
            onClick = onShowHighScores
        )

        Spacer(modifier = Modifier.height(64.dp))

        // Controls hint
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "CONTROLS",
                style = MaterialTheme.typography.labelMedium,
                color = TextSecondary
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "Swipe: Move & Drop",
                style = MaterialTheme.typography.bodyMedium,
                color = TextSecondary
            )
            Text(
                text = "Tap: Rotate",
                style = MaterialTheme.typography.bodyMedium,
                color = TextSecondary
            )
            Text(
                text = "Double Tap: Hard Drop",
                style = MaterialTheme.typography.bodyMedium,
                color = TextSecondary
            )
        }
    }
}

/**
 * The highlighted flag switches three colours together: a translucent accent fill, an accent
 * border and accent text, versus a surface fill, a grid-line border and primary text.
 */
@Composable
internal fun MenuButton(
    text: String,
    onClick: () -> Unit,
    highlighted: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Modifiers apply outside-in. Clipping before the background keeps the fill inside the rounded
    // corners, and it also bounds the click ripple. Padding comes after clickable, so the 16dp
    // vertical padding counts as part of the tap target.
    Box(
        modifier = modifier
            .fillMaxWidth(0.7f)
            .clip(RoundedCornerShape(8.dp))
            .background(
                if (highlighted) AccentColor.copy(alpha = 0.2f) else DarkSurface
            )
            .border(
                width = 2.dp,
                color = if (highlighted) AccentColor else GridLine,
                shape = RoundedCornerShape(8.dp)
            )
            .clickable(onClick = onClick)
            .padding(vertical = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.titleMedium,
            color = if (highlighted) AccentColor else TextPrimary
        )
    }
}

/**
 * The menu's layout, shared by the screens reached from it: a dark full-screen box with its
 * content centred in a padded column.
 */
@Composable
internal fun MenuColumn(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // The background is set on the outer box, not on the padded column, so the 32dp margin is
    // painted dark as well.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(DarkBackground)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            content = content
        )
    }
}
