package com.ironsource.adqualitysdk.sdk.internal;

public final class PendingTaskRunner extends BaseTask {
    public final ControllerHolder owner;

    public PendingTaskRunner(ControllerHolder controllerHolder) {
        owner = controllerHolder;
    }

    @Override
    public final void run() {
        ControllerHolder controllerHolder = owner;
        ActivityController activityController = controllerHolder.controller;
        activityController.getClass();
        TaskManager2 taskManager2 = TaskManager2.getInstance();
        synchronized (taskManager2) {
            taskManager2.pending.add(activityController);
        }
    }
}
