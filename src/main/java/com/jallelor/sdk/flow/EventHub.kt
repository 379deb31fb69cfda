package com.jallelor.sdk.flow

import android.content.Context
import com.jallelor.sdk.codec.ChunkData
import com.jallelor.sdk.frame.Outcome
import kotlinx.coroutines.flow.MutableSharedFlow

/** Where the video encoder's codec reports: its output chunks ([events]) and its failures, as the encoder's outcomes ([errors]). */
internal class EventHub(val context: Context, val errors: MutableSharedFlow<Outcome>, val events: MutableSharedFlow<ChunkData>)
