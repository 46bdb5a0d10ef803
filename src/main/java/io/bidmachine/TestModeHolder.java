/*
 * Keeps a process-wide test mode flag in a static field, set from init responses.
 */
package io.bidmachine;

abstract class TestModeHolder {

    public static boolean testModeEnabled = false;

    public static boolean isTestMode() {
        return testModeEnabled;
    }

    public static void setTestMode(boolean testModeEnabled) {
        TestModeHolder.testModeEnabled = testModeEnabled;
    }

}
