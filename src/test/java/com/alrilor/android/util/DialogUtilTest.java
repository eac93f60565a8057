/*
 * Tests DialogUtil's confirm and text dialogs under Robolectric by pressing buttons on the most
 * recently shown dialog and recording what the callbacks receive. Each test opens a fresh dialog
 * before every click, because click always acts on the latest one.
 */
package com.alrilor.android.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    /**
     * A new activity for each test instance, taken through create, start and resume, so the
     * dialogs have a window to attach to.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private void click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Runs callbacks posted to the main looper, so the listener has fired before the test
        // asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void confirmDialogCallsBackWithTheAnswer() {
        List<Boolean> answers = new ArrayList<>();
        DialogUtil.confirmDialog(activity, "Delete?", answers::add);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        DialogUtil.confirmDialog(activity, "Delete?", answers::add);
        click(AlertDialog.BUTTON_NEGATIVE);
        // The positive press gives true and the negative press gives false, in call order.
        assertEquals(List.of(true, false), answers);
    }

    @Test
    public void textDialogRunsItsListenerOnOkOnly() {
        List<Integer> clicks = new ArrayList<>();
        DialogUtil.showTextDialog(activity, com.zenreren.android.std.R.string.app_name, new EditText(activity), (dialog, which) -> clicks.add(which));
        click(AlertDialog.BUTTON_NEGATIVE);
        DialogUtil.showTextDialog(activity, com.zenreren.android.std.R.string.app_name, new EditText(activity), (dialog, which) -> clicks.add(which));
        click(AlertDialog.BUTTON_POSITIVE);
        // The negative press adds nothing, so the listener runs only for OK.
        assertEquals(List.of(AlertDialog.BUTTON_POSITIVE), clicks);
    }
}
