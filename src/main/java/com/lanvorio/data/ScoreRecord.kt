/*
 * One saved game result; every field has a default, allowing no-argument construction.
 */
package com.lanvorio.data

data class ScoreRecord(
    val documentId: String = "",
    val oderId: String = "",
    val score: Int = 0,
    val level: Int = 0,
    val lines: Int = 0,
    val timestamp: Long = 0L,
    val date: String = ""
)
