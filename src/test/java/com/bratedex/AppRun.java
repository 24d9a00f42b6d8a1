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

    /** Starts the stand-in server and the activity this intent names, the way another app's call would. */
    public static AppRun open(Intent intent) throws Exception {
        shop.ShopServer.start();
        AppRun run = new AppRun();
        run.start(intent);
        return run;
    }

    /** The result the current activity set for its caller (null until it sets one). */
    public Intent result() {
        return shadowOf(activity()).getResultIntent();
    }

    /** The permission request answered last (answerPermission waits for a newer one). */
    private Object answered;

    /**
     * Taps the shown view with exactly this text (or hint, when it has no text), or the nearest
     * clickable view around it, in the pop-up or dialog shown last or else on the screen.
     */
    public AppRun tapText(String text) throws Exception {
        until("text " + text, () -> find(text) != null);
        return click(find(text));
    }

    /** Taps the view with this id in the row (the nearest enclosing view) that shows this text. */
    public AppRun tapInRow(String text, String idName) throws Exception {
        int id = activity().getResources().getIdentifier(idName, "id", activity().getPackageName());
        until("text " + text, () -> find(text) != null);
        View row = find(text);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return click(row.findViewById(id));
    }

    /** Types this text into the shown field whose hint (or text) is this label. */
    public AppRun type(String label, String text) throws Exception {
        until("field " + label, () -> find(label) != null);
        ((TextView) find(label)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** The texts of the dialog shown last, while it shows. */
    public List<String> dialogTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** Waits for a permission request not yet answered and answers it, as the user would in the system dialog. */
    public AppRun answerPermission(boolean grant) throws Exception {
        until("a permission request", () -> shadowOf(activity()).getLastRequestedPermission() != null
                && shadowOf(activity()).getLastRequestedPermission() != answered);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity()).getLastRequestedPermission();
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        }
        activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Sends the app to the background and brings it back, as after a visit to another app. */
    public AppRun leaveAndReturn() {
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Swipes the shown sideways-scrolling lists a screen width at a time until this text shows. */
    public AppRun swipeUntilText(String text) throws Exception {
        View root = activity().getWindow().getDecorView();
        return until("text " + text + " after swiping", () -> {
            if (find(text) == null) {
                swipeRows(root);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return find(text) != null;
        });
    }

    private static void swipeRows(View view) {
        if (view.isShown() && view.canScrollHorizontally(1)) {
            view.scrollBy(view.getWidth(), 0);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            swipeRows(((ViewGroup) view).getChildAt(i));
        }
    }

    private AppRun click(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    private View find(String text) {
        List<View> roots = new ArrayList<>();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView());
        }
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(activity().getWindow().getDecorView());
        for (View root : roots) {
            View found = find(root, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals((((TextView) view).getText().length() > 0
                ? ((TextView) view).getText() : String.valueOf(((TextView) view).getHint())).toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
