/*
 * Wraps content in MaterialTheme using one fixed dark scheme built from the palette colors, plus
 * Typography.
 */
package com.lanvorio.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Each on- color is drawn over its partner, so accent-colored surfaces get dark-background text.
 */
private val DarkColorScheme = darkColorScheme(
    primary = AccentColor,
    onPrimary = DarkBackground,
    secondary = CyanPiece,
    onSecondary = DarkBackground,
    tertiary = PurplePiece,
    onTertiary = DarkBackground,
    background = DarkBackground,
    onBackground = TextPrimary,
    surface = DarkSurface,
    onSurface = TextPrimary
)

@Composable
fun TetrisTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = DarkColorScheme,
        typography = Typography,
        content = content
    )
}
