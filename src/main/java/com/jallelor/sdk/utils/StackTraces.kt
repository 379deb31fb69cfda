package com.jallelor.sdk.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal object StackTraces {

    enum class Priority(val threadPriority: Int) {
        LOW(Thread.MIN_PRIORITY),
        MEDIUM(Thread.NORM_PRIORITY),
        HIGH(Thread.MAX_PRIORITY),
    }

    enum class TaskPolicy {
        /** Tasks queue up behind the running one. */
        QUEUE_TASKS,

        /** A task handed in while another runs is dropped. */
        RUN_TASK_ONLY_IF_IDLE,
    }

    /** The calling thread's stack, or null when the runtime gives none. */
    @JvmStatic
    fun captureStackTrace(): Array<StackTraceElement>? = Thread.currentThread().stackTrace

    /** A single-thread executor whose thread carries the given name and priority. */
    @JvmStatic
    fun newExecutor(name: String, priority: Priority, policy: TaskPolicy): ExecutorService {
        val queue = if (policy == TaskPolicy.RUN_TASK_ONLY_IF_IDLE) SynchronousQueue<Runnable>() else LinkedBlockingQueue()
        return ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, queue, { runnable ->
            Thread(runnable, name).apply {
                this.priority = priority.threadPriority
                isDaemon = true
            }
        }, ThreadPoolExecutor.DiscardPolicy())
    }
}
