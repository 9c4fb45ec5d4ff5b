package com.velrito.bomtoon.tw

import android.app.Activity
import android.app.Application
import app.share.getVersionName
import tracking.ActivityTracker

class BomtoonTWApplication : Application() {
    /** The activity in front, kept by the activity tracker. */
    var currentActivity: Activity?
        get() = ActivityTracker.getInstance().lastActivity
        set(value) { ActivityTracker.getInstance().lastActivity = value }

    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        private lateinit var app: BomtoonTWApplication

        @JvmStatic
        fun getApp() = app

        @JvmStatic
        fun getVersionName() = getVersionName(app)
    }
}
