/*
 * Sets up the activity: builds a score repository, initializes the audio manager, and hosts a
 * Compose navigation graph with menu, game, game-over and high-score routes. The menu and
 * high-score screens read the repository while composing, and the game route writes to it when a
 * game ends. On game over, navigation goes to the result screen and removes the game entry from
 * the back stack, so Back from the result does not return to a finished game. Audio is initialized
 * here and released in onDestroy.
 */
package com.lanvorio

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.lanvorio.data.ScoreRepository
import com.lanvorio.game.GameViewModel
import com.lanvorio.ui.navigation.Screen
import com.lanvorio.ui.screens.GameOverScreen
import com.lanvorio.ui.screens.GameScreen
import com.lanvorio.ui.screens.HighScoreEntry
import com.lanvorio.ui.screens.HighScoresScreen
import com.lanvorio.ui.screens.MenuScreen
import com.lanvorio.ui.theme.TetrisTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val scoreRepository = ScoreRepository(applicationContext)
        // The audio manager lives in the application, not the activity; initialize returns early
        // when already done, and release in onDestroy resets that, so a recreated activity loads
        // the sounds again.
        val audioManager = (application as TetrisApplication).audioManager
        audioManager.initialize()
        setContent {
            TetrisTheme {
                val navController = rememberNavController()
                // Menu is the start destination and the target of every back-to-menu pop below.
                NavHost(navController = navController, startDestination = Screen.Menu.route) {
                    composable(Screen.Menu.route) {
                        MenuScreen(
                            highScore = scoreRepository.getHighScore(),
                            onStartGame = { navController.navigate(Screen.Game.route) },
                            onShowHighScores = { navController.navigate(Screen.HighScores.route) }
                        )
                    }
                    composable(Screen.Game.route) {
                        // Each entry of the Game route has its own view model, so a new game
                        // starts each time the route is entered; the check keeps a running game
                        // when the activity is created again.
                        val viewModel: GameViewModel = viewModel { GameViewModel(audioManager) }
                        LaunchedEffect(viewModel) {
                            if (!viewModel.gameState.value.isPlaying) viewModel.startGame()
                        }
                        GameScreen(
                            onGameOver = { score ->
                                // GameScreen reports each game over once; the check drops a
                                // report that comes after the Game route was left.
                                if (navController.currentDestination?.route == Screen.Game.route) {
                                    // Level and lines are read from the view model's state when
                                    // the report arrives, while the score comes from the callback
                                    // argument.
                                    val state = viewModel.gameState.value
                                    scoreRepository.addScore(score, state.level, state.linesCleared)
                                    // Popping Game inclusively drops the finished game entry and
                                    // its view model, so Back from the result screen lands on the
                                    // menu.
                                    navController.navigate(Screen.GameOver.createRoute(score)) {
                                        popUpTo(Screen.Game.route) { inclusive = true }
                                    }
                                }
                            },
                            onBackToMenu = { navController.popBackStack(Screen.Menu.route, false) },
                            viewModel = viewModel
                        )
                    }
                    // The score argument is declared as an Int, and the screen falls back to 0
                    // when the arguments are missing.
                    composable(
                        Screen.GameOver.route,
                        arguments = listOf(navArgument("score") { type = NavType.IntType })
                    ) { entry ->
                        GameOverScreen(
                            score = entry.arguments?.getInt("score") ?: 0,
                            onPlayAgain = {
                                navController.navigate(Screen.Game.route) { popUpTo(Screen.Menu.route) }
                            },
                            onBackToMenu = { navController.popBackStack(Screen.Menu.route, false) }
                        )
                    }
                    composable(Screen.HighScores.route) {
                        // Ranks follow the repository's order starting at 1: the first record
                        // returned becomes rank 1, the second rank 2.
                        HighScoresScreen(
                            entries = scoreRepository.getTopScores().mapIndexed { index, record ->
                                HighScoreEntry(rank = index + 1, score = record.score, date = record.date)
                            },
                            onBack = { navController.popBackStack() }
                        )
                    }
                }
            }
        }
    }

    /**
     * Runs on every destruction, including recreation, so the shared player and pool are freed
     * each time and rebuilt by the next onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        (application as TetrisApplication).audioManager.release()
    }
}
