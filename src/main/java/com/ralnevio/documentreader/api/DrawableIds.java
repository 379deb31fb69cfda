package com.ralnevio.documentreader.api;

/**
 * All constants in this class are only references to drawable resources.
 */
public abstract class DrawableIds {
    /**
     * Non-final, so assigning a field changes the resource every later read uses.
     */
    public static int btnClose = R.drawable.btn_close;
    public static int iconNext = R.drawable.icon_next;

    /**
     * Animators turning the document picture over.
     */
    public static int flipLeft = R.animator.docreader_flip_left;
    public static int flipRight = R.animator.docreader_flip_right;
}
