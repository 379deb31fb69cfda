package com.jallelor.sdk.collectors

import com.jallelor.sdk.booleanstate.HoldCheckpointData
import com.jallelor.sdk.booleanstate.ValueHolder
import com.jallelor.sdk.fields.HeldValueField
import org.json.JSONObject

/**
 * Report section named "hold" that reads hold checkpoint data from the given holder; starts goes
 * through to the base section unchanged.
 */
class HoldFrameStats internal constructor(
    source: ValueHolder<HoldCheckpointData>,
    starts: Set<CancelReason>,
) : HeldValueField<HoldCheckpointData>("hold", source, starts) {
    override fun writeJson(payload: JSONObject) {
        fillFrameStats(payload)
    }

    /**
     * Enriches the provided [payload] JSON object with information related to hold frame statistics.
     *
     * This method retrieves data from the current value of the holder stored in this instance,
     * specifically information about captured frames and their quality scores.
     *
     * The data is then packaged into a JSON object under this section's key and added to the [payload].
     *
     * @param payload The [JSONObject] to which the hold frame statistics should be added.
     */
    private fun fillFrameStats(payload: JSONObject) {
        // If the holder has no current value, nothing is written and the payload gets no entry for
        // this section.
        valueHolder().value?.let { holdCheckpointData ->
            val holdObject = JSONObject()
            holdObject.put("frames_captured", holdCheckpointData.numberFrames)
            holdObject.put("best_frame", holdCheckpointData.bestFrameNumber)
            holdObject.put("max_queue_size", holdCheckpointData.maximumQueueSize)
            holdObject.put("final_queue_size", holdCheckpointData.finalQueueSize)
            holdObject.put("blur_score_first_frame", holdCheckpointData.firstFrameScore)
            holdObject.put("blur_score_best_frame", holdCheckpointData.bestFrameScore)
            // JSONObject.put replaces any existing entry under the same key.
            payload.put(fieldName(), holdObject)
        }
    }
}
