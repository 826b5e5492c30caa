package com.lannovia.exhibition.share

import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Test helpers of the publishing, sharing and chat jobs (17 to 23). */
object PublishingSession {

    /** A small PNG on disk, as the picker hands it to updateImage. */
    fun image(name: String): String {
        val img = BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)
        img.setRGB(3, 3, 0xFF0000)
        val file = File.createTempFile("pick-$name", ".png")
        ImageIO.write(img, "png", file)
        return file.path
    }
}
