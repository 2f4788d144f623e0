package start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): starts the local TV API server (stubs/tvapi) and points the app at it, opens the
 * launcher activity that the manifest declares under Robolectric, idles, prints the view tree and writes a screenshot
 * to target/screenshot.png.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> f.getException().printStackTrace(System.out));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            org.robolectric.shadows.ShadowLog.stream = System.out; // the app's log, as logcat would show it
            android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
            // The local TV API server (stubs/tvapi) stands in for the backend: the endpoint setting (customerId,
            // AppModule.resolveOverrideOrDefault) and the SAPI base URL point at it before the activity opens.
            stubs.tvapi.TvApiServer server = stubs.tvapi.TvApiServer.start(0);
            context.getSharedPreferences("kSharedPref", android.content.Context.MODE_PRIVATE).edit()
                    .putString("kCustomerId", server.tvapiUrl()).commit();
            context.getSharedPreferences("baseUrl", android.content.Context.MODE_PRIVATE).edit()
                    .putString("baseUrl", server.sapiUrl()).commit();
            System.out.println("TV API stub: " + server.tvapiUrl());
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, PackageManager.MATCH_ALL);
            if (found.isEmpty()) {
                System.out.println("The manifest declares no launcher activity yet: nothing to open.");
                return;
            }
            String name = found.get(0).activityInfo.name;
            System.out.println("Opening " + name);
            Class<? extends Activity> type;
            try {
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException notBuilt) {
                System.out.println(name + " is not in the build yet: nothing to open.");
                return;
            }
            Activity activity = Robolectric.buildActivity(type, main.setClassName(context, name)).setup().get();
            // Robolectric only records the activities an activity starts: open each in turn, as the system would,
            // giving each screen up to ten seconds (its network calls run on background threads).
            for (int waited = 0; waited < 100; waited++) {
                // The system reports the (connected) network to the receivers a screen registered.
                if (waited == 0) context.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
                ShadowLooper.idleMainLooper();
                Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    Thread.sleep(100);
                } else if (next.getComponent() == null) { // a system request, such as the notification permission
                    System.out.println(activity.getClass().getSimpleName() + " asks the system: " + next.getAction());
                } else {
                    System.out.println(activity.getClass().getSimpleName() + " opens " + next.getComponent().getClassName());
                    activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().get();
                    waited = 0;
                }
            }
            // A new install first picks its region when the provision offers several: take the one checked, as a user would.
            int submit = activity.getResources().getIdentifier("submitButton", "id", context.getPackageName());
            View button = activity.findViewById(submit);
            if (button != null && button.isShown()) {
                System.out.println("Region chosen: " + activity.getClass().getSimpleName() + " goes on");
                button.performClick();
                for (int i = 0; i < 30; i++) {
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(100);
                }
            }
            View root = activity.getWindow().getDecorView();
            print(root, "");
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screenshot.png");
        }

        private static void print(View view, String indent) {
            String id = "";
            try {
                if (view.getId() != View.NO_ID) id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException generatedId) {
                id = " #" + view.getId();
            }
            String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + id + text + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
