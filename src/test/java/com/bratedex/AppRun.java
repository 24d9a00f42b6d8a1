package com.bratedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android would host it, under Robolectric: starts the manifest's content
 * providers, launches the launcher activity, lets the main looper run while the stand-in server
 * answers, follows every activity the app starts, and reads or taps what the screen shows.
 */
public final class AppRun {
    private static final long TIMEOUT_MS = 20000;

    private ActivityController<? extends Activity> controller;

    /** Starts the stand-in server, the manifest's providers and the launcher activity. */
    public static AppRun launch(Intent extras) throws Exception {
        shop.ShopServer.start();
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(
                    Class.forName(provider.name).asSubclass(android.content.ContentProvider.class),
                    provider.authority);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
            intent.setData(extras.getData());
        }
        AppRun run = new AppRun();
        run.start(intent);
        return run;
    }

    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(type, intent).setup();
    }

    public Activity activity() {
        return controller.get();
    }

    /** Lets the app run until the condition holds, following started activities; fails after a timeout. */
    public AppRun until(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                start(next);
                continue;
            }
            if (condition.getAsBoolean()) {
                return this;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen shows " + texts());
            }
            Thread.sleep(20);
        }
    }

    /** Lets the app run until the screen's texts have not changed for a second. */
    public AppRun settle() throws Exception {
        List<String> seen = new ArrayList<>();
        long[] since = {System.currentTimeMillis()};
        return until("the screen to settle", () -> {
            List<String> now = texts();
            if (!now.equals(seen)) {
                seen.clear();
                seen.addAll(now);
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 1000;
        });
    }

    /** Waits until a view with this id is shown. */
    public AppRun untilShown(String idName) throws Exception {
        return until(idName + " shown", () -> {
            View view = view(idName);
            return view != null && view.isShown();
        });
    }

    /** Waits until the screen shows this text. */
    public AppRun untilText(String text) throws Exception {
        return until("text " + text, () -> texts().stream().anyMatch(t -> t.contains(text)));
    }

    public View view(String idName) {
        Activity activity = activity();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return id == 0 ? null : activity.getWindow().getDecorView().findViewById(id);
    }

    /** Taps the view with this id, the way a user's click reaches it. */
    public AppRun tap(String idName) throws Exception {
        untilShown(idName);
        view(idName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** The texts of every visible text view, top to bottom in view order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(activity().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen into a PNG (needs native graphics) and writes the texts beside it. */
    public void save(File png) throws IOException {
        View root = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        java.nio.file.Files.write(new File(png.getPath().replace(".png", ".txt")).toPath(), texts());
    }

    /** Taps the view showing exactly this text, or the nearest clickable view holding it. */
    public AppRun tapText(String text) throws Exception {
        untilText(text);
        View view = find(activity().getWindow().getDecorView(), showing(text));
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** The first shown view, depth first, that matches. */
    private static View find(View view, java.util.function.Predicate<View> match) {
        if (!view.isShown()) {
            return null;
        } else if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static java.util.function.Predicate<View> showing(String text) {
        return v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text);
    }

    /** Types into the text field beside the label showing this title (the first field in the label's parent). */
    public AppRun typeUnder(String title, String text) throws Exception {
        untilText(title);
        View label = find(activity().getWindow().getDecorView(), showing(title));
        ((TextView) find((View) label.getParent(), v -> v instanceof android.widget.EditText)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Taps the view showing this text in the dialog shown last. */
    public AppRun tapInDialog(String text) throws Exception {
        java.util.function.Supplier<View> button = () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing() ? null
                    : find(d.getWindow().getDecorView(), showing(text));
        };
        until("a dialog with " + text, () -> button.get() != null);
        button.get().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Lets the app run until it starts an activity of another app (following its own), and returns that intent. */
    public Intent untilOutsideIntent() throws Exception {
        String self = RuntimeEnvironment.getApplication().getPackageName();
        for (long end = System.currentTimeMillis() + TIMEOUT_MS; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && (next.getComponent() == null || !next.getComponent().getPackageName().equals(self))) {
                return next;
            } else if (next != null) {
                start(next);
            }
        }
        throw new AssertionError("timed out waiting for an outside activity; screen shows " + texts());
    }

    /** Installs a web browser on the device: another app's activity that opens http and https links. */
    public static void installBrowser() throws Exception {
        android.content.ComponentName browser = new android.content.ComponentName("org.example.browser", "org.example.browser.Browser");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** The user leaves the current activity for another app and comes back to it. */
    public AppRun leaveAndReturn() throws Exception {
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }
}
