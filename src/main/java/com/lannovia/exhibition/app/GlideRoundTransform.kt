/*
 * A Glide bitmap transformation that rounds each loaded bitmap through ImageUtils.makeRound;
 * loadAvatar uses it.
 */
package com.lannovia.exhibition.app

import android.content.Context
import android.graphics.Bitmap

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.lannovia.exhibition.common.util.ImageUtils

class GlideRoundTransform(context: Context, private val resID: Int) : BitmapTransformation(context) {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        ImageUtils.makeRound(toTransform)

    /**
     * Glide uses this id as a cache key, so each resID gets its own cache entries.
     */
    override fun getId(): String = javaClass.name + resID
}
