package com.jallelor.sdk.flow

import com.jallelor.sdk.cameray.Orientation
import com.jallelor.sdk.core.exception.InvalidOptionsException
import kotlinx.coroutines.flow.FlowCollector

// Reports an InvalidOptionsException for every orientation it receives, naming
// the current orientation in the message.
internal class OrientationCheckCollector(
      private val owner: OrientationOwner
) : FlowCollector<Orientation?> {

      override suspend fun emit(orientation: Orientation?) {
            // No check is made on the value, so any orientation emitted here, portrait included,
            // produces an error naming it.
            owner.reportInvalidOptions(
                  InvalidOptionsException(
                        owner.context,
                        "Liveness Assurance is currently only supported in portrait orientation (currently: $orientation)"
                  )
            )
      }
}
