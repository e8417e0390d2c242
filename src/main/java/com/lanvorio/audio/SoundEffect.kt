/*
 * Game events, each mapped to one sound that AudioManager loads.
 */
package com.lanvorio.audio

enum class SoundEffect {
    MOVE,
    ROTATE,
    SOFT_DROP,
    HARD_DROP,
    LINE_CLEAR,
    TETRIS,
    LEVEL_UP,
    GAME_OVER
}
