/*
 * Collects commands and hands only SendFrame ones to the processor, along with the current codec
 * selector and session.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.frame.Command

import kotlinx.coroutines.flow.FlowCollector

class ViewStateFlowCollector(
    private val processor: FrameProcessor
) : FlowCollector<Command> {
    override suspend fun emit(value: Command) {
        if (value is Command.SendFrame) {
            // The selector is the result flow's current value; if it or the session is null, the
            // frame is dropped.
            val codecSelector = processor.getResultFlow().value ?: return
            val sdkSession = processor.getSession() ?: return

            processor.submitFrame(
                frame = value,
                selector = codecSelector,
                session = sdkSession
            )
        }
    }
}
