/*
 * Writes a Bitmap or an already-compressed byte stream to an image file and returns the file's
 * path, or null when the write fails. The bitmap methods first check quality. If no path is given,
 * they build one from SystemStateUtils.getExternalImagePath with a current-time name whose
 * extension follows the compress format. The album variant also registers the written file with
 * MediaStore, sends a media-scan broadcast and shows a toast. Every method opens one
 * FileOutputStream and flushes and closes it in finally, and caught file errors are logged and
 * become a null result.
 */
package com.lannovia.exhibition.common.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * describe 输出文件到 SD 卡
 */
object OutputToSDCard {

    private var TAG = OutputToSDCard::class.java.simpleName

    /**
     * 保存图片到 sd 卡
     *
     * @param picturePath 路径名，为空时按当前时间生成
     * @param bitmap      图片
     * @param format      压缩格式
     * @param quality     质量，**0-100**
     * @return path
     */
    @JvmStatic
    fun saveBitmapToSDCard(picturePath: String?, bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int): String? {
        var picturePath = picturePath
        // Quality is checked before any path work, so a value such as 101 or -1 throws
        // IllegalArgumentException even if no file could have been written.
        if (quality < 0 || quality > 100) {
            throw IllegalArgumentException("quality 需要在0-100之间")
        }

        if (TextUtils.isEmpty(picturePath)) {
            // Any format other than JPEG, PNG and WEBP keeps the ".jpg" default; for example a
            // null path with PNG yields the current time plus ".png".
            var extension = ".jpg"
            if (format == Bitmap.CompressFormat.JPEG) {
                extension = ".jpg"
            } else if (format == Bitmap.CompressFormat.PNG) {
                extension = ".png"
            } else if (format == Bitmap.CompressFormat.WEBP) {
                extension = ".webp"
            }
            picturePath = SystemStateUtils.getExternalImagePath(DateUtils.getCurrentTime() + extension)
        }

        // Generation can still yield null or an empty path; TextUtils.isEmpty covers both, so once
        // past this check the !! below cannot throw.
        if (TextUtils.isEmpty(picturePath)) {
            LogUtils.e(TAG, "saveBitmapToSDCard: get path error, path is empty")
            return null
        }
        val file = File(picturePath!!)


        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            bitmap.compress(format, quality, fos)
            // The return runs the finally block first, so the stream is flushed and closed before
            // the caller sees the path; a close failure is only logged and the path is still
            // returned.
            return picturePath
        } catch (e: FileNotFoundException) {
            LogUtils.e(TAG, "saveBitmapToSDCard: FileNotFoundException")
        } finally {
            if (fos != null) {
                try {
                    fos.flush()
                    fos.close()
                } catch (e: IOException) {
                    LogUtils.e(TAG, "saveBitmapToSDCard: IO Exception")
                }

            }
        }
        // Reached only after a FileNotFoundException, since success returns inside try.
        LogUtils.e(TAG, "saveBitmapToSDCard: save file failed")
        return null
    }

    /**
     * 保存已经压缩好的图片
     *
     * @param byteArrayOutputStream 图片字节流
     * @return path
     */
    fun saveCompressedBitmapToSDCard(byteArrayOutputStream: ByteArrayOutputStream): String? {
        // The name always ends in ".jpg" whatever encoding the buffered bytes hold.
        val picturePath = SystemStateUtils.getExternalImagePath(DateUtils.getCurrentTime() + ".jpg")
        val file = File(picturePath)

        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            // writeTo copies the whole buffered content to the file in one call; unlike the bitmap
            // methods, an IOException from writing is caught here and becomes null.
            byteArrayOutputStream.writeTo(fos)
            return picturePath
        } catch (e: FileNotFoundException) {
            LogUtils.e(TAG, "saveCompressedBitmapToSDCard: FileNotFoundException")
        } catch (e: IOException) {
            LogUtils.e(TAG, "saveCompressedBitmapToSDCard: IOException")
        } finally {
            if (fos != null) {
                try {
                    fos.flush()
                    fos.close()
                } catch (e: IOException) {
                    LogUtils.e(TAG, "saveCompressedBitmapToSDCard: IOException")
                }

            }
        }
        return null
    }

    /**
     * 保存图片到 sd 卡，并通知系统相册
     *
     * @param picturePath 路径名，为空时按当前时间生成
     * @param bitmap      图片
     * @param format      压缩格式
     * @param quality     质量，**0-100**
     * @return path
     */
    @JvmStatic
    fun saveBitmapToAlbum(picturePath: String?, bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int,context: Context): String? {
        var picturePath = picturePath
        if (quality < 0 || quality > 100) {
            throw IllegalArgumentException("quality 需要在0-100之间")
        }

        if (TextUtils.isEmpty(picturePath)) {
            var extension = ".jpg"
            if (format == Bitmap.CompressFormat.JPEG) {
                extension = ".jpg"
            } else if (format == Bitmap.CompressFormat.PNG) {
                extension = ".png"
            } else if (format == Bitmap.CompressFormat.WEBP) {
                extension = ".webp"
            }
            picturePath = SystemStateUtils.getExternalImagePath(DateUtils.getCurrentTime() + extension)
            // 保存的路径
            Log.d("TAG", "保存的路径：" + picturePath)

        }

        if (TextUtils.isEmpty(picturePath)) {
            LogUtils.e(TAG, "saveBitmapToSDCard: get path error, path is empty")
            return null
        }
        // Same guarantee as in saveBitmapToSDCard: the !! is reached only with a non-empty path.
        val file = File(picturePath!!)


        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            //图片压缩完整

            bitmap.compress(format, quality, fos)

            Log.d("TAG", "保存成功：" + picturePath)
            // 把图片保存后声明这个广播事件通知系统相册刷新相册
            MediaStore.Images.Media.insertImage(context.contentResolver, file.path, file.name, null)
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$picturePath")))
            Toast.makeText(context, "保存成功", Toast.LENGTH_LONG).show()

            // Reached only after the file write, MediaStore insert, broadcast and toast have all
            // been issued.
            return picturePath
        } catch (e: FileNotFoundException) {
            LogUtils.e(TAG, "saveBitmapToSDCard: FileNotFoundException")
        } finally {
            if (fos != null) {
                try {
                    fos.flush()
                    fos.close()
                } catch (e: IOException) {
                    LogUtils.e(TAG, "saveBitmapToSDCard: IO Exception")
                }

            }
        }
        LogUtils.e(TAG, "saveBitmapToSDCard: save file failed")
        return null
    }


}
