/*
 * Main activity that chooses a light backend, shows a toggle button and makes the user accept a
 * license dialog before first use. onCreate chooses the backend by matching Build.MODEL against
 * three lists, or by probing when no list matches, and wraps the result in either
 * DroidLightWithCamera or DroidLightOld. The handler calls back through IUiInterface to update the
 * picture and text, to report that no torch is available, or to finish the device check. While the
 * stored "IsDebut" flag is still true, onResume runs checkDevice instead of turning on the light;
 * agreeing to the license clears that flag and resumes the handler.
 */
package com.motorola.dlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 
 *         This is the main activity of the DroidLight application.
 *         This activity will show the flash light with a picture.
 *         When the picture is pressed, the status of the light will
 *         be toggled.
 */
public class DroidLight extends Activity implements IUiInterface {

    /**
     * Same text as Common.TAG; used for this activity's own log messages.
     */
    public static final String TAG = "DroidLight";

    private static final String PREFS_NAME = "DroidLightPrefs";
    /**
     * Id that deviceCheckDone passes to showDialog and that onCreateDialog matches.
     */
    private static final int DLG_ID_END_USER_LICENSE_AGREEMENT = 0;

    /**
     * UNKNOWN means only that no model list matched; it makes determineInterfaceType probe the
     * device instead.
     */
    private enum InterfaceType {
        UNKNOWN,
        HW_INTERFACE,
        DIRECT_INTERFACE,
        CAMERA_INTERFACE
    }

    /**
     * Build.MODEL values, compared without regard to case, that use the hardware service; this
     * list is checked first, so a model that appears in several lists gets HW_INTERFACE.
     */
    private static final String[] sHwInterfaceModles = {
        "Droid",
        "Milestone",
        "MB525",
        "DROID2",
        "DROIDX",
        "DROID2 GLOBAL",
        "MotoA953"
    };

    /* Models (by Build.MODEL) that use the sysfs flashlight node directly */
    private static final String[] sDirectInterfaceModles = {
    };

    /* Models (by Build.MODEL) that only support the camera LED driver */
    private static final String[] sCameraInterfaceModles = {
    };

    private boolean isMotorolaPhone() {
        return Build.MANUFACTURER.equalsIgnoreCase("motorola");
    }
    /**
     * Returns the first match in the order HW, direct, camera, or UNKNOWN if nothing matches; for
     * example, a model reported as "droidx" matches "DROIDX" and returns HW_INTERFACE.
     */
    private InterfaceType checkInterfaceTypeByModel() {
        for (String model : sHwInterfaceModles) {
            if (Build.MODEL.equalsIgnoreCase(model)) {
                Log.v(TAG, "Selecting HW Interface");
                return InterfaceType.HW_INTERFACE;
            }
        }
        for (String model : sDirectInterfaceModles) {
            if (Build.MODEL.equalsIgnoreCase(model)) {
                Log.v(TAG, "Selecting Direct Interface");
                return InterfaceType.DIRECT_INTERFACE;
            }
        }
        for (String model : sCameraInterfaceModles) {
            if (Build.MODEL.equalsIgnoreCase(model)) {
                Log.v(TAG, "Selecting Camera Interface");
                return InterfaceType.CAMERA_INTERFACE;
            }
        }
        return InterfaceType.UNKNOWN;
    }
    /**
     * If the lists give UNKNOWN, probing replaces it: a usable sysfs file gives direct, otherwise
     * a Motorola phone below FROYO with the hardware service registered gives HW, and anything
     * else gives camera. The result is therefore never UNKNOWN.
     */
    private InterfaceType determineInterfaceType() {
        InterfaceType type = checkInterfaceTypeByModel();

        /* Worst case determine the type programatically */
        if (type == InterfaceType.UNKNOWN) {
            /* Prefer the sysfs node, then the hardware service on older
             * Motorola phones, otherwise fall back to the camera.
             */
            if (DirectLedController.checkAvailable()) {
                type = InterfaceType.DIRECT_INTERFACE;
                Log.v(TAG, "Auto Selecting Direct Interface");
            } else if (isMotorolaPhone() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
                    && HardwareController.checkAvailable()) {
                type = InterfaceType.HW_INTERFACE;
                Log.v(TAG, "Auto Selecting HW Interface");
            } else {
                type = InterfaceType.CAMERA_INTERFACE;
                Log.v(TAG, "Auto Selecting Camera Interface");
            }
        }

        return type;
    }

