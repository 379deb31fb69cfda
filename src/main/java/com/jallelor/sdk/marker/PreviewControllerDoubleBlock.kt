/*
 * Runs PreviewController.awaitPreview for the owner inside a coroutine scope, as a two-argument
 * suspend lambda. invoke builds a fresh instance through create, which stores the scope, then
 * drives it with invokeSuspend. invokeSuspend calls awaitPreview once and returns
 * COROUTINE_SUSPENDED if that call suspends; it returns Unit once resumed or when the call
 * completes directly. Each step also advances two counters shared by all instances, using bitwise
 * forms of plain addition modulo 128.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.jallelor.sdk.marker

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/**
 * Arity 2 matches Function2: a CoroutineScope plus the continuation to resume when the body ends.
 */
internal class PreviewControllerDoubleBlock(
    private val owner: PreviewController,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    companion object {
        // Counters updated on every call; some of their parities make a call throw
        private var lastResultA = 1
        private var stateCounter = 0
    }

    /**
     * Holds the CoroutineScope given to create; invokeSuspend casts it back before calling
     * awaitPreview.
     */
    private var scope: Any? = null
    /**
     * Resume point of the body: 0 before awaitPreview is called, 1 after it; any other value makes
     * invokeSuspend throw IllegalStateException.
     */
    private var label: Int = 0

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        val i = lastResultA
        val i1 = (i and 0x77.inv()) or (i.inv() and 0x77)
        val i2 = (i and 0x77) shl 1
        // i1 is i xor 0x77 and i2 is twice (i and 0x77), so i3 equals i + 119; with lastResultA at
        // 1, stateCounter becomes 120.
        val i3 = (i1 xor i2) + ((i2 and i1) shl 1)
        stateCounter = i3 % 128
        val `$this$sendControllerPacket_u2dR1_OFk8_single`: Any? = startBlock(p1, p2)
        val i5 = lastResultA
        val i6 = i5 and 0x29
        // i6 plus (i5 or 0x29) equals i5 + 41, so 1 gives 42.
        val i8 = i6 + ((i5 xor 0x29) or i6)
        stateCounter = i8 % 128
        return `$this$sendControllerPacket_u2dR1_OFk8_single`
    }

    private fun startBlock(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        val i = stateCounter + 80 - 1
        lastResultA = i % 128
        // create returns a new instance holding p1, so each invoke runs a fresh body from label 0
        // rather than this one.
        val result = (create(p1, p2) as PreviewControllerDoubleBlock).invokeSuspend(Result.success(Unit))
        val i2 = lastResultA + 81
        stateCounter = i2 % 128
        if ((if (i2 % 2 != 0) 0 else 1) == 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * value is the scope; completion becomes the continuation resumed when the new body finishes.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        val prevControllerDoubleBlock = PreviewControllerDoubleBlock(
            owner, completion as Continuation<Any?>
        )
        prevControllerDoubleBlock.scope = value
        val i = lastResultA + 104 - 1
        stateCounter = i % 128
        if ((if (i % 2 != 0) 75 else 7) == 75) {
            throw NullPointerException()
        }
        return prevControllerDoubleBlock
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val i = lastResultA
        val i2 = (i xor 0x2e) + ((i and 0x2e) shl 1)
        // i2 is i + 46, and adding (i2 and -1) to (i2 or -1) subtracts one, so stateCounter gets
        // lastResultA + 45 modulo 128.
        val i3 = (i2 and 0.inv()) + (i2 or -1)
        stateCounter = i3 % 128
        val friction = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                result.getOrThrow()
                val pitch: CoroutineScope = scope as CoroutineScope
                val onAcceleration: PreviewController = owner
                // label is set before the call so that, if awaitPreview suspends, the resumed call
                // enters branch 1 instead of calling it again.
                label = 1
                if ((if (PreviewController.awaitPreview(onAcceleration, pitch) === friction) 1 else 0) == 1) {
                    val i5 = stateCounter
                    val i6 = i5 and 0x2d
                    val i8 = i6 + ((i5 xor 0x2d) or i6)
                    lastResultA = i8 % 128
                    if ((if (i8 % 2 == 0) 70 else 65) != 65) {
                        throw NullPointerException()
                    }
                    // Passing the marker up tells the caller that the result will arrive later
                    // through completion.
                    return friction
                }
            }
            1 -> {
                // Rethrows any failure awaitPreview resumed with; on success control falls through
                // to return Unit.
                result.getOrThrow()
                val i5 = lastResultA
                val i6 = (i5 and 0x15) + (i5 or 0x15)
                stateCounter = i6 % 128
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        val i5 = stateCounter
        // Twice (i5 or 0x45) minus (i5 xor 0x45) is their sum, so i6 works out to i5 + 69.
        val i6 = (((i5 xor 0x45) or (i5 and 0x45)) shl 1) -
            (-((i5.inv() and 0x45) or (i5 and 0x45.inv()))).inv() - 1
        lastResultA = i6 % 128
        if ((if (i6 % 2 != 0) 0 else 1) != 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val i8 = 17 / 0
        }
        return Unit
    }

}
