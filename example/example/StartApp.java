package example;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.cytalor.checker.who.profile.LoginActivityPager;
import com.cytalor.checker.who.profile.MainActivity;
import com.cytalor.checker.who.profile.ProfileItem2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import profile.visitor.fb.fbook.stalker.R;
import standin.StandInServers;

/**
 * Starts the app as a phone would, on a fresh install: the login screen, sign-in, and the main
 * list filled from the Facebook stand-in's friends. Prints each screen and saves a screenshot of
 * it under target/screens. Run by the README's start command; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Running the class through JUnitCore lets a plain java command run it; the exit code is 0
     * only when the test passed, otherwise 1.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (org.junit.runner.notification.Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The servers are started before any activity is built, because the main screen's WebView
        // page and the app's requests are served by them.
        StandInServers.start();
        LoginActivityPager login = Robolectric.buildActivity(LoginActivityPager.class).setup().get();
        System.out.println("== Login screen: " + text(login, R.id.text_title));
        System.out.println("   slide 1: " + LoginActivityPager.slideTexts[0]);
        screenshot(login.getWindow().getDecorView(), "1-login");

        System.out.println("-- tap LOG IN");
        // Host.next builds whatever activity this click started; the cast to MainActivity on the
        // next line holds only if the login button starts MainActivity.
        login.findViewById(R.id.button_login1).performClick();
        final MainActivity main = Host.next(login);
        System.out.println("== Main screen (registering with the backend)");
        final WebView web = (WebView) main.findViewById(R.id.webview_facebook);
        // playPage replays the URL the WebView last loaded, so the main looper is idled until one
        // has been set, for at most 20 s.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl() != null;
            }
        }, 20000);
        Host.playPage(web, 20000);
        final GridView grid = (GridView) main.findViewById(R.id.gridview);
        // The list counts as ready once item 0 has a non-empty label and the bottom progress is
        // GONE; waitFor's false result is ignored, so after 30 s the printout goes on with
        // whatever the grid holds.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ProfileItem2) grid.getAdapter().getItem(0)).getLabel().length() > 0
                        && main.findViewById(R.id.progress_bottom).getVisibility() == View.GONE;
            }
        }, 30000);
        System.out.println("   progress: " + text(main, R.id.text_per));
        // getView gets a null convertView, so each row is freshly inflated and bound as the grid
        // would bind it; txtnumber holds the 1-based position.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            ProfileItem2 item = (ProfileItem2) grid.getAdapter().getItem(i);
            System.out.println("   row " + ((TextView) row.findViewById(R.id.txtnumber)).getText()
                    + ": " + ((TextView) row.findViewById(R.id.user_txtname)).getText()
                    + "  (" + item.getLabel() + ", id " + item.getUserName() + ")");
        }
        screenshot(main.getWindow().getDecorView(), "2-main-list");
        // Only the most recent dialog is checked; with none shown getLatestDialog gives null and
        // nothing is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog: " + ((TextView) dialog.findViewById(R.id.dialog_text)).getText());
        }
    }

    /**
     * The id must name a TextView in the activity's current layout; a missing view makes getText
     * fail with a NullPointerException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void screenshot(View view, String name) throws Exception {
        // The decor view is measured and laid out at exactly 480x800 px so it has a size even
        // though no window draws it, and the bitmap matches that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens on the first screenshot; later names overwrite files of
        // the same name.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("   screenshot: " + file);
    }
}
