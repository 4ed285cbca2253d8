/*
 * Switches the flashlight by writing ASCII brightness text to a sysfs brightness file, and reads
 * its state by checking the first byte of that file. The static checkAvailable probe is meant to
 * be called before an instance is created. turnOn and turnOff both go through setLight, which
 * opens the file for writing on every call, while isTurnedOn opens it again for reading. No state
 * is kept between calls, and every error is logged and reported as false.
 */
package com.motorola.dlight;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DirectLedController implements ILedController {
    private static final String FLASHLIGHT_PATH = "/sys/class/leds/flashlight/brightness";
    /**
     * Written as the text "100" rather than as a binary number; when read back, any first byte
     * other than '0' counts as on.
     */
    private static final byte[] LIGHT_ON_VALUE = {'1', '0', '0'};
    /**
     * A single '0' character, which isTurnedOn reads back as off.
     */
    private static final byte[] LIGHT_OFF_VALUE = {'0'};
    private static final boolean DBG = false;

    /**
     * Static method to determine if the device supports the direct flashlight
     * interface. This is done by checking whether the flashlight sysfs
     * brightness entry exists and can be read and written.
     *
     * @return boolean True if the flashlight sysfs entry is usable
     */
    public static boolean checkAvailable() {
        boolean ret = false;

        File flashlightFile = new File(FLASHLIGHT_PATH);
        // Read and write access are both needed, because isTurnedOn reads the same file that
        // setLight writes.
        if (flashlightFile != null && flashlightFile.exists() &&
                flashlightFile.canRead() && flashlightFile.canWrite()) {
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean turnOn() {
        return setLight(true);
    }

    @Override
    public boolean turnOff() {
        return setLight(false);
    }

    /* (non-Javadoc)
     * @see com.motorola.dlight.ILedController#isTurnedOn()
     */
    @Override
    public boolean isTurnedOn() {
        boolean ret = false;
        try {
            FileInputStream file = new FileInputStream(new File(FLASHLIGHT_PATH));
            try {
                // Only the first byte is examined, and five bytes is enough to hold values such as
                // "100".
                byte[] brightness = new byte[5];
                file.read(brightness);
                // The comparison is with the character '0', so "0" means off and "100" or "255"
                // mean on.
                if (brightness[0] != '0') {
                    ret = true;
                }
            } catch (IOException e) {
                Log.e(Common.TAG, "fail to read value!");
            }
            try {
                file.close();
            } catch (IOException e) {
                Log.e(Common.TAG, "Error to close file");
            }

        } catch (FileNotFoundException e) {
            Log.e(Common.TAG, "File not found!");
        } catch (SecurityException e) {
            Log.e(Common.TAG, "Security exception!");
        }
        return ret;
    }

    private static boolean setLight(boolean bLightOn) {
        boolean ret = false;
        try {
			FileOutputStream file = new FileOutputStream(new File(FLASHLIGHT_PATH));
			try {
				if (bLightOn == true) {
					file.write(LIGHT_ON_VALUE);
				} else {
					file.write(LIGHT_OFF_VALUE);
				}
				// The result is true once the write returns without an exception; a later failure
				// to close the file does not change it.
				ret = true;
			} catch (IOException e) {
				Log.e(Common.TAG, "unable to set flashlight");
			}
			try {
				file.close();
			} catch (IOException e) {
				Log.e(Common.TAG, "Error to close file");
			}

		} catch (FileNotFoundException e) {
			Log.e(Common.TAG, "File not found!");
		} catch (SecurityException e) {
			Log.e(Common.TAG, "Security exception!");
		}
        return ret;
    }

}
