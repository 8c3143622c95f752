package com.example

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): MainActivity through the real Application under Robolectric,
 * the texts on screen printed and a screenshot written to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun start() {
        val app = AppDriver()
        app.waitUntil { app.texts().isNotEmpty() }
        println("== on screen ==")
        app.texts().forEach(::println)
        val shot = File("target/screenshots/start.png")
        app.screenshot(shot)
        println("== screenshot: ${shot.absolutePath}")
    }
}
