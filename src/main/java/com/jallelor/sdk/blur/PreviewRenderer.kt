/*
 * Acts as a preview controller by forwarding each call to one of several helper objects, each
 * holding one group of rendering parameters. Calls that take a frame index push that helper's
 * stored values for the given frame, while the other calls only change stored state. configure()
 * sizes most helpers to the outer width and height and must run before applyResolution().
 * applyMask() couples two helpers by reading the uniformSetter's current scaleX and offsetY.
 */
package com.jallelor.sdk.blur

import android.graphics.Rect
import android.util.Size
import com.jallelor.sdk.flow.CameraSession
import com.jallelor.sdk.viewport.Viewport

internal class PreviewRenderer : PreviewController {
    private val blendAlphaUniform = BlendAlphaUniform()
    private val cornerPoints = CornerPoints()
    private var gaussianBlur = GaussianBlur()
    private val maskRenderer = MaskRenderer()
    private val colorPalette = ColorPalette()
    private var hovalAnimator = HovalAnimator()
    private var ringShape = RingShape()

    // Created in configure(); reading it earlier throws.
    private lateinit var resolutionUniform: ResolutionUniform
    private var scaleUniform = ScaleUniform()
    private var uniformSetter = UniformSetter2()
    private val windowConfig = WindowConfig()

    override fun setAlpha(alpha: Float) {
        blendAlphaUniform.setAlpha(alpha)
    }

    override fun setPoint(x: Float, y: Float) {
        cornerPoints.setPoint(x, y)
    }

    override fun setBlurMode(mode: CameraSession.BlurMode) {
        gaussianBlur.setBlurMode(mode)
    }

    override fun setColors(crescentRgba: FloatArray, wellRgb: FloatArray) {
        colorPalette.setColors(crescentRgba, wellRgb)
    }

    /**
     * After the region goes to uniformSetter, the mask renderer's corner radius animation is also
     * triggered, so each region change drives both.
     */
    override fun applyRegion(rect: Rect, outputSize: Size) {
        uniformSetter.applyRegion(rect, outputSize)
        maskRenderer.animateCornerRadius()
    }

    override fun setTimestamp(time: Long) {
        cornerPoints.setTimestamp(time)
    }

    /**
     * Steps and loads only while hovalAnimator reports running, whereas stepAndLoad() does both
     * unconditionally.
     */
    override fun advance(currentFrame: Int) {
        if (hovalAnimator.isRunning()) {
            hovalAnimator.step()
            hovalAnimator.loadParams(currentFrame)
        }
    }

    override fun setRadius(radius: Int) {
        ringShape.applyRadiusAttributes(radius)
    }

    override fun setInnerBlur(factor: Float) {
        gaussianBlur.setInnerBlurFactor(factor)
    }

    override fun setDamping(damping: Float) {
        hovalAnimator.setDamping(damping)
    }

    override fun updateColors(activeFrame: Int) {
        colorPalette.updateColors(activeFrame)
    }

    /**
     * The sigma is dropped unless gaussianBlur reports blur mode, so calling this in another mode
     * has no effect.
     */
    override fun setBlur(sigma: Int) {
        if (gaussianBlur.isBlur()) {
            gaussianBlur.uploadInnerBlurFactor(sigma)
        }
    }

    /**
     * Each call builds a new ResolutionUniform and replaces the previous one rather than updating
     * it.
     */
    override fun configure(outerWidth: Int, outerHeight: Int, viewport: Viewport, innerBlurEnabled: Boolean) {
        val resolution: ResolutionUniform = ResolutionUniform()
        resolution.setResolution(outerWidth, outerHeight)
        this.resolutionUniform = resolution
        windowConfig.setWindow(outerWidth, outerHeight)
        // With inner blur disabled, setDimensions is skipped and uniformSetter keeps any
        // dimensions it already had.
        if (innerBlurEnabled) {
            uniformSetter.setDimensions(outerHeight, viewport.height)
        }
        scaleUniform.setScale(outerWidth, outerHeight)
        ringShape.computeRadii(outerWidth, outerHeight)
        hovalAnimator.setViewSize(outerWidth, outerHeight)
        gaussianBlur.setBlurOffsets(outerWidth, outerHeight)
        // Only the mask renderer also receives the viewport width; the other helpers get the outer
        // size alone.
        maskRenderer.updateScale(outerWidth, outerHeight, viewport.width, viewport.height)
    }

    override fun applyUniforms(activeFrame: Int) {
        uniformSetter.applyUniforms(activeFrame)
    }

    override fun stepAndLoad(activeFrame: Int) {
        hovalAnimator.step()
        hovalAnimator.loadParams(activeFrame)
    }

    override fun setBlendAlpha(alpha: Int) {
        blendAlphaUniform.applyBlendAlpha(alpha)
    }

    override fun setLayout(activeFrame: Int) {
        scaleUniform.applyScale(activeFrame)
    }

    override fun applyCorners(activeFrame: Int) {
        cornerPoints.applyToUniforms(activeFrame)
    }

    override fun setMaskColor(color: Int) {
        maskRenderer.setMaskColor(color)
    }

    override fun applyMask(activeFrame: Int) {
        // Bounds are refreshed from uniformSetter just before the attributes are applied, so the
        // mask follows that object's state at this moment.
        maskRenderer.updateImageBounds(uniformSetter.scaleX, uniformSetter.offsetY)
        maskRenderer.applyAttributes(activeFrame)
    }

    override fun bindBlur(activeFrame: Int) {
        gaussianBlur.bindParams(activeFrame)
    }

    /**
     * Throws if configure() has not run yet, because resolutionUniform is still uninitialized.
     */
    override fun applyResolution(activeFrame: Int) {
        resolutionUniform.applyResolution(activeFrame)
    }

    override fun updateRunning(animate: Boolean) {
        hovalAnimator.setRunning(animate)
    }

    override fun applyWindow(activeFrame: Int) {
        windowConfig.applyWindow(activeFrame)
    }

    override fun startPreview() {
        cornerPoints.reset()
    }

    /**
     * Only clears the corner bounds, while startPreview() resets the corner points fully.
     */
    override fun stopPreview() {
        cornerPoints.clearBounds()
    }
}
