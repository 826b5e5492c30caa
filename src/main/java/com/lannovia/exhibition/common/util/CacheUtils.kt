/*
 * Clears and measures the app's cache directories and Glide's image caches, with every path taken
 * from ExhibitionApp.appContext. The clear functions choose a thread by comparing loopers: Glide's
 * disk clear is moved off the main thread, and its memory clear runs only on the main thread.
 * Deletion and sizing both walk directory trees recursively, through deleteFolderFile and
 * getFolderSize. The size readers pass the byte total to getFormatSize to get a string with a
 * unit.
 */
package com.lannovia.exhibition.common.util

import android.os.Looper
import com.bumptech.glide.Glide
import com.lannovia.exhibition.app.ExhibitionApp
import java.io.File
import java.math.BigDecimal

object CacheUtils {

    /**
     * 清除本地缓存
     */
    fun clearImageDiskCache() {
        // Glide does not allow clearDiskCache on the main thread. There it runs on a new thread
        // and this method returns before the clear ends; on any other thread it blocks the caller.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val thread = Thread {
                Glide.get(ExhibitionApp.appContext).clearDiskCache()
            }
            thread.start()
        } else {
            Glide.get(ExhibitionApp.appContext).clearDiskCache()
        }
    }

    /**
     * 清除内存缓存
     */
    fun clearImageMemoryCache() {
        // Glide's clearMemory must run on the main thread, so a call from any other thread does
        // nothing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(ExhibitionApp.appContext).clearMemory()
        }
    }

    /**
     * 清除图片所有缓存
     */
    fun clearImageAllCache() {
        // When called from the main thread, the disk clear is still running on its own thread
        // while the steps below run.
        clearImageDiskCache()
        clearImageMemoryCache()
        // externalCacheDir is null when external storage is unavailable; there is then no
        // external image cache to delete.
        val externalCacheDir = ExhibitionApp.appContext.externalCacheDir
        if (externalCacheDir != null) {
            val imageExternalCacheDir = externalCacheDir.toString() + File.separator + "image_manager_disk_cache"
            deleteFolderFile(imageExternalCacheDir)
        }
    }

    /**
     * 清除其他缓存
     */
    fun clearAllCache() {
        // Deletes everything under cacheDir, including Glide's image_manager_disk_cache folder,
        // and then tries to delete cacheDir itself.
        val filePath = ExhibitionApp.appContext.cacheDir.toString()
        deleteFolderFile(filePath)
    }

    fun getGlideCacheSize(): String {
        val filePath =
            ExhibitionApp.appContext.cacheDir.toString() + File.separator + "image_manager_disk_cache"
        return getFormatSize(getFolderSize(File(filePath)).toDouble())
    }

    fun getCacheSize(): String {
        val filePath = ExhibitionApp.appContext.cacheDir
        return getFormatSize(getFolderSize(File(filePath.toString())).toDouble())
    }

    /**
     * Sums file lengths recursively. listFiles returns null for a plain file or an unreadable
     * directory, so such a path adds 0.
     */
    private fun getFolderSize(file: File): Long {
        var size: Long = 0
        file.listFiles()
            ?.forEach {
                size = if (it.isDirectory)
                    size + getFolderSize(it)
                else
                    size + it.length()
            }
        return size
    }

    /**
     * Deletes depth-first, because File.delete fails on a directory that still has children. A
     * plain file skips the children and is deleted directly. A child that cannot be deleted stays,
     * and so does its directory; a directory that cannot be listed is only tried itself.
     */
    private fun deleteFolderFile(filePath: String) {
        val file = File(filePath)
        // 目录时先删除其子项，各删一次
        if (file.isDirectory) {
            file.listFiles()?.forEach {
                deleteFolderFile(it.absolutePath)
            }
        }
        file.delete()
    }

    /**
     * 格式化单位
     */
    private fun getFormatSize(size: Double): String {
        // Divides by 1024 until the value drops below one unit. For example, 1536 bytes gives 1.5
        // KB, printed with two half-up decimals as "1.50KB", while 500 bytes stays a Double
        // string, "500.0B".
        val kiloByte = size / 1024
        if (kiloByte < 1) {
            return size.toString() + "B"
        }

        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            val result = BigDecimal(kiloByte.toString())
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB"
        }

        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            val result = BigDecimal(megaByte.toString())
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB"
        }

        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            val result = BigDecimal(gigaByte.toString())
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB"
        }

        val result = BigDecimal(teraBytes)
        return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"
    }
}
