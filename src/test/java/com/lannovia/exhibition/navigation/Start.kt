/*
 * Launches NavigationActivity visibly on a 360 by 640 dp xxhdpi screen with native graphics, waits
 * for the package list plus a further settle, then prints the server's base URL and every visible
 * text and draws the window into a PNG. The output path comes from the system property start.png
 * and falls back to target/start.png.
 */
package com.lannovia.exhibition.navigation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README, `mvn -B -Pstart test`): the server replacement and the launcher under
 * Robolectric; prints the texts that the first screen shows and saves a PNG of it.
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : AppTest() {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(NavigationActivity::class.java).setup().visible().get()
        val packages = activity.findViewById<RecyclerView>(R.id.packageRecycler)
        waitFor { packages.adapter!!.itemCount > 0 }
        // The extra second lets late work such as images finish before the screen is read and
        // drawn.
        settle(1000)
        val root = activity.window.decorView
        println("[start] server ${server.baseUrl}")
        texts(root).forEach { println("[start] $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("start.png", "target/start.png"))
        // PNG is lossless, so the quality value 100 does not change the output.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] screen saved to $png")
    }

    /**
     * Depth-first walk in child order: a hidden view and its subtree yield nothing, a group
     * concatenates its children's texts, and a TextView yields its text only when it is not blank.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
