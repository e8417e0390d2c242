/*
 * Turns lines cleared, level and drop distance into points, levels and fall intervals, each
 * computed only from its arguments.
 */
package com.lanvorio.game

object ScoreManager {
    
    private const val LINES_PER_LEVEL = 10
    private const val BASE_DROP_INTERVAL = 1000L
    private const val MIN_DROP_INTERVAL = 50L

    fun calculateScore(linesCleared: Int, level: Int): Int {
        return when (linesCleared) {
            1 -> 100 * level
            2 -> 300 * level
            3 -> 500 * level
            4 -> 800 * level
            else -> 0
        }
    }

    fun calculateLevel(totalLinesCleared: Int): Int {
        return (totalLinesCleared / LINES_PER_LEVEL) + 1
    }

    fun getDropInterval(level: Int): Long {
        // Each level takes 75 off 1000: level 5 gives 700, and at level 14 (1000 - 975 = 25) the
        // floor of 50 applies.
        val interval = BASE_DROP_INTERVAL - (level - 1) * 75
        return interval.coerceAtLeast(MIN_DROP_INTERVAL)
    }

    fun getSoftDropScore(): Int = 1

    fun getHardDropScore(cellsDropped: Int): Int = cellsDropped * 2
}
