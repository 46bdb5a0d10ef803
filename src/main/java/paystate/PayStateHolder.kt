package paystate

/** Whether pay buttons may start a payment; the coin shop switches it on once its page opens. */
object PayStateHolder {
    var payEnabled = false
        /**
         * Starts off; only setPayEnabled changes it.
         */
        private set

    fun setPayEnabled(enabled: Boolean) {
        payEnabled = enabled
    }
}
