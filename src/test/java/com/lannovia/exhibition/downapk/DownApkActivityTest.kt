/*
 * Runs the update screen against the test server. A good link must save the APK into the app's
 * external downloads folder and hand it to the installer, and a bad link must show a failure
 * toast. The screen finishes either way.
 */
package com.lannovia.exhibition.downapk

import android.content.Intent
import android.os.Environment
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

class DownApkActivityTest : AppTest() {

    @Test
    fun updateIsDownloadedAndHandedToTheInstaller() {
        val activity = Robolectric.buildActivity(DownApkActivity::class.java,
            Intent().putExtra("url", server.apkUrl)).setup().get()
        waitFor { activity.isFinishing }
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer receives a content Uri from the app's FileProvider, not a file path.
        assertEquals("content://com.lannovia.exhibition.fileprovider/downloads/update.apk", install.data.toString())
        val apk = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk").readBytes()
        // The saved file is compared byte for byte with a fresh download of the same URL.
        assertTrue(apk.contentEquals(URL(server.apkUrl).readBytes()))
    }

    @Test
    fun failedDownloadIsReported() {
        val activity = Robolectric.buildActivity(DownApkActivity::class.java,
            Intent().putExtra("url", server.apkUrl.replace("download/", "missing/"))).setup().get()
        waitFor { activity.isFinishing }
        assertEquals(activity.getString(R.string.toast_download_fail), ShadowToast.getTextOfLatestToast())
    }
}
