/*
 * Plays short game sound effects through a SoundPool and looping background music through a
 * MediaPlayer, with separate sound and music switches exposed as StateFlows. initialize loads
 * every SoundEffect into the pool and records its id, and playSound looks that id up, so effects
 * play only between initialize and release. The music player is created on the first startMusic
 * call and kept until release, which also resets the initialized flag so initialize can run again.
 */
package com.lanvorio.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import com.lanvorio.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class AudioManager(private val context: Context) {

    private var mediaPlayer: MediaPlayer? = null
    private var soundPool: SoundPool? = null
    private val soundIds: MutableMap<SoundEffect, Int> = mutableMapOf()
    /**
     * Guards initialize against building a second pool and loading the sounds twice.
     */
    private var isInitialized = false

    private val _soundEnabled = MutableStateFlow(true)
    val soundEnabled: StateFlow<Boolean> = _soundEnabled

    private val _musicEnabled = MutableStateFlow(true)
    val musicEnabled: StateFlow<Boolean> = _musicEnabled

    fun initialize() {
        if (isInitialized) return

        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        soundPool = SoundPool.Builder()
            .setMaxStreams(6)
            .setAudioAttributes(audioAttributes)
            .build()
            .also { pool ->
                SoundEffect.entries.forEach { soundIds[it] = pool.load(context, soundResource(it), 1) }
            }

        isInitialized = true
    }

    fun playSound(effect: SoundEffect) {
        if (!_soundEnabled.value) return

        soundIds[effect]?.let { soundId ->
            soundPool?.play(soundId, 1f, 1f, 1, 0, 1f)
        }
    }

    fun startMusic() {
        // With music off, no player is created at all.
        if (!_musicEnabled.value) return
        // Created once and kept for stopMusic and resumeMusic; null where the platform can't play it.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(context, R.raw.music)?.apply { isLooping = true }
        }
        mediaPlayer?.start()
    }

    fun stopMusic() {
        mediaPlayer?.pause()
    }

    fun resumeMusic() {
        // This only restarts a player that already exists; if startMusic never created one,
        // turning music on plays nothing.
        if (_musicEnabled.value) {
            mediaPlayer?.start()
        }
    }

    fun setSoundEnabled(enabled: Boolean) {
        _soundEnabled.value = enabled
    }

    fun setMusicEnabled(enabled: Boolean) {
        _musicEnabled.value = enabled
        if (enabled) {
            resumeMusic()
        } else {
            stopMusic()
        }
    }

    fun toggleSound() {
        setSoundEnabled(!_soundEnabled.value)
    }

    fun toggleMusic() {
        setMusicEnabled(!_musicEnabled.value)
    }

    /**
     * The when is exhaustive, so adding a SoundEffect requires a matching raw resource case here.
     */
    private fun soundResource(effect: SoundEffect): Int = when (effect) {
        SoundEffect.MOVE -> R.raw.move
        SoundEffect.ROTATE -> R.raw.rotate
        SoundEffect.SOFT_DROP -> R.raw.soft_drop
        SoundEffect.HARD_DROP -> R.raw.hard_drop
        SoundEffect.LINE_CLEAR -> R.raw.line_clear
        SoundEffect.TETRIS -> R.raw.tetris
        SoundEffect.LEVEL_UP -> R.raw.level_up
        SoundEffect.GAME_OVER -> R.raw.game_over
    }

    fun release() {
        soundPool?.release()
        soundPool = null
        mediaPlayer?.release()
        mediaPlayer = null
        soundIds.clear()
        isInitialized = false
    }
}
