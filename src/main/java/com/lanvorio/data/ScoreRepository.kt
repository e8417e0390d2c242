/*
 * Keeps the ten best finished games as one JSON array string in SharedPreferences. addScore reads
 * the current list through getTopScores, appends the new game, sorts and trims the list, then
 * writes the whole array back. getHighScore reads the head of that same list, and every call
 * parses the stored string again.
 */
package com.lanvorio.data

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Finished games kept on the device in SharedPreferences, one JSON array of the best ten, so they
 * outlive the activity. Stored best first; an equal score keeps the earlier game ahead.
 */
class ScoreRepository(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun addScore(score: Int, level: Int, lines: Int) {
        val timestamp = System.currentTimeMillis()
        // Locale.US keeps the digits ASCII whatever the device language; the day comes from the
        // default time zone.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(timestamp))
        val record = ScoreRecord(score = score, level = level, lines = lines, timestamp = timestamp, date = date)
        // sortedByDescending is stable and the new record comes last, so it goes after any equal
        // score. With ten stored, a new score equal to or below the tenth ends up eleventh and is
        // dropped.
        val kept = (getTopScores() + record).sortedByDescending { it.score }.take(MAX_SCORES)
        val array = JSONArray()
        kept.forEach {
            array.put(
                JSONObject()
                    .put("score", it.score)
                    .put("level", it.level)
                    .put("lines", it.lines)
                    .put("timestamp", it.timestamp)
                    .put("date", it.date)
            )
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next getTopScores already sees the new list.
        prefs.edit().putString(KEY_SCORES, array.toString()).apply()
    }

    fun getTopScores(): List<ScoreRecord> {
        // An absent key reads as an empty array, so nothing stored gives an empty list.
        val array = JSONArray(prefs.getString(KEY_SCORES, "[]"))
        return (0 until array.length()).map { i ->
            val json = array.getJSONObject(i)
            ScoreRecord(
                score = json.getInt("score"),
                level = json.getInt("level"),
                lines = json.getInt("lines"),
                timestamp = json.getLong("timestamp"),
                date = json.getString("date")
            )
        }
    }

    /** 0 when no game is stored, which MenuScreen takes as no high score. */
    fun getHighScore(): Int = getTopScores().firstOrNull()?.score ?: 0

    private companion object {
        const val PREFS_NAME = "scores"
        const val KEY_SCORES = "scores"
        const val MAX_SCORES = 10
    }
}
