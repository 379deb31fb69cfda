package nl.galtatia.nfclocation

import androidx.annotation.Keep

/**
 * These constants carry no index and are identified by name or ordinal only.
 */
@Keep
enum class DocNFCLocation {

    /**
     * On the front, halfway the height of the document and on the middle of the width.
     */
    PASSPORT_FRONT_MIDDLE,

    /**
     * On the front, low on the document.
     */
    PASSPORT_FRONT_LOW,

    /**
     * On the back-inside, in the middle of the document.
     */
    PASSPORT_INNER_BACK_MIDDLE,

    /**
     * The location on an ID card.
     */
    ID_CARD,

    /**
     * The location on an EDL.
     */
    EDL
}
