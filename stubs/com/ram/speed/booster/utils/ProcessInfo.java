/* Stand-in for the RAM booster library's ProcessInfo: a running process found by a scan and its packages. */
package com.ram.speed.booster.utils;

public class ProcessInfo {

    private final String processName;
    private final String[] packageNames;

    public ProcessInfo(String processName, String[] packageNames) {
        this.processName = processName;
        this.packageNames = packageNames;
    }

    public String getProcessName() {
        return processName;
    }

    /** The packages running in the process; these are what a clean kills. */
    public String[] getPackageNames() {
        return packageNames;
    }
}
