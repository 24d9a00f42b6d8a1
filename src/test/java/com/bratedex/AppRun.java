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

    /** The root views of every shown window (activity, dialogs, sheets, popups), the topmost first. */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            for (Object root : (List<?>) views.get(global)) {
                if (((View) root).isShown()) {
                    roots.add(0, (View) root);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    /** The texts of the topmost window: a dialog, sheet or popup when one shows, else the activity. */
    public List<String> topTexts() {
        List<String> texts = new ArrayList<>();
        List<View> roots = windows();
        collect(roots.isEmpty() ? activity().getWindow().getDecorView() : roots.get(0), texts);
        return texts;
    }

    /** Taps what shows exactly this text, topmost window first: the nearest view up from it that handles clicks. */
    public AppRun tapText(String text) throws Exception {
        until("text " + text + " to tap", () -> textView(text) != null);
        View view = textView(text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** The shown TextView with exactly this text, topmost window first; null when none shows. */
    public TextView textView(String text) {
        for (View root : windows()) {
            View found = find(root, text);
            if (found != null) {
                return (TextView) found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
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

    /** Types text into the EditText with this id, as the keyboard would. */
    public AppRun type(String idName, String text) throws Exception {
        untilShown(idName);
        ((android.widget.EditText) view(idName)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Double-taps the centre of the view with this id. */
    public AppRun doubleTap(String idName) throws Exception {
        untilShown(idName);
        View view = view(idName);
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        for (long at : new long[] {t, t + 100}) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at + 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Scrolls the list with this id to its last item, then drags it up a little and lets go, as a user's finger does. */
    public AppRun scrollToEnd(String idName) throws Exception {
        untilShown(idName);
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view(idName);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE,
                    x, y - 20 * i, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, android.view.MotionEvent.ACTION_UP, x, y - 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Taps the view with this id in the topmost window that shows one (a dialog or sheet before the activity). */
    public AppRun tapTop(String idName) throws Exception {
        int id = activity().getResources().getIdentifier(idName, "id", activity().getPackageName());
        View[] found = new View[1];
        until(idName + " shown in a window", () -> {
            for (View root : windows()) {
                found[0] = root.findViewById(id);
                if (found[0] != null && found[0].isShown()) {
                    return true;
                }
            }
            return false;
        });
        found[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }
}
