/* Stand-in for the RAM booster library's CleanListener: told when a clean starts and the memory after it. */
package com.ram.speed.booster.interfaces;

public interface CleanListener {
    void onStarted();

    void onFinished(long availableRam, long totalRam);
}
