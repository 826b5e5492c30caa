/*
 * Scales bitmaps, re-encodes them as JPEG and hands the results to OutputToSDCard. getRatioSize
 * turns a width and height into an integer shrink factor against the 960 by 1280 limits. The
 * in-memory path uses that factor to draw a smaller copy and then lowers JPEG quality in steps of
 * 10. The file path uses it as the decoder's sample size, turns the image upright from its EXIF
 * orientation and saves it at MIN_QUALITY. Both paths recycle the bitmap they saved.
 */
package com.lannovia.exhibition.common.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

object CompressUtils {
    // 压缩后的图片的最大尺寸
    private val MAX_IMAGE_HEIGHT = 1280
    private val MAX_IMAGE_WIDTH = 960
    // 默认最小图片质量
    private val MIN_QUALITY = 50
    // 默认保存到sdcard的bitmap的最大尺寸
    private val COMPRESSED_BITMAP_MAX_SIZE = 150

    @JvmStatic
    fun compressByWH(bitmap: Bitmap, newWidth: Double, newHeight: Double): Bitmap {
        val srcWidth = bitmap.getWidth()// 得到图片的宽，高
        val srcHeight = bitmap.getHeight()

        // Width and height scale independently, so the aspect ratio can change: scaling 200 by 100
        // to 100 by 100 gives factors of 0.5 and 1.0.
        val wScale = newWidth.toFloat() / srcWidth
        val hScale = newHeight.toFloat() / srcHeight
        val mMatrix = Matrix()
        mMatrix.postScale(wScale, hScale)
        return Bitmap.createBitmap(
            bitmap,
            0,
            0,
            srcWidth,
            srcHeight,
            mMatrix,
            true
        )
    }

    @JvmStatic
    fun compressBitmap(image: Bitmap) {
        // 获取缩小的倍数，并处理bitmap
        val ratio = getRatioSize(image.width, image.height)
        // Both sides use integer division by ratio, so 4000 by 3000 with ratio 4 becomes 1000 by
        // 750. The caller's bitmap is drawn into this copy and is not recycled here.
        val result =
            Bitmap.createBitmap(image.width / ratio, image.height / ratio, Bitmap.Config.ARGB_8888)
        // 将原图缩放绘制到结果bitmap上
        val canvas = Canvas(result)
        canvas.drawBitmap(image, null, Rect(0, 0, image.width / ratio, image.height / ratio), null)
        // 压缩bitmap
        val byteArrayOS = ByteArrayOutputStream()
        var quality = 80
        result.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOS)
        // 如果压缩之后大于COMPRESSED_BITMAP_MAX_SIZE kb，循环压缩，每次质量递减10，也可调节
        var length = byteArrayOS.toByteArray().size / 1024
        while (length > COMPRESSED_BITMAP_MAX_SIZE) {
            byteArrayOS.reset()//重置baos即清空baos
            quality -= 10
            if (quality < MIN_QUALITY) {
                quality = MIN_QUALITY
            }
            result.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOS)
            // At MIN_QUALITY the loop stops after one more encode, whatever the size: starting
            // from 80 the steps are 70, 60, 50, then done.
            if (quality == MIN_QUALITY) {
                break
            }
            length = byteArrayOS.toByteArray().size / 1024
        }
        // 保存压缩到sd卡
        OutputToSDCard.saveCompressedBitmapToSDCard(byteArrayOS)
        if (!result.isRecycled) {
            result.recycle()
        }
    }

    @JvmStatic
    fun compressBitmap(curFilePath: String, context: Context) {
        // 获取bitmap
        val result = getBitmapFromFile(curFilePath)
        // 保存压缩到sd卡
        result?.let {
            OutputToSDCard.saveBitmapToSDCard(
                curFilePath,
                it,
                Bitmap.CompressFormat.JPEG,
                MIN_QUALITY
            )
            if (!it.isRecycled) {
                it.recycle()
            }
        }
    }

    /**
     * Only the longer side is compared with its limit, and a square image keeps ratio 1. For
     * example, 4000 by 3000 gives 4000 / 960 = 4, and 3000 by 4000 gives 4000 / 1280 = 3.
     */
    private fun getRatioSize(bitWidth: Int, bitHeight: Int): Int {
        // 缩放比
        var ratio = 1
        // 缩放比,由于是固定比例缩放,只用高或者宽其中一个数据进行计算即可
        if (bitWidth > bitHeight && bitWidth > MAX_IMAGE_WIDTH) {
            // 如果图片宽度比高度大,以宽度为基准
            ratio = bitWidth / MAX_IMAGE_WIDTH
        } else if (bitWidth < bitHeight && bitHeight > MAX_IMAGE_HEIGHT) {
            // 如果图片高度比宽度大，以高度为基准
            ratio = bitHeight / MAX_IMAGE_HEIGHT
        }
        // 最小比率为1
        if (ratio <= 0) {
            ratio = 1
        }
        return ratio
    }

    private fun getBitmapFromFile(filePath: String): Bitmap? {
        val newOpts = BitmapFactory.Options()
        // 只去取图片的边框宽高
        newOpts.inJustDecodeBounds = true
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // decoded, so the sample size can be chosen before the real decode.
        BitmapFactory.decodeFile(filePath, newOpts)
        newOpts.inJustDecodeBounds = false
        val w = newOpts.outWidth
        val h = newOpts.outHeight
        // 缩放比
        newOpts.inSampleSize = getRatioSize(w, h)
        newOpts.inDither = false
        newOpts.inPurgeable = true
        newOpts.inInputShareable = true
        newOpts.inTempStorage = ByteArray(16 * 1024 * 2)

        var bitmap: Bitmap? = null
        val file = File(filePath)
        var fs: FileInputStream? = null
        try {
            fs = FileInputStream(file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        if (fs == null) {
            // Returns null when the file cannot be opened.
            return bitmap
        }
        try {
            bitmap = BitmapFactory.decodeFileDescriptor(fs.fd, null, newOpts)
            val photoDegree = readPictureDegree(filePath)
            // A rotated EXIF orientation is applied by copying through a rotation matrix, so the
            // returned bitmap is upright.
            if (photoDegree != 0) {
                val matrix = Matrix()
                matrix.postRotate(photoDegree.toFloat())
                // 创建新的图片
                bitmap = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, matrix, true)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (fs != null) {
                    fs.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return bitmap
    }

    /**
     * 读到图片属性：旋转的角度
     *
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    private fun readPictureDegree(path: String): Int {
        var degree = 0
        try {
            val exifInterface = ExifInterface(path)
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            // Only the three plain rotations map to degrees. Other orientations, including
            // mirrored ones, give 0, as does any IOException while reading the EXIF data.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return degree
    }
}
