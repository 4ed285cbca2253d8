/*
 * Starts DroidLight on a simulated camera with torch support and prints the title, the warning
 * text and, if one is showing, the dialog's title; it asserts nothing.
 */
package com.motorola.dlight;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts DroidLight on a camera phone with torch mode and prints what its screen shows. Left out
 * of the test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Phone.torchCamera();
        DroidLight activity = Phone.start().get();
        System.out.println("Title:   " + activity.getTitle());
        System.out.println("Screen:  " + ((TextView) activity.findViewById(R.id.light_warning)).getText());
        AlertDialog dialog = Phone.dialog();
        // With this check, a start with no dialog prints two lines instead of throwing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:  " + org.robolectric.Shadows.shadowOf(dialog).getTitle());
        }
    }
}
