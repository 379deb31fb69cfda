package com.jallelor.sdk.capture2

/** The data an ack carries: the protobuf value of the server's AckMessage payload. */
typealias HolderTarget = com.google.protobuf.Value
