/*
 * Feeds flow chunks into a FrameProcessor, whose static accessors hold all shared state. A chunk
 * that reports an error is held as the last error, and its bytes are prepended to the next chunk.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.codec.ChunkData
import kotlinx.coroutines.flow.FlowCollector

class ByteFlowCollector(
    private val source: FrameProcessor
) : FlowCollector<ChunkData> {

    override suspend fun emit(value: ChunkData) {
        // A chunk flagged this way is held back and prepended to the next one
        if (value.hasError()) {
            FrameProcessor.setLastError(source, value)
            return
        }

        val failedSource = FrameProcessor.getLastError(source)
        val frame = FrameProcessor.getPendingQueue(source).peek()
        // A non-supplementary frame at the head of the queue bumps the state counter, and
        // stitching is requested only when the counter equals the sequence.
        val shouldStitch =
            if (frame != null && !frame.isSupplementary()) {
                FrameProcessor.setState(
                    source,
                    FrameProcessor.getState(source) + 1
                )
                FrameProcessor.getState(source) ==
                    FrameProcessor.getSequence(source)
            } else false

        if (failedSource === null) {
            FrameProcessor.processBytes(source, value.bytes, shouldStitch)
            return
        }

        val bytes =
            FrameProcessor.concatBytes(failedSource.bytes, value.bytes)
        FrameProcessor.processBytes(source, bytes, shouldStitch)
        // The held chunk is cleared after processing, so its bytes are prepended only once.
        FrameProcessor.setLastError(source, null)
    }
}
