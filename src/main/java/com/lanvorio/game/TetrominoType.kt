package com.lanvorio.game

enum class TetrominoType {
    I, O, T, S, Z, J, L
}
