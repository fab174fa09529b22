/*
 * Reads the launch intent from the package manager, loads the named class as an Activity, and runs
 * it through Robolectric's full lifecycle. print then walks the decor view depth-first. For each
 * view with an app resource id it prints the class name, the id name and, for text views, the
 * quoted text. Every line uses the same indent, so the output is a flat list.
 */
package add.audio.tovideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, Android's stand-in here: `mvn test -Dtest=Start` launches the
 * manifest's launcher activity and prints what it shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Keeps only ids whose top byte is 0x7f. A view with no id has the id -1, which shifts to
        // 0xff and is skipped before getResourceEntryName is asked for a name.
        if (view.getId() >>> 24 == 0x7f) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + " "
                    + view.getResources().getResourceEntryName(view.getId()) + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children get the same indent as their parent, so nesting is not shown.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
