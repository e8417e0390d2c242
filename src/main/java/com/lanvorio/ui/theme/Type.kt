package com.lanvorio.ui.theme

import androidx.compose.material3.Typography

/**
 * Material 3's default type scale; TetrisTheme only swaps in the colours.
 */
val Typography = Typography()
