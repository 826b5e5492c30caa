package com.lannovia.exhibition.component.image;

import android.graphics.RectF;

/**
 * Where an image is drawn on screen: the view's bounds and the bounds of its picture inside it.
 */
public class ImageInfo {

    /**
     * The view's bounds on screen.
     */
    public final RectF rect = new RectF();

    /**
     * The picture's bounds on screen (the view's bounds when it has no picture).
     */
    public final RectF imageRect = new RectF();
}
