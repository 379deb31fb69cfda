/*
 * Mutable holder for one captured frame, with plain getters and setters and no validation.
 */
package com.ralnevio.documentreader.api;

import app.docparams.ImageParams;

import java.nio.ByteBuffer;

/**
 * Frame container: buffer, size, page index and image parameters.
 */
class FrameData {
    /**
     * Width of frame
     */
    private int width;

    /**
     * Height of frame
     */
    private int height;

    /**
     * Stored exactly as passed to setBuffer, without a copy, so whoever else holds the buffer
     * shares its contents and position.
     */
    private ByteBuffer buffer;
    private ImageParams imageData;

    /**
     * Page index, exposure and rotation are 0 until their setters run.
     */
    private int pageIndex;
    private int exposure;
    private int rotation;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public ImageParams getImageData() {
        return imageData;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBuffer(ByteBuffer imageBuffer) {
        this.buffer = imageBuffer;
    }

    public void setImageData(ImageParams imageData) {
        this.imageData = imageData;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getExposure() {
        return exposure;
    }

    public void setExposure(int exposure) {
        this.exposure = exposure;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
