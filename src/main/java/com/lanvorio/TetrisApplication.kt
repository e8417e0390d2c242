package com.lanvorio

import android.app.Application
import com.google.firebase.FirebaseApp

class TetrisApplication : Application() {
    /**
     * Runs before any activity starts, so Firebase is ready before screens use it.
     */
    override fun onCreate() {
        super.onCreate()
        // Initialize Firebase
        FirebaseApp.initializeApp(this)
    }
}
