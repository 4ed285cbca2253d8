/*
 * Drives DroidLight through Robolectric on a simulated camera phone, mostly by way of the Phone
 * helper. Each test first gives camera 0 torch support or leaves it out, then starts the activity
 * and answers the licence dialog. It then checks the screen, the camera's flash mode and the
 * stored first-use flag. Internal state is read by reflection, through the activity's mLight field
 * and then that object's mCamera, so renaming either field breaks these tests at run time instead
 * of at compile time.
 */
package com.motorola.dlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** DroidLight on a camera phone: the start, the licence dialog and the torch. */
@RunWith(RobolectricTestRunner.class)
public class DroidLightTest {

    /**
     * Two reflective hops, the activity's mLight and then its mCamera, so the tests see the very
     * Camera the app opened.
     */
    private static Camera camera(DroidLight activity) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mLight"), "mCamera");
    }

    /**
     * A missing IsDebut entry reads as true, so a fresh install counts as a first start until the
     * licence is accepted.
     */
    private static boolean debut(DroidLight activity) {
        return activity.getSharedPreferences("DroidLightPrefs", Context.MODE_PRIVATE).getBoolean("IsDebut", true);
    }

    @Test
    public void firstStartShowsMainScreenAndLicenceDialog() {
        Phone.torchCamera();
        DroidLight activity = Phone.start().get();

        assertEquals("DroidLight flashlight", activity.getTitle());
        assertEquals(Phone.OFF, Phone.screen(activity));
        assertTrue(ReflectionHelpers.getField(activity, "mLight") instanceof DroidLightWithCamera);
        AlertDialog dialog = Phone.dialog();
        assertTrue(dialog.isShowing());
        assertEquals("End user licence agreement", shadowOf(dialog).getTitle());
        assertTrue(((TextView) dialog.findViewById(R.id.eula_content)).getText().length() > 0);
        // Not being cancelable and consuming the search key keep the licence from being dismissed
        // without a choice: the key event returns true and the dialog stays up.
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void agreeRecordsFirstUseAndTurnsTorchOn() {
        Phone.torchCamera();
        DroidLight activity = Phone.start().get();
        Phone.press(DialogInterface.BUTTON_POSITIVE);

        assertFalse(debut(activity));
        // Torch mode can only be set because torchCamera listed it among the camera's
        // flash-mode-values before the app started.
        assertEquals("torch", camera(activity).getParameters().getFlashMode());
        assertEquals(Phone.ON, Phone.screen(activity));
    }

    @Test
    public void dontAgreeClosesWithLightOff() {
        Phone.torchCamera();
        DroidLight activity = Phone.start().get();
        Phone.press(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(activity.isFinishing());
        assertTrue(debut(activity));
        // Comparing from the literal's side keeps this from throwing if the app never set a flash
        // mode at all.
        assertFalse("torch".equals(camera(activity).getParameters().getFlashMode()));
    }

    @Test
    public void laterStartTurnsLightOnWithoutDialog() {
        Phone.torchCamera();
        ActivityController<DroidLight> first = Phone.start();
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        // Destroying the first activity leaves IsDebut=false saved in preferences, and the second
        // start reads that value.
        first.pause().stop().destroy();

        DroidLight activity = Phone.start().get();
        // Phone.dialog returns the latest dialog ever shown, here the first run's dismissed
        // licence dialog unless this run opens a new one, so a fresh licence prompt makes this
        // fail.
        assertFalse(Phone.dialog().isShowing());
        assertEquals("torch", camera(activity).getParameters().getFlashMode());
        assertEquals(Phone.ON, Phone.screen(activity));
    }

    @Test
    public void buttonTogglesTorch() {
        Phone.torchCamera();
        DroidLight activity = Phone.start().get();
        Phone.press(DialogInterface.BUTTON_POSITIVE);

        Phone.clickLight(activity);
        assertEquals("off", camera(activity).getParameters().getFlashMode());
        assertEquals(Phone.OFF, Phone.screen(activity));
        Phone.clickLight(activity);
        assertEquals("torch", camera(activity).getParameters().getFlashMode());
        assertEquals(Phone.ON, Phone.screen(activity));
    }

    @Test
    public void cameraWithoutTorchIsIncapable() {
        // No torchCamera call, so the camera offers no torch mode and the app gives up before any
        // licence dialog is built.
        DroidLight activity = Phone.start().get();

        assertEquals("This phone's flash cannot be used as a flashlight.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(Phone.dialog());
    }

    /** A phone whose camera fails to open. */
    @Implements(Camera.class)
    public static class CameraThatFailsToOpen extends ShadowCamera {
        /**
         * Only the no-argument Camera.open is replaced to return null; Camera.open(int), which
         * torchCamera uses, keeps its usual shadow.
         */
        @Implementation
        protected static Camera open() {
            return null;
        }
    }

    @Test
    @Config(shadows = CameraThatFailsToOpen.class)
    public void cameraThatFailsToOpenLeavesLightOff() {
        DroidLight activity = Phone.start().get();
        assertEquals(Phone.OFF, Phone.screen(activity));
        // With no camera, a click must leave both the icon and the text showing off.
        Phone.clickLight(activity);
        assertEquals(Phone.OFF, Phone.screen(activity));
    }

    @Test
    public void pauseReleasesCameraAndCloses() {
        Phone.torchCamera();
        ActivityController<DroidLight> controller = Phone.start();
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        // Captured before pause, so the check is made on the Camera the app held while the light
        // was on.
        Camera camera = camera(controller.get());

        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void configurationChangeRereadsState() {
        Phone.torchCamera();
        ActivityController<DroidLight> controller = Phone.start();
        DroidLight activity = controller.get();
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        ((TextView) activity.findViewById(R.id.light_warning)).setText("");

        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        // The same instance means the activity handled the change itself and was not recreated.
        assertSame(activity, controller.get());
        assertEquals(Phone.ON, Phone.screen(activity));
    }
}
