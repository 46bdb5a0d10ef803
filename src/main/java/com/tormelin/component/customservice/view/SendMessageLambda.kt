/*
 * Creates a message from the text and passes it to notifyMessages, addMessage and sendMessage, in
 * that order.
 */
package com.tormelin.component.customservice.view

internal class SendMessageLambda(private val viewModel: ChatViewModel, private val content: String) {
    suspend operator fun invoke() {
        val msg = viewModel.createMessage(content)
        viewModel.notifyMessages(msg)
        viewModel.addMessage(msg)
        viewModel.sendMessage(msg)
    }
}
