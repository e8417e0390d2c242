/*
 * Shows the final score under a GAME OVER title, laid out by MenuColumn, with two buttons below.
 * All behaviour comes from the two callbacks.
 */
package com.lanvorio.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lanvorio.ui.theme.AccentColor
import com.lanvorio.ui.theme.TextPrimary
import com.lanvorio.ui.theme.TextSecondary

/**
 * Stateless, like MenuScreen: the caller passes the final score and decides where each button
 * leads.
 */
@Composable
fun GameOverScreen(
    score: Int,
    onPlayAgain: () -> Unit,
    onBackToMenu: () -> Unit,
    modifier: Modifier = Modifier
) {
    MenuColumn(modifier = modifier) {
        Text(
            text = "GAME OVER",
            style = MaterialTheme.typography.displayMedium,
            color = AccentColor,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(48.dp))

        // MainActivityTest reads the text right after FINAL SCORE as the score, so the label and
        // value must stay adjacent with no text between them.
        Text(
            text = "FINAL SCORE",
            style = MaterialTheme.typography.labelLarge,
            color = TextSecondary
        )
        // Plain toString with no grouping, so the test can parse it back with toInt.
        Text(
            text = score.toString(),
            style = MaterialTheme.typography.headlineLarge,
            color = TextPrimary
        )

        Spacer(modifier = Modifier.height(48.dp))

        // Only this button passes highlighted = true; MENU takes MenuButton's default.
        MenuButton(
            text = "PLAY AGAIN",
            onClick = onPlayAgain,
            highlighted = true
        )

        Spacer(modifier = Modifier.height(16.dp))

        MenuButton(
            text = "MENU",
            onClick = onBackToMenu
        )
    }
}
