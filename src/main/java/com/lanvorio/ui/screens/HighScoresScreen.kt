/*
 * Renders a title, then either a "No scores yet" line or one row per entry, then a MENU button,
 * all inside MenuColumn. Each row splits rank, score and date into equal thirds. Nothing is
 * sorted, cut or numbered here: rank and date arrive ready in each HighScoreEntry.
 */
package com.lanvorio.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
 * Stateless list of the entries in the order given; the caller ranks them.
 */
@Composable
fun HighScoresScreen(
    entries: List<HighScoreEntry>,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    MenuColumn(modifier = modifier) {
        Text(
            text = "HIGH SCORES",
            style = MaterialTheme.typography.headlineLarge,
            color = AccentColor,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(32.dp))

        // With an empty list only the message shows, since the forEach below adds nothing. With
        // entries the message is absent, so the screen text runs straight from the title into the
        // rows.
        if (entries.isEmpty()) {
            Text(
                text = "No scores yet",
                style = MaterialTheme.typography.bodyLarge,
                color = TextSecondary
            )
        }
        // Rows follow list order. MainActivityTest expects exactly the title, rank, score, date
        // and MENU for one stored game, so adding texts here changes that list.
        entries.forEach { entry ->
            // Rank, score and date each take a third of the row, so the columns line up.
            Row(
                modifier = Modifier
                    .fillMaxWidth(0.8f)
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Rank is start-aligned, the score centred and the date end-aligned, each within
                // its own third of a row that is 80% of the width.
                Text(
                    text = entry.rank.toString(),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                    color = TextSecondary
                )
                Text(
                    text = entry.score.toString(),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                    color = TextPrimary,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = entry.date,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                    color = TextSecondary,
                    textAlign = TextAlign.End
                )
            }
        }

        Spacer(modifier = Modifier.height(32.dp))

        MenuButton(
            text = "MENU",
            onClick = onBack
        )
    }
}
