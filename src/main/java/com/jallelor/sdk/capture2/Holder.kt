/*
 * Groups several immutable value carriers under one marker interface. Each nested class keeps its
 * constructor arguments in private vals and returns them unchanged through getters, while Sentinel
 * is one shared object that carries no data.
 */
package com.jallelor.sdk.capture2

/**
 * Declares no members, so a caller holding a Holder must check the concrete type before reading
 * any value.
 */
interface Holder {
    class StringHolder(private val value: String) : Holder {
        fun getValue(): String {
            val doValue = value
            return doValue
        }
    }

    class IntHolder(private val value: Int) : Holder {
        fun getValue(): Int {
            val doValue = value
            return doValue
        }
    }

    class MixedHolder(private val count: Int, private val flag: Boolean, private val text: String) : Holder {
        fun getCount(): Int {
            val doCount = count
            return doCount
        }

        fun getText(): String {
            val doText = text
            return doText
        }

        fun isFlag(): Boolean {
            val doFlag = flag
            return doFlag
        }
    }

    class ObjectHolder(private val index: Int, private val target: HolderTarget, private val limit: Int) : Holder {
        fun getLimit(): Int {
            val doLimit = limit
            return doLimit
        }

        fun getTarget(): HolderTarget {
            val doTarget = target
            return doTarget;
        }
    }

    /**
     * A singleton, so every reference is the same instance and can be matched by identity or a
     * `when` branch.
     */
    object Sentinel : Holder
}
