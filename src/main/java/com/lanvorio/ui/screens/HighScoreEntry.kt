/*
 * Holds one high-score row: its rank, score and date text.
 */
package com.lanvorio.ui.screens

data class HighScoreEntry(val rank: Int, val score: Int, val date: String)
