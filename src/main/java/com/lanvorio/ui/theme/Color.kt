/*
 * Fixed ARGB colors for the dark theme, the seven piece colors, the grid and the text.
 */
package com.lanvorio.ui.theme

import androidx.compose.ui.graphics.Color

val DarkBackground = Color(0xFF0A0A0A)
val DarkSurface = Color(0xFF1A1A1A)

val CyanPiece = Color(0xFF00F0F0)
val YellowPiece = Color(0xFFF0F000)
val PurplePiece = Color(0xFFA000F0)
val GreenPiece = Color(0xFF00F000)
val RedPiece = Color(0xFFF00000)
val BluePiece = Color(0xFF0000F0)
val OrangePiece = Color(0xFFF0A000)

val GridLine = Color(0xFF2A2A2A)
val TextPrimary = Color(0xFFFFFFFF)
val TextSecondary = Color(0xFFAAAAAA)
val AccentColor = Color(0xFF00FF88)
/**
 * Alpha 0x40 makes this white about one quarter opaque.
 */
val GhostPiece = Color(0x40FFFFFF)
