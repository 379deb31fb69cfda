package com.jallelor.sdk.privateoverlay

import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF

class ShapePath {
    // Measure of the path as it is on first use; later offset or scale changes do not update it
    private val measureHolder: Lazy<PathMeasure> = lazy {
        createMeasure()
    }
    private var offset: PointF = PointF(0f, 0f)
    private var scale = 1f

    private fun createMeasure(): PathMeasure {
        return PathMeasure(path, true)
    }

    private fun getMeasure(): PathMeasure {
        return measureHolder.value
    }

    fun setOffset(x: Float, y: Float) {
        offset.x = x
        offset.y = y
        heldPath = null
    }

    /** Moves the outline by ([dx], [dy]). */
    fun shift(dx: Float, dy: Float) {
        setOffset(offset.x + dx, offset.y + dy)
    }

    /** Empties the path, so that arcs can be drawn into it. */
    fun reset() {
        heldPath = Path()
    }

    fun isAtOrigin(): Boolean {
        // The comparison is exact: any nonzero offset, however small, counts as moved. Scale is
        // ignored.
        if ((offset.length() == 0f).not()) {
            return false
        }
        return true
    }

    private var heldPath: Path? = null

    // The path is rebuilt from the current offset and scale on the first use after they change.
    val path: Path
        get() = heldPath ?: buildPath(
            scale = scale,
            offsetX = offset.x,
            offsetY = offset.y
        ).also { heldPath = it }

    fun setScale(scale: Float) {
        this.scale = scale
        heldPath = null
    }

    fun computePath(progress: Float): Path = getProgressPath(progress)

    // Leading part of the closed path, from its start up to the given fraction of its length
    fun getProgressPath(progress: Float): Path {
        return Path().apply {
            // The path starts at top centre and runs down the right side first, so progress 0.25
            // ends near the right edge. Passing true starts the segment with a moveTo.
            getMeasure().getSegment(0f, getMeasure().length * progress, this, true)
        }
    }

    companion object {
        // Closed oval outline in a 300 x 400 unit box, scaled and then shifted by the offset
        private fun buildPath(scale: Float, offsetX: Float, offsetY: Float): Path {
            return Path().apply {
                // This is the top-centre start point. With scale 2 and offset (10, 20) it lands at
                // (310, 20).
                moveTo(150f * scale + offsetX, 0f * scale + offsetY)

                cubicTo(
                    273.57f * scale + offsetX, 0f * scale + offsetY,
                    300f * scale + offsetX, 83.12f * scale + offsetY,
                    300f * scale + offsetX, 190.4f * scale + offsetY
                )
                cubicTo(
                    300f * scale + offsetX, 295.52f * scale + offsetY,
                    245.49f * scale + offsetX, 400f * scale + offsetY,
                    150f * scale + offsetX, 400f * scale + offsetY
                )
                cubicTo(
                    54.51f * scale + offsetX, 400f * scale + offsetY,
                    0f * scale + offsetX, 297.68f * scale + offsetY,
                    0f * scale + offsetX, 190.4f * scale + offsetY
                )
                cubicTo(
                    0f * scale + offsetX, 83.12f * scale + offsetY,
                    26.43f * scale + offsetX, 0f * scale + offsetY,
                    150f * scale + offsetX, 0f * scale + offsetY
                )
            }
        }
    }

}
