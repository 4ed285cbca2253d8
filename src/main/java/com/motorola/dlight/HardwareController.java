/*
 * LED controller that switches the flashlight through the system "hardware" binder service using
 * IHardwareService. Each call looks the service up again, so nothing is cached between calls.
 * checkAvailable only tests whether the service is registered and does not call it. Security and
 * remote exceptions are logged and reported as false, and a missing service is logged the same
 * way.
 */
package com.motorola.dlight;

import android.os.IBinder;
import android.os.IHardwareService;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class HardwareController implements ILedController {

    /* Static method to determine if the device supports the flashlight
     * through the hardware service.
     * This is done by checking whether the "hardware" service exists.
     *
     * @return boolean True if the hardware service is available
     */
    public static boolean checkAvailable() {
        // Starts as true and becomes false only when the service lookup returns null.
        boolean ret = true;
        IBinder b = ServiceManager.getService("hardware");
        if (b == null) {
            ret = false;
        }
        return ret;
    }

    /* (non-Javadoc)
     * @see com.motorola.dlight.ILedController#isTurnedOn()
     */
    @Override
    public boolean isTurnedOn() {
        boolean result = false;

        // asInterface returns null when the lookup gives no binder, which leads to the else
        // branch.
        IHardwareService hardware = IHardwareService.Stub
                .asInterface(ServiceManager.getService("hardware"));
        if (hardware != null) {
            try {
                // The value the service reports; it stays false if the call throws.
                result = hardware.getFlashlightEnabled();
            } catch (SecurityException ex) {
                Log.e(Common.TAG, "Security exception");
            } catch (RemoteException ex) {
                Log.e(Common.TAG, "Remote exception\n");
            }
        } else {
            Log.e(Common.TAG, "hardware pointer is null");
        }
        return result;
    }

    @Override
    public boolean turnOff() {
        return setFlashLight(false);
    }

    @Override
    public boolean turnOn() {
       return setFlashLight(true);
    }

    private boolean setFlashLight(boolean lightOn) {
        boolean result = false;
        IHardwareService hardware = IHardwareService.Stub
                .asInterface(ServiceManager.getService("hardware"));
        if (hardware != null) {
            try {
                hardware.setFlashlightEnabled(lightOn);
                // True only if the binder call returned without an exception.
                result = true;
            } catch (SecurityException ex) {
                Log.e(Common.TAG, "Security exception");
            } catch (RemoteException ex) {
                Log.e(Common.TAG, "Remote exception");
            }
        } else {
            Log.e(Common.TAG, "hardware pointer is null\n");
        }
        return result;
    }

}
