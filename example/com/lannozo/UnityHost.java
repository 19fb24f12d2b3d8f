// The start: does the Unity side's part, which no registry serves. Robolectric creates GameApp
// from the manifest; one Activity stands for Unity's player activity. Each line of the calls file
// (-Dcalls) is a step: a plug-in method called by name as AndroidJavaClass.CallStatic does, or
// one of the player's own: tap, back, wait,SECONDS. Every log line of the app is printed after
// the step that caused it, what Unity receives under the tag "Unity". -Dscreen=FILE.png saves the
// activity's window at the end.
package com.lannozo;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * NATIVE graphics mode lets the final drawing of the window produce real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHost {

    /**
     * Count of ShadowLog entries already printed; the log keeps the whole run, so each printLog
     * prints only the newer lines.
     */
    private int printed = 0;

    @Test
    public void run() throws Exception {
        // setup() creates, starts and resumes the activity; this one instance fills every plug-in
        // parameter of type Activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        printLog();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            // The limit -1 keeps trailing empty fields: "InitAOL,site,,," gives five fields, so
            // the four String parameters get "site", "", "" and "".
            String[] fields = line.split(",", -1);
            // Taken before the step runs, so tap and back act on a dialog an earlier step showed;
            // it is null until one has been shown.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (fields[0].equals("tap")) {
                boolean dialogShows = null != dialog && dialog.isShowing();
                // A showing full-screen ad covers the banner, so the dialog's content is tapped
                // instead of the banner layout.
                ViewGroup front = dialogShows ? dialog.findViewById(android.R.id.content) : AOLUnityPlugin._layout;
                front.getChildAt(0).performClick();
            } else if (fields[0].equals("back")) {
                dialog.onBackPressed();
            } else if (fields[0].equals("wait")) {
                // "wait,3600" reaches the interstitial stub's one-hour expiry.
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(fields[1])));
            } else {
                call(fields, activity);
            }
            // The ad stubs post their callbacks, so only this idle lets them run and log before
            // the printing.
            shadowOf(getMainLooper()).idle();
            printLog();
        }
        String screen = System.getProperty("screen");
        if (null != screen) {
            View window = activity.getWindow().getDecorView();
            // Sized to the decor view, so the PNG holds the activity window with its banner;
            // dialogs have their own windows.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(screen)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** String and boolean arguments from the fields; an Activity parameter gets the activity. */
    private static void call(String[] fields, Activity activity) throws Exception {
        for (Method method : AOLUnityPlugin.class.getMethods()) {
            if (method.getName().equals(fields[0])) {
                Class<?>[] types = method.getParameterTypes();
                Object[] arguments = new Object[types.length];
                // Parameter i reads field i + 1; an Activity parameter skips its field, and a
                // boolean is true only for "true" in any case.
                for (int i = 0; i < types.length; i++) {
                    arguments[i] = types[i] == Activity.class ? activity
                            : types[i] == boolean.class ? (Object) Boolean.parseBoolean(fields[i + 1]) : fields[i + 1];
                }
                Object result = method.invoke(null, arguments);
                if (method.getReturnType() != void.class) {
                    System.out.println("  returns " + result);
                }
                return;
            }
        }
        // An unknown name ends the whole run.
        throw new NoSuchMethodException(fields[0]);
    }

    private void printLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printed < logs.size(); printed++) {
            ShadowLog.LogItem item = logs.get(printed);
            // Priorities run from VERBOSE (2) to ASSERT (7), so INFO (4) indexes 'I', giving "
            // I/Unity: ...".
            System.out.println("  " + "VDIWEA".charAt(item.type - Log.VERBOSE) + "/" + item.tag + ": " + item.msg);
        }
    }
}
