/*
 * Runs the app's launcher activity on Robolectric after Host.start and prints its view tree to
 * standard output, one line per visible view. The launcher is found through the package manager
 * from the manifest, so the printout follows whichever activity is declared there.
 */
package x.Studio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app on Robolectric, its host here: does the host's part, launches the manifest's
 * launcher activity and prints what its screen shows. Not in the default test run; the README
 * gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    @Test
    public void start() throws Exception {
        Host.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves the MAIN/LAUNCHER intent limited to the app's own package, so no other
        // package's activity can match.
        ResolveInfo found = app.getPackageManager().resolveActivity(launcher, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(found.activityInfo.name);
        // The launcher intent is passed on, so the activity sees the same intent a home screen
        // would give it.
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        System.out.println("Screen of " + type.getName() + ":");
        print(activity.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // An invisible view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Views without an id print only their class; the others add the id's resource entry name.
        if (view.getId() != View.NO_ID) {
            line.append(" ").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line.append(" \"").append(text.getText()).append('"');
            if (text.getHint() != null) {
                line.append(" (hint \"").append(text.getHint()).append("\")");
            }
        }
        // Checkable views end in [x] when checked and [ ] otherwise, after any text.
        if (view instanceof CompoundButton) {
            line.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of children is indented two spaces more than its parent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
