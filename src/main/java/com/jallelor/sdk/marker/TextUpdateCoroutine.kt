package com.jallelor.sdk.marker

import kotlinx.coroutines.CoroutineScope

/** Shows the given text in the preview controller's text view. */
internal final class TextUpdateCoroutine(
    private val previewController: PreviewController,
    private val text: String
) : suspend (CoroutineScope) -> Unit {

    /**
     * Ignores the scope; setText runs on whichever dispatcher the caller chose.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        previewController.textView.setText(text)
    }
}