    /**
     * Assigned in onCreate; every later lifecycle call and button click goes through it.
     */
    private ILightHandler mLight = null;

    private ImageButton iButton;
    private TextView iText;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setTitle(R.string.app_title);
        iButton = (ImageButton) findViewById(R.id.android_button);
        iText = (TextView) findViewById(R.id.light_warning);
        // Only the camera handler uses this surface, as the display for its preview.
        SurfaceView surface = (SurfaceView) findViewById(R.id.surface_view);

        InterfaceType type = determineInterfaceType();
        if (type == InterfaceType.CAMERA_INTERFACE) {
            mLight = new DroidLightWithCamera(surface, this);
        } else {
            ILedController cntl = null;
            if (type == InterfaceType.DIRECT_INTERFACE) {
                cntl = new DirectLedController();
            } else {
                // Reached only for HW_INTERFACE, since determineInterfaceType never returns
                // UNKNOWN.
                cntl = new HardwareController();
            }
            // The activity is passed twice: once as the Context for notifications and toasts, and
            // once as the UI callback.
            mLight = new DroidLightOld(this, cntl, this);
        }

        iButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLight != null){
                    mLight.toggleLightStatus();
                }

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a handler there is no light to drive, so the activity closes.
        if (mLight == null) {
            finish();
        } else if (isFirstUseTheApp()) {
            mLight.checkDevice();
        } else {
            mLight.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLight == null) {
            finish();
        } else {
            mLight.onPause();
            // The camera handler has just released the camera, so the activity closes. The LED
            // handler's onPause does nothing, so that light and its timers keep running while the
            // app is in the background.
            if (mLight instanceof DroidLightWithCamera) {
                finish();
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mLight != null) {
            mLight.onConfigurationChanged();
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Returns null for any id other than the license dialog.
        Dialog dialog = null;
        switch (id) {
        case DLG_ID_END_USER_LICENSE_AGREEMENT:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (builder != null) {
                View view = View.inflate(this, R.layout.eulaview, null);

                builder.setTitle(R.string.EndUserLicenseTitle);
                builder.setView(view);
                // The dialog cannot be cancelled, and the key listener consumes the search key, so
                // the user has to press one of the two buttons.
                builder.setCancelable(false);
                builder.setOnKeyListener(mKeyListener);
                builder.setPositiveButton(R.string.EndUserLicense_iAgree, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved first, so the next onResume skips the check and goes
                        // straight to the handler's onResume.
                        setTheAppBeUsed();
                        if (mLight != null) {
                            mLight.onResume();
                        }
                    }
                });

                builder.setNegativeButton(R.string.EndUserLicense_iDontAgree, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                dialog = builder.create();
            }
            break;

        default:
            break;
        }
        return dialog;
    }

    private DialogInterface.OnKeyListener mKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes the search key; every other key is passed on unhandled.
            return event.getKeyCode() == KeyEvent.KEYCODE_SEARCH;
        }
    };

    private boolean isFirstUseTheApp() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_WORLD_WRITEABLE);
        // "IsDebut" defaults to true when it has never been written, so a fresh install counts as
        // first use.
        boolean firstOpen = settings.getBoolean("IsDebut", true);
        return firstOpen;
    }
    private void setTheAppBeUsed() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_WORLD_WRITEABLE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("IsDebut", false);
        // commit writes the change synchronously before the light is turned on.
        editor.commit();
    }

    @Override
    public void updateScreen(boolean isOn) {
        // The "on" picture is paired with the text about switching off, and the "off" picture with
        // the other warning.
        if (isOn) {
            iButton.setImageDrawable(getResources().getDrawable(R.drawable.on));
            iText.setText(R.string.flash_light_warning_off);
        } else {
            iButton.setImageDrawable(getResources().getDrawable(R.drawable.off));
            iText.setText(R.string.flash_light_warning);
        }
    }

    @Override
    public void reportIncapable() {
        Toast t = Toast.makeText(this, getResources().getString(R.string.flash_light_incapable), Toast.LENGTH_SHORT);
        t.show();
        // Closes the activity after the toast, because the camera has no torch mode.
        finish();
    }

    @Override
    public void deviceCheckDone(boolean isOk) {
        if (isOk) {
            showDialog(DLG_ID_END_USER_LICENSE_AGREEMENT);
        } else {
            Toast t = Toast.makeText(this, getResources().getString(R.string.flash_light_incapable), Toast.LENGTH_SHORT);
            t.show();
            finish();
        }
    }
}
