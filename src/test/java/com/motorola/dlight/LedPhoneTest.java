/*
 * Checks DroidLight's two LED paths: a sysfs brightness file that the app writes and reads, and a
 * registered "hardware" binder service whose Stub records the flashlight flag. The node exists
 * only in tests that call makeNode, and it is removed after each test. hardwarePhone sets the
 * device model and registers the service. The timer test reaches DroidLightOld's timer tasks
 * through reflection and an inner-class instance and runs them directly, so it never waits fifteen
 * minutes.
 */
package com.motorola.dlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.IHardwareService;

import java.io.File;
import java.nio.file.Files;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * DroidLight on LED phones: the sysfs node, the "hardware" service and the 15-minute limit. The
 * node is made in the private /sys/class of stubs/sysfs-class.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class LedPhoneTest {

    private static final File NODE = new File("/sys/class/leds/flashlight/brightness");

    /**
     * mkdirs creates leds/flashlight when needed, and writeString replaces the whole file, so a
     * later node() sees exactly this value.
     */
    private static void makeNode(String value) throws Exception {
        NODE.getParentFile().mkdirs();
        Files.writeString(NODE.toPath(), value);
    }

    private static String node() throws Exception {
        return Files.readString(NODE.toPath());
    }

    /**
     * The model string and the registered service come before start; the returned Stub lets the
     * test read what the app set.
     */
    private static IHardwareService.Stub hardwarePhone() {
        ShadowBuild.setModel("droid2 global");
        IHardwareService.Stub hardware = new IHardwareService.Stub();
        ShadowServiceManager.addBinderService("hardware", IHardwareService.class, hardware);
        return hardware;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, for work done off the test thread,
        // then fails if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @After
    public void removeNode() {
        NODE.delete();
        NODE.getParentFile().delete();
        NODE.getParentFile().getParentFile().delete();
    }

    @Test
    public void sysfsNodeSwitchesLight() throws Exception {
        makeNode("0");
        DroidLight activity = Phone.start().get();
        // With the node present at start, the activity builds a DroidLightOld light.
        assertTrue(ReflectionHelpers.getField(activity, "mLight") instanceof DroidLightOld);

        Phone.press(DialogInterface.BUTTON_POSITIVE);
        // The app writes "100" for on and "0" for off with no trailing newline, since node()
        // returns the file unchanged.
        assertEquals("100", node());
        assertEquals(Phone.ON, Phone.screen(activity));
        Phone.clickLight(activity);
        assertEquals("0", node());
        assertEquals(Phone.OFF, Phone.screen(activity));
    }

    @Test
    public void directControllerReadsFirstCharacter() throws Exception {
        DirectLedController controller = new DirectLedController();
        // There is no node yet, because the @After method removed it, and a missing file reads as
        // off instead of throwing.
        assertFalse(controller.isTurnedOn());
        // Only the first character counts, so "1\n" reads as on despite the newline.
        makeNode("1\n");
        assertTrue(controller.isTurnedOn());
        makeNode("0\n");
        assertFalse(controller.isTurnedOn());
    }

    @Test
    public void hardwareServiceSwitchesLight() {
        IHardwareService.Stub hardware = hardwarePhone();
        DroidLight activity = Phone.start().get();

        Phone.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(hardware.getFlashlightEnabled());
        assertEquals(Phone.ON, Phone.screen(activity));
        Phone.clickLight(activity);
        assertFalse(hardware.getFlashlightEnabled());
        assertEquals(Phone.OFF, Phone.screen(activity));
    }

    @Test
    public void lightGoesOffAfterTimeLimit() throws Exception {
        IHardwareService.Stub hardware = hardwarePhone();
        DroidLight activity = Phone.start().get();
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        DroidLightOld light = ReflectionHelpers.getField(activity, "mLight");
        NotificationManager manager = activity.getSystemService(NotificationManager.class);

        // Once time_left reaches 14 the notification still reads 15 minutes; one run of
        // currentNotifyTimerTask by hand then moves the text to 14.
        waitFor(() -> (int) ReflectionHelpers.getField(light, "time_left") == 14);
        Notification notification = shadowOf(manager).getNotification(DroidLightOld.NOTIFICATION_ID);
        assertEquals("The light turns off in 15 minutes.", text(notification));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(DroidLight.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        ((TimerTask) ReflectionHelpers.getStaticField(DroidLightOld.class, "currentNotifyTimerTask")).run();
        assertEquals("The light turns off in 14 minutes.",
                text(shadowOf(manager).getNotification(DroidLightOld.NOTIFICATION_ID)));

        // A fresh LightTimerTask run directly takes the place of the fifteen-minute limit running
        // out, and idle drains the main looper before the checks.
        light.new LightTimerTask().run();
        Phone.idle();
        assertFalse(hardware.getFlashlightEnabled());
        assertEquals("The light was on for 15 minutes and has been turned off.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(manager).getNotification(DroidLightOld.NOTIFICATION_ID));
        assertEquals(Phone.OFF, Phone.screen(activity));

        Phone.clickLight(activity);
        // Turning the light back on brings the notification back only after a delay, so the test
        // waits for it; turning the light off removes it at once.
        waitFor(() -> shadowOf(manager).getNotification(DroidLightOld.NOTIFICATION_ID) != null);
        Phone.clickLight(activity);
        assertNull(shadowOf(manager).getNotification(DroidLightOld.NOTIFICATION_ID));
    }
}
