package com.jallelor.sdk.pinning

import okhttp3.CertificatePinner

/** Certificate pinning for the liveness socket: one host, the SHA-256 pins of its keys. */
internal object PinnerFactory {
    class CertificatePin(val host: String, val pins: Set<String>)

    fun buildCertificatePinner(pin: CertificatePin): CertificatePinner =
        CertificatePinner.Builder().apply {
            pin.pins.forEach { add(pin.host, "sha256/$it") }
        }.build()
}
