/*
 * Stacks score, level and line count in a centred column, each as a StatItem, with a 12 dp gap
 * between the three pairs.
 */
package com.lanvorio.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lanvorio.ui.theme.TextPrimary
import com.lanvorio.ui.theme.TextSecondary

/**
 * Score, level and cleared lines, each a small label over its value.
 */
@Composable
fun ScoreDisplay(
    score: Int,
    level: Int,
    linesCleared: Int,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        StatItem(label = "SCORE", value = score)
        Spacer(modifier = Modifier.height(12.dp))
        StatItem(label = "LEVEL", value = level)
        Spacer(modifier = Modifier.height(12.dp))
        StatItem(label = "LINES", value = linesCleared)
    }
}

/**
 * Emits its two Texts straight into the caller's Column with no wrapper, so label and value sit
 * flush and only ScoreDisplay's Spacers separate the pairs.
 */
@Composable
private fun StatItem(label: String, value: Int) {
    Text(
        text = label,
        color = TextSecondary,
        style = MaterialTheme.typography.labelMedium
    )
    // Plain toString, so large values show without grouping, e.g. 12345.
    Text(
        text = value.toString(),
        color = TextPrimary,
        style = MaterialTheme.typography.titleLarge
    )
}
