package com.ironsource.adqualitysdk.sdk.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

public final class DeviceDetector {
    public static final String[] detectionFilePaths = {StringFog.decrypt("", ""), StringFog.decrypt("", ""), StringFog.decrypt("", ""), StringFog.decrypt("", "")};
    public static final String[] rootPackageNames = {StringFog.decrypt("", ""), StringFog.decrypt("", ""), StringFog.decrypt("", "")};
    public static final String[] probeFilePaths = {StringFog.decrypt("", ""), StringFog.decrypt("", ""), StringFog.decrypt("", "")};
    public static final String[] rootFilePaths = {StringFog.decrypt("", ""), StringFog.decrypt("", ""), StringFog.decrypt("", ""), StringFog.decrypt("", ""), StringFog.decrypt("", "")};

    public static DetectionResult collectSignals(Context context) {
        ArrayList arrayList = new ArrayList();
        boolean commandMatched = false;
        try {
            Process process = Runtime.getRuntime().exec(StringFog.decrypt("", ""));
            BufferedReader bufferedReader3 = new BufferedReader(new InputStreamReader(process.getInputStream()));
            boolean lineMatched = false;
            try {
                while (true) {
                    String readLine = bufferedReader3.readLine();
                    if (readLine == null) {
                        break;
                    }
                    String lowerCase = readLine.toLowerCase();
                    if (lowerCase.contains(StringFog.decrypt("", "")) || lowerCase.contains(StringFog.decrypt("", ""))) {
                        lineMatched = true;
                        break;
                    }
                }
            } finally {
                bufferedReader3.close();
            }
            if (lineMatched) {
                commandMatched = true;
            } else {
                process.waitFor();
            }
        } catch (Throwable ignored) {
        }
        if (commandMatched) {
            arrayList.add(10);
        }
        boolean fileMatched = false;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(StringFog.decrypt("", "")));
            while (true) {
                String readLine2 = bufferedReader.readLine();
                if (readLine2 == null) {
                    break;
                }
                String lowerCase = readLine2.toLowerCase();
                if (lowerCase.contains(StringFog.decrypt("", "")) || lowerCase.contains(StringFog.decrypt("", "")) || lowerCase.contains(StringFog.decrypt("", "")) || lowerCase.contains(StringFog.decrypt("", ""))) {
                    fileMatched = true;
                    break;
                }
            }
        } catch (Throwable ignored) {
        }
        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (Throwable ignored) {
            }
        }
        if (fileMatched) {
            arrayList.add(11);
        }
        boolean portOpen = false;
        Socket socket = null;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(StringFog.decrypt("", ""), 27042), 100);
            portOpen = true;
        } catch (Throwable ignored) {
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Throwable ignored) {
            }
        }
        if (portOpen) {
            arrayList.add(12);
        }
        boolean detectionFileFound = false;
        for (String path : detectionFilePaths) {
            try {
                if (new File(path).exists()) {
                    detectionFileFound = true;
                    break;
                }
            } catch (SecurityException e) {
            }
        }
        if (detectionFileFound) {
            arrayList.add(13);
        }
        boolean classFound = false;
        try {
            Class.forName(StringFog.decrypt("", ""));
            classFound = true;
        } catch (ClassNotFoundException e) {
        }
        if (classFound) {
            arrayList.add(15);
        }
        PackageManager packageManager = context.getPackageManager();
        boolean packageFound = false;
        for (String packageName : rootPackageNames) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                packageFound = true;
                break;
            } catch (Throwable ignored) {
            }
        }
        if (packageFound) {
            arrayList.add(16);
        }
        boolean probeFileFound = false;
        for (String path : probeFilePaths) {
            try {
                if (new File(path).exists()) {
                    probeFileFound = true;
                    break;
                }
            } catch (SecurityException e) {
            }
        }
        if (probeFileFound) {
            arrayList.add(17);
        }
        if (Debug.isDebuggerConnected()) {
            arrayList.add(18);
        }
        boolean debugFlagSet = false;
        try {
            if (Debug.isDebuggerConnected()) {
                debugFlagSet = true;
            } else {
                Process process2 = Runtime.getRuntime().exec(StringFog.decrypt("", ""));
                BufferedReader bufferedReader4 = new BufferedReader(new InputStreamReader(process2.getInputStream()));
                boolean valueMatched;
                try {
                    String readLine3 = bufferedReader4.readLine();
                    process2.waitFor();
                    valueMatched = readLine3 != null && readLine3.trim().equals(StringFog.decrypt("", ""));
                } finally {
                    bufferedReader4.close();
                }
                debugFlagSet = valueMatched;
            }
        } catch (Throwable ignored) {
        }
        if (debugFlagSet) {
            arrayList.add(19);
        }
        boolean rootFileFound = false;
        for (String path : rootFilePaths) {
            try {
                if (new File(path).exists()) {
                    rootFileFound = true;
                    break;
                }
            } catch (SecurityException e) {
            }
        }
        if (rootFileFound) {
            arrayList.add(20);
        }
        int size = arrayList.size();
        boolean rootDetected = false;
        boolean emulatorDetected = false;
        boolean debuggerDetected = false;
        boolean suspiciousFile = false;
        // signal codes 10-14, 15-17, 18-19 and 20 each map to one result flag
        for (int i = 0; i < size; i++) {
            int intValue = ((Integer) arrayList.get(i)).intValue();
            if (intValue >= 10 && intValue <= 14) {
                rootDetected = true;
            } else if (intValue >= 15 && intValue <= 17) {
                emulatorDetected = true;
            } else if (intValue == 18 || intValue == 19) {
                debuggerDetected = true;
            } else if (intValue == 20) {
                suspiciousFile = true;
            }
        }
        return new DetectionResult(rootDetected, emulatorDetected, debuggerDetected, suspiciousFile, arrayList);
    }
}
