package com.jallelor.sdk.flow

import com.jallelor.sdk.codec.ChunkData

/** Emits the given payload on the hub's event flow. */
internal class ResultEmitter(private val hub: EventHub, private val payload: ChunkData) {

  suspend operator fun invoke() {
    // Emitted unwrapped, unlike errors, which go out as failures.
    hub.events.emit(payload)
  }
}
