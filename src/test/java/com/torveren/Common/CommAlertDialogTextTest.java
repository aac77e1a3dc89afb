/*
 * Checks that each of the three buttons of CommAlertDialogText passes its own choice to the
 * listener, together with whatever the edit field holds at the moment of the click. A new dialog
 * is built and shown for each button. Its field is overwritten after show, and the reports are
 * collected in button order and compared at the end.
 */
package com.torveren.Common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import com.torveren.Common.CommAlertDialogDefine.ECommAlertSelected;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CommAlertDialogTextTest {
    @Test
    public void buttonsReportTheirChoiceAndTheTypedText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> reported = new ArrayList<>();
        CommAlertDialogTextSelectedListener listener = new CommAlertDialogTextSelectedListener() {
            public void OnButtonSelected(ECommAlertSelected selected, String text) {
                reported.add(selected + ":" + text);
            }
        };
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int button : buttons) {
            CommAlertDialogText dialog = new CommAlertDialogText(activity)
                    .setMessage("Name?").setText("first")
                    .setPositiveButton("Yes").setNegativeButton("No").setNeutralButton("Cancel")
                    .setOnSelectedListener(listener).show();
            // The text is typed after show, so a report carrying "first" would mean the listener
            // read the initial text and not the field's current content.
            dialog.aEditText_.setText("typed " + button);
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            // Runs the work the click posted to the main looper, so the listener has reported
            // before the next dialog is built.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL are -1, -2 and -3, so "typed -1"
        // must come back with ecasYES, "typed -2" with ecasNO and "typed -3" with ecasCANCEL.
        assertEquals(List.of("ecasYES:typed -1", "ecasNO:typed -2", "ecasCANCEL:typed -3"), reported);
    }
}
