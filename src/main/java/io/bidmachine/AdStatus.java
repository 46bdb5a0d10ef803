package io.bidmachine;

/**
 * Enum representing the status of an advertisement.
 */
enum AdStatus {
    /**
     * Idle entries can be handed out from the cache; Busy ones are held by a load.
     */
    Idle, Busy
}
