package nl.galtatia.nfclocation

import androidx.annotation.Keep

/**
 * Each index is how a location is identified to locationAtIndex, so changing a number changes
 * which constant an existing integer result decodes to.
 */
@Keep
enum class DeviceNFCLocation(val index: Int) {

    /**
     * The top of the back.
     */
    BACK_TOP_LEFT(1),

    /**
     * The top of the back.
     */
    BACK_TOP_MIDDLE(2),

    /**
     * The top of the back.
     */
    BACK_TOP_RIGHT(3),

    /**
     * Above the middle on the left side of the device back.
     */
    BACK_ABOVE_MIDDLE_LEFT(4),

    /**
     * Above the middle on the device back.
     */
    BACK_ABOVE_MIDDLE(5),

    /**
     * Above the middle on the right side of the device back.
     */
    BACK_ABOVE_MIDDLE_RIGHT(6),

    /**
     * Right about the middle on the left side of the device back.
     */
    BACK_MIDDLE_LEFT(7),

    /**
     * Right about the middle on the device back.
     */
    BACK_MIDDLE(8),

    /**
     * Right about the middle on the right side of the device back.
     */
    BACK_MIDDLE_RIGHT(9),

    /**
     * Below the middle on the left side of the device back.
     */
    BACK_BOTTOM_LEFT(10),

    /**
     * Below the middle on the device back.
     */
    BACK_BOTTOM_MIDDLE(11),

    /**
     * Below the middle on the right side of the device back.
     */
    BACK_BOTTOM_RIGHT(12),

    /**
     * The top of the front.
     */
    FRONT_TOP_LEFT(13);

    @Keep
    companion object {
        @JvmStatic
        fun locationAtIndex(index: Int): DeviceNFCLocation? {
            for (location in values()) {
                if (location.index == index) {
                    return location
                }
            }
            return null
        }
    }

}
