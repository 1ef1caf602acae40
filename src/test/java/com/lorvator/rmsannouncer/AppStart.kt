package com.lorvator.rmsannouncer

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.DriveStandInServer

/**
 * The start command (README): MainActivity under Robolectric with the stand-ins running, drawn to
 * target/screenshots/app.png. Runs on demand only: mvn test -Dtest=AppStart
 * With -Drms.session=true a session is saved first, so the PNG shows Home.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    private val server = DriveStandInServer().apply { pointAppHere() }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        if (System.getProperty("rms.session") == "true") {
            AuthSessionManager(rule.activity).saveSession(GoogleTokenData("", "User", "user@mail.example", "uid"))
            rule.activityRule.scenario.recreate()
        }
        rule.waitForIdle()
        val decor = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/screenshots/app.png").absoluteFile.apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("App screen written to $file")
        server.close()
    }
}
