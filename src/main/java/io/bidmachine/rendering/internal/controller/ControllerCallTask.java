/*
 * Runs an AdElement's execute call as a cancelable task body; any Throwable thrown by execute is
 * logged through Logger2 instead of propagating out of run.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.AdElement;
import io.bidmachine.rendering.internal.Logger2;
import io.bidmachine.rendering.utils.taskmanager.CancelableTask;

import org.jetbrains.annotations.NotNull;

public final class ControllerCallTask extends CancelableTask {

    @NotNull
    public final AdElement host;

    public ControllerCallTask(@NotNull AdElement host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            host.execute();
        } catch (Throwable throwable) {
            Logger2.logException(throwable);
        }
    }

}
