package com.jallelor.sdk.flow

import com.jallelor.sdk.frame.CaptureModels

// Nested state types: the sealed FlashUtil base and its SendView, Idle and
// FlashWithColor subclasses, with their equality, hash and string forms.
// Each type keeps two rolling counters that its members update; their parity
// selects the branches that throw.
internal class FrameProcessor2 : CaptureBase() {
    companion object

    sealed class FlashUtil {

        /**
         * The counters live in the companion, so all SendView instances share them. Every member
         * call, including toString and hashCode, changes them.
         */
        class SendView(private val gpaViewState: CaptureModels.GpaViewState) : FlashUtil() {
            companion object {
                private var seedA = 0
                private var seedB = 1
            }

            fun getGpaViewState(): CaptureModels.GpaViewState {
                val i = seedB
                val i1 = i and 0x55
                // This works out to seedB + 0x55 and is stored in seedA, but the store below
                // replaces it, so only seedB + 0x71 remains.
                val i2 = (((i xor 0x55) or i1) shl 1) - (-(i1.inv() and (i or 0x55))).inv() - 1
                seedA = i2 % 128
                // Bit form of seedB + 0x71. With seedB = 1, seedA becomes 114.
                val i4 = ((i and 0x71.inv()) or (i.inv() and 0x71)) + ((i and 0x71) shl 1)
                seedA = i4 % 128
                return gpaViewState
            }

            override fun equals(other: Any?): Boolean {
                val i = seedA
                val i1 = i + 125 - 1 - 0 - 1
                var i2 = i1 % 128
                seedB = i2
                if (i1 % 2 == 0) {
                    val unused = 73 / 0
                }
                if (this === other) {
                    i2 += 80
                    val i3 = i2.inv() + ((i2 and 0.inv()) shl 1)
                    seedA = i3 % 128
                    return true
                }
                if (other is SendView) {
                    // The view state is compared by reference, not with equals, so two distinct
                    // but equal states make the SendViews unequal. hashCode stays consistent with
                    // this, since identical references hash alike.
                    if (gpaViewState !== other.gpaViewState) {
                        val i3 = (i and 0x4d) + (i or 0x4d)
                        seedB = i3 % 128
                        return false
                    }
                    i2 += 3
                    val i3 = i2 - 1
                    // i4 works out to i2 + 1. An even i1 stops at the division above, so i2 is odd
                    // here and i4 is even, and the branch below is not taken.
                    val i4 = ((i3 or -1) shl 1) - i3.inv()
                    seedA = i4 % 128
                    if (i4 % 2 != 0) {
                        throw NullPointerException()
                    }
                    return true
                }
                // This equals seedA + 41.
                val i3 = (i and 0x29) - (i or 0x29).inv() - 1
                val i4 = i3 % 128
                seedB = i4
                val i6 = i4 + 90 - 1
                seedA = i6 % 128
                return false
            }

            override fun hashCode(): Int {
                val i = seedB
                // This equals seedB + 79.
                val i1 = (((i xor 0x4f) or (i and 0x4f)) shl 1) - ((i.inv() and 0x4f) or (i and 0x4f.inv()))
                seedA = i1 % 128
                val hashCode = gpaViewState.hashCode()
                if (i1 % 2 == 0) {
                    val unused = 36 / 0
                }
                return hashCode
            }

            override fun toString(): String {
                val s = "SendView(gpaViewState=$gpaViewState)"
                val i = seedB
                val i1 = (i and 0x5d) + (i or 0x5d)
                seedA = i1 % 128
                return s
            }
        }

        object Idle : FlashUtil() {
            private var seedA = 0
            private var seedB = 1

            /**
             * seedA and seedB must stay declared above init, because initializers run in textual
             * order. init then reads seedA as 0, giving 111, which is odd, and seedB keeps that
             * value.
             */
            init {
                val i = seedA
                val i1 = ((i or 0x6f) shl 1) - (i xor 0x6f)
                seedB = i1 % 128
                if (i1 % 2 == 0) {
                    throw NullPointerException()
                }
            }
        }

        class FlashWithColor(private val event: FlashMode.FlashEvent) : FlashUtil() {
            companion object {
                private var seedA = 0
                private var seedB = 1
            }

            fun getEvent(): FlashMode.FlashEvent {
                val i = seedA
                val i1 = i and 0x27
                val i2 = (i xor 0x27) or i1
                // i4 = seedA + 39. The second computation below gives the same sum, so both parity
                // checks agree.
                val i4 = (i1 xor i2) + ((i1 and i2) shl 1)
                seedB = i4 % 128
                if (i4 % 2 == 0) {
                    throw NullPointerException()
                }
                val i5 = i and 0x27
                val i6 = (i or 0x27) and i5.inv()
                val i8 = i5 shl 1
                val i9 = (i6 and i8) + (i6 or i8)
                seedB = i9 % 128
                if (i9 % 2 == 0) {
                    throw NullPointerException()
                }
                return event
            }

            override fun equals(other: Any?): Boolean {
                var i = seedA
                val i1 = i + 97
                var i2 = i1 % 128
                seedB = i2
                if (this === other) {
                    i2 += 89
                    val i5 = i2 % 128
                    seedA = i5
                    val i8 = i5 and 0x75
                    val i9 = i8 + ((i5 xor 0x75) or i8)
                    seedB = i9 % 128
                    return true
                }
                if (other !is FlashWithColor) {
                    val i5 = i or 0x31
                    val i6 = (i5 shl 1) - (i5 and (i and 0x31).inv())
                    seedB = i6 % 128
                    i += 114
                    val i9 = i - 1
                    seedB = i9 % 128
                    return false
                }
                // Events are compared with equals, unlike the reference check in SendView.
                if (event != other.event) {
                    val i5 = seedA
                    val i6 = i5 and 0x77
                    val i8 = i6.inv() and (i5 or 0x77)
                    val i9 = i6 shl 1
                    val i10 = (i8 and i9) + (i9 or i8)
                    seedB = i10 % 128
                    // This works out to seedA + 81 and replaces the value just stored in seedB.
                    val i12 = ((i5 or 0x52) shl 1) - (i5 xor 0x52) - 1
                    seedB = i12 % 128
                    return false
                }
                val i5 = seedA
                val i6 = (i5 xor 0xf) + ((i5 and 0xf) shl 1)
                seedB = i6 % 128
                if (i6 % 2 == 0) {
                    throw NullPointerException()
                }
                return true
            }

            override fun hashCode(): Int {
                val i = seedB
                val i1 = i and 0x27
                val i2 = (i xor 0x27) or i1
                val i3 = ((i1 or i2) shl 1) - (i2 xor i1)
                seedA = i3 % 128
                val hashCode = event.hashCode()
                // This method never writes seedB, so this is seedB + 15, and it overwrites the
                // seedA store above.
                val i5 = seedB + 16 - 1
                seedA = i5 % 128
                if (i5 % 2 != 0) {
                    throw NullPointerException()
                }
                return hashCode
            }

            override fun toString(): String {
                val s = "FlashWithColor(event=$event)"
                val i = seedA
                val i1 = (i and 0x69) + (i or 0x69)
                seedB = i1 % 128
                return s
            }
        }
    }
}
