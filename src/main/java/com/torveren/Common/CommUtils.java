/*
 * Static helpers for short user feedback on Android: a toast, a vibration, the default
 * notification sound, and hiding the soft keyboard.
 */
package com.torveren.Common;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class CommUtils {
    public static void showToast(Context context, CharSequence text)
    {
        int duration = Toast.LENGTH_SHORT;
        Toast.makeText(context, text, duration).show();
    }
    public static void vibrate(Context context)
    {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 1000 milliseconds; the app needs the vibrate permission declared for this
        // call to run.
        v.vibrate(1000);
    }
    public static void bell(Context context)
    {
        // Any exception from lookup or playback is printed and swallowed, so the caller never sees
        // a failure.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void hideKeyboard(Activity activity)
    {
        View v = activity.getCurrentFocus();
        // Without a focused view there is no window token to target, so nothing is hidden.
        if (v != null)  {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
