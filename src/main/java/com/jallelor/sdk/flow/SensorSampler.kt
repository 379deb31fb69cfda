/*
 * Groups sensor events into time windows and stores each finished window as a numbered sample.
 * setTrackState sets the window length and sample cap, clears the buffers and starts collecting
 * the shared flow, whose events reach handleReading through SampleCollector. Until then, readings
 * are dropped. getTrackedFaces drains stored samples older than a cutoff, and one mutex guards all
 * window and sample state.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.frame.SessionTag
import com.jallelor.sdk.frame.TrackSource
import com.jallelor.sdk.utils.BaseCoroutineScope
import com.jallelor.sdk.utils.logTag
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SensorSampler(
  private val sensor: SessionTag,
  private val readings: SharedFlow<SensorEvent2>,
  private val ticker: MutableStateFlow<Long>,
  dispatcher: CoroutineDispatcher = Dispatchers.Default
) : TrackSource, BaseCoroutineScope(dispatcher) {
  private var loopJob: Job? = null
  private var sampleLimit: Int? = null
  private var interval = 0L
  private var sampleRate = 5
  private var sequenceNumber = 0
  private var windowStart = 0L
  private var lastReadingTime = 0L
  private var pendingReadings = mutableMapOf<Int, SensorEvent2>()
  private var pendingCounts = mutableMapOf<Int, Int>()
  private val mutex = Mutex()
  private val samples = mutableListOf<SensorSample>()

  internal suspend fun handleReading(event: SensorEvent2) {
    // Readings are ignored until an interval has been configured
    if (interval == 0L) return
    mutex.withLock {
      // Close the current window once a reading falls past the interval
      if (windowStart != 0L && event.timestamp - windowStart > interval) {
        val sample = SensorSample(++sequenceNumber, windowStart, lastReadingTime, pendingReadings.toMap(), pendingCounts.toMap())
        logTag(this)
        "SensorSampling: Sample = " + sample
        pendingCounts = mutableMapOf()
        samples += sample
        // Keeps at most sampleRate * 10 samples by dropping the oldest.
        if (samples.size > (sampleLimit ?: 0)) {
          samples.removeAt(0)
        }
        pendingReadings = mutableMapOf()
        windowStart = 0L
      }
      if (windowStart == 0L) windowStart = event.timestamp
      lastReadingTime = event.timestamp
      pendingReadings[event.type] = event
      pendingCounts[event.type] = (pendingCounts[event.type] ?: 0) + 1
    }
  }

  override suspend fun getTrackedFaces(since: Long): List<SensorSample> = mutex.withLock {
    // With sampleRate 5, if index 8 is the last sample ending before since, indices 3 to 8 are
    // returned and indices 0 to 8 are removed.
    samples.indexOfLast { it.lastTimeStampMs < since }.takeIf { it != -1 }?.let { end ->
      samples.subList(maxOf(0, end - sampleRate), end + 1).toList().also {
        repeat(end + 1) { samples.removeAt(0) }
      }
    } ?: emptyList()
  }

  override fun setTrackState(tickIntervalMs: Long, sampleRate: Int) {
    logTag(this)
    interval = tickIntervalMs
    ticker.tryEmit(tickIntervalMs * 500L)
    this.sampleRate = sampleRate
    sampleLimit = sampleRate * 10
    loopJob?.cancel()
    loopJob = launch {
      mutex.withLock {
        pendingReadings.clear()
        pendingCounts.clear()
        windowStart = 0L
        samples.clear()
      }
      // Collecting a SharedFlow does not complete, so this job runs until it is cancelled.
      readings.collect(SampleCollector(this@SensorSampler))
    }
  }

  override fun doStop() {
    logTag(this)
    sensor.stop()
    super.doStop()
  }
}
