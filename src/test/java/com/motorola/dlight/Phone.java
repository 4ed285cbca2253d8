/*
 * Helpers that play the phone's part around DroidLight under Robolectric. torchCamera must run
 * before start for the app to find torch support. start brings the activity to resumed and fires
 * the surface callbacks. press, clickLight and idle perform input and then drain the main looper,
 * so screen reads the settled state.
 */
package com.motorola.dlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The phone's part for DroidLight under Robolectric: a camera with torch mode, the window's
 * surface callbacks, and what the screen shows.
 */
final class Phone {

    static final String ON = "on: The light is on. Press the bulb to turn it off.";
    static final String OFF = "off: The light is off. Press the bulb to turn it on.";

    static void torchCamera() {
        // Releasing the camera after setting flash-mode-values frees it for the app's own open,
        // which the tests expect to find off and torch supported.
        Camera camera = Camera.open(0);
        Camera.Parameters params = camera.getParameters();
        params.set("flash-mode-values", "off,torch");
        camera.setParameters(params);
        camera.release();
    }

    /** Starts DroidLight as the launcher does, then lets the window create its surface. */
    static ActivityController<DroidLight> start() {
        ActivityController<DroidLight> controller = Robolectric.buildActivity(DroidLight.class).setup();
        SurfaceView surface = controller.get().findViewById(R.id.surface_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Robolectric's fake holder only records callbacks, so surfaceCreated is fired by hand for
        // each callback the app added.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static void clickLight(DroidLight activity) {
        activity.findViewById(R.id.android_button).performClick();
        idle();
    }

    /** The image resource and the text that the screen shows for the light. */
    static String screen(DroidLight activity) {
        ImageButton button = activity.findViewById(R.id.android_button);
        TextView text = activity.findViewById(R.id.light_warning);
        int image = shadowOf(button.getDrawable()).getCreatedFromResId();
        // For example, the on drawable with the on text gives ON, while an unknown drawable gives
        // a "?: " prefix that matches neither constant.
        return (image == R.drawable.on ? "on: " : image == R.drawable.off ? "off: " : "?: ") + text.getText();
    }
}
