/*
 * Navigation destinations, each holding its route string.
 */
package com.lanvorio.ui.navigation

sealed class Screen(val route: String) {
    data object Menu : Screen("menu")
    data object Game : Screen("game")
    data object GameOver : Screen("game_over/{score}") {
        /**
         * Score 1200 yields game_over/1200, filling the {score} slot.
         */
        fun createRoute(score: Int) = "game_over/$score"
    }
    data object HighScores : Screen("high_scores")
}
