/*
 * Draws the play screen of a falling-block game from the GameViewModel's state and sends every
 * player input back to that view model. Gestures on the whole screen, the left and right control
 * components and the pause button each only call a view-model method. The updated state then
 * returns through collectAsState and recomposes the board, the preview and the score. A game-over
 * state replaces the whole screen with a single callback, and a paused state stacks a dimming
 * overlay on top that resumes the game when tapped.
 */
package com.lanvorio.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lanvorio.game.GameViewModel
import com.lanvorio.ui.components.GameBoard
import com.lanvorio.ui.components.LeftControls
import com.lanvorio.ui.components.NextPiecePreview
import com.lanvorio.ui.components.RightControls
import com.lanvorio.ui.components.ScoreDisplay
import com.lanvorio.ui.theme.DarkBackground
import com.lanvorio.ui.theme.TextPrimary
import com.lanvorio.ui.theme.TextSecondary
import kotlin.math.abs

/**
 * The default viewModel() is scoped to the nearest ViewModelStoreOwner, so the game state outlives
 * recomposition and configuration changes rather than restarting with the screen.
 */
@Composable
fun GameScreen(
    onGameOver: (Int) -> Unit,
    onBackToMenu: () -> Unit,
    viewModel: GameViewModel = viewModel()
) {
    // Each new value from the state flow recomposes this function, so every read of gameState
    // below always reflects the latest snapshot.
    val gameState by viewModel.gameState.collectAsState()
    
    // Reaching game over hands the final score to the caller and composes nothing else. The call
    // runs in an effect, so it happens once each time isGameOver becomes true, not on every
    // recomposition.
    if (gameState.isGameOver) {
        // The score passed is the one held when the effect starts, which is the final score of the
        // state that ended the game.
        LaunchedEffect(Unit) { onGameOver(gameState.score) }
        return
    }

    // 手势检测状态
    var dragOffsetX by remember { mutableFloatStateOf(0f) }
    // Both offsets are remembered, so their accumulated distance survives the recompositions that
    // each move triggers. They only return to zero on drag start or after a move fires.
    var dragOffsetY by remember { mutableFloatStateOf(0f) }
    // Pointer deltas are in pixels, so the same 50 px threshold is a shorter physical swipe on
    // denser screens.
    val dragThreshold = 50f

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(DarkBackground)
            // 手势检测 - 拖拽
            .pointerInput(Unit) {
                detectDragGestures(
                    onDragStart = {
                        dragOffsetX = 0f
                        dragOffsetY = 0f
                    },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        dragOffsetX += dragAmount.x
                        dragOffsetY += dragAmount.y
                        // 累计拖动超过阈值后触发一次移动
                        if (abs(dragOffsetX) > dragThreshold) {
                            // The offset is zeroed rather than reduced, so any overshoot is
                            // dropped. For example, a 160 px right swipe arriving in 20 px steps
                            // fires at 60 and at 120, and the last 40 px is lost, giving two
                            // moves.
                            if (dragOffsetX > 0) viewModel.moveRight() else viewModel.moveLeft()
                            dragOffsetX = 0f
                        }
                        if (dragOffsetY > dragThreshold) {
                            // Only downward movement triggers a soft drop. An upward drag makes
                            // dragOffsetY negative, so a later downward motion in the same gesture
                            // must first cancel that distance before it passes the threshold.
                            viewModel.softDrop()
                            dragOffsetY = 0f
                        }
                    }
                )
            }
            // 手势检测 - 双击快速下落
            .pointerInput(Unit) {
                // Because onDoubleTap is set, detectTapGestures waits out the double-tap timeout
                // before calling onTap. A single tap therefore rotates with a short delay, and a
                // double tap hard-drops without rotating first.
                detectTapGestures(
                    onDoubleTap = { viewModel.hardDrop() },
                    onTap = { viewModel.rotateClockwise() }
                )
            },
        contentAlignment = Alignment.TopStart
    ) {
        // 游戏主区域
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 左侧控制区
            LeftControls(
                onMoveLeft = { viewModel.moveLeft() },
                onMoveRight = { viewModel.moveRight() },
                onSoftDrop = { viewModel.softDrop() },
                onHardDrop = { viewModel.hardDrop() },
                modifier = Modifier.width(130.dp)
            )

            // 中央游戏面板 - 填充可用空间
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(horizontal = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 顶部标题和暂停按钮
                Row(
                    modifier = Modifier.padding(bottom = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "TETRIS",
                        color = TextPrimary,
                        style = MaterialTheme.typography.titleLarge
                    )
                    Spacer(modifier = Modifier.width(16.dp))
                    // The label shows ">" while the game is paused, marking the button as resume,
                    // and "||" while the game is running.
                    IconButton(onClick = { viewModel.togglePause() }) {
                        Text(
                            text = if (gameState.isPaused) ">" else "||",
                            color = TextSecondary,
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                }

                // 游戏区域容器
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 游戏画布 - 高度适配屏幕
                    GameBoard(
                        board = gameState.board,
                        currentPiece = gameState.currentPiece,
                        showGhost = false,
                        modifier = Modifier
                            .weight(1f, fill = false)
                            .padding(vertical = 4.dp)
                    )

                    // 右侧信息区
                    Spacer(modifier = Modifier.width(12.dp))
                    // The preview and the score sit beside the board inside the board's weighted
                    // row, so they shrink the width left for the board.
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        NextPiecePreview(gameState.nextPiece)
                        Spacer(modifier = Modifier.height(16.dp))
                        ScoreDisplay(
                            score = gameState.score,
                            level = gameState.level,
                            linesCleared = gameState.linesCleared
                        )
                    }
                }
            }

            // 右侧控制区
            RightControls(
                onRotateClockwise = { viewModel.rotateClockwise() },
                onRotateCounterClockwise = { viewModel.rotateCounterClockwise() },
                modifier = Modifier.width(90.dp)
            )
        }

        // 暂停覆盖层
        if (gameState.isPaused) {
            // Being the last child of the outer Box, the overlay is drawn on top of the whole game
            // layout at 80% opacity.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(DarkBackground.copy(alpha = 0.8f))
                    .pointerInput(Unit) {
                        // A tap anywhere on the overlay calls the same togglePause as the header
                        // button, which clears isPaused and removes the overlay.
                        detectTapGestures(onTap = { viewModel.togglePause() })
                    },
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "PAUSED",
                        color = TextPrimary,
                        style = MaterialTheme.typography.displayMedium
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = "Tap to resume",
                        color = TextSecondary,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            }
        }
    }
}
