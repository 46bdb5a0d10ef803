package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DetectionResult {
    public final boolean debuggerDetected;
    public final boolean emulatorDetected;
    public final List signals;
    public final boolean rootDetected;
    public final boolean suspiciousFile;

    public DetectionResult(boolean rootDetected, boolean emulatorDetected, boolean debuggerDetected, boolean suspiciousFile, ArrayList signals) {
        this.rootDetected = rootDetected;
        this.emulatorDetected = emulatorDetected;
        this.debuggerDetected = debuggerDetected;
        this.suspiciousFile = suspiciousFile;
        this.signals = Collections.unmodifiableList(new ArrayList(signals));
    }

    @Override 
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DetectionResult detectionResult = (DetectionResult) obj;
        if (this.rootDetected != detectionResult.rootDetected) {
            return false;
        }
        if (this.emulatorDetected != detectionResult.emulatorDetected) {
            return false;
        }
        if (this.debuggerDetected != detectionResult.debuggerDetected) {
            return false;
        }
        if (this.suspiciousFile != detectionResult.suspiciousFile) {
            return false;
        }
        return this.signals.equals(detectionResult.signals);
    }

    @Override 
    public final int hashCode() {
        return ((((((((this.rootDetected ? 1 : 0) * 31) + (this.emulatorDetected ? 1 : 0)) * 31) + (this.debuggerDetected ? 1 : 0)) * 31) + (this.suspiciousFile ? 1 : 0)) * 31) + this.signals.hashCode();
    }

    @Override 
    public final String toString() {
        return StringFog.decrypt("", "") + this.rootDetected + StringFog.decrypt("", "") + this.emulatorDetected + StringFog.decrypt("", "") + this.debuggerDetected + StringFog.decrypt("", "") + this.suspiciousFile + StringFog.decrypt("", "") + this.signals + '}';
    }
}
