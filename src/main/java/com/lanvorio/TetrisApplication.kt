package com.lanvorio

import android.app.Application
import com.google.firebase.FirebaseApp
import com.lanvorio.audio.AudioManager

class TetrisApplication : Application() {
    /**
     * One for the whole app, so a game that outlives its activity keeps the same sound; MainActivity
     * initializes and releases it.
     */
    val audioManager by lazy { AudioManager(this) }

    /**
     * Runs before any activity starts, so Firebase is ready before screens use it.
     */
    override fun onCreate() {
        super.onCreate()
        // Initialize Firebase
        FirebaseApp.initializeApp(this)
    }
}
