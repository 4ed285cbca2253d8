/*
 * Calls the activity forwards to its light backend; checkDevice answers through
 * IUiInterface.deviceCheckDone.
 */
package com.motorola.dlight;

public interface ILightHandler {
    public abstract void onResume();
    public abstract void onPause();
    public abstract void onConfigurationChanged();
    public abstract void toggleLightStatus();
    public abstract void checkDevice();
}
