/*
 * Callbacks a light handler uses to update the screen, report that no torch is available, or
 * finish the device check.
 */
package com.motorola.dlight;

public interface IUiInterface {
    public abstract void updateScreen(boolean isOn);
    public abstract void reportIncapable();
    public abstract void deviceCheckDone(boolean isOk);
}
