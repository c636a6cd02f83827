/*
 * Runs under Robolectric on a 360 by 640 dp xhdpi screen with native graphics so views really
 * draw. tour starts TestServer, sets up StartActivity, waits until it is finishing, then builds
 * the activity it started as the main screen. It opens that screen's drawer without animation and
 * clicks every drawer row in turn. Each click's started intent, if there is one, is built into a
 * live activity and captured by show. The shots counter numbers the captures in the order they are
 * taken.
 */
package goko;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import goko.general.StartActivity;
import goko.ws2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, not a test: runs StartActivity against the store server replacement, follows
 * each screen that opens (the main screen, then each drawer entry's screen), prints the text that
 * each shows and saves a screenshot of it in target/tour. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppTour {
    private int shots;

    @Test
    public void tour() throws Exception {
        TestServer.start();
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        show(start);
        // getNextStartedActivity afterwards reads the intent that StartActivity started before
        // finishing.
        TestServer.await(start::isFinishing);
        Activity main = open(shadowOf(start).getNextStartedActivity());
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        show(main);
        ListView drawer = (ListView) main.findViewById(R.id.lV_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            // performItemClick goes through the drawer's own listener, so entryIntent decides; the
            // row view passed in is ignored by that listener.
            drawer.performItemClick(drawer.getChildAt(i), i, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            // Entries whose intent is null start nothing, so next is null and the tour moves on to
            // the next row.
            if (next != null) show(open(next));
        }
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component name and must be an Activity subclass; setup
        // takes it through create, start and resume to a visible state.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lets the screen's loads answer, then prints its text and saves its picture. */
    private void show(Activity activity) throws IOException {
        // A fixed 1.5 second wait, counted from now, lets pending server answers reach the screen
        // before it is captured.
        long end = System.currentTimeMillis() + 1500;
        TestServer.await(() -> System.currentTimeMillis() > end);
        View root = activity.getWindow().getDecorView();
        // Example: if MainActivity is the third capture, its name is 03-MainActivity.
        String name = String.format("%02d-%s", ++shots, activity.getClass().getSimpleName());
        System.out.println("== " + name);
        print(root);
        // The bitmap takes the decor view's laid-out size, which setup has already measured.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/tour/" + name + ".png");
        // mkdirs creates target/tour on the first capture and does nothing once it exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }

    private static void print(View view) {
        // Views that are not visible are skipped together with all their children, so only what is
        // on screen prints.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty text views print nothing, and a text view that is also a group still has its
        // children walked.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
