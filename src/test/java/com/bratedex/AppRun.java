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

    /** Every window the app shows: the activity's, then each dialog and the drop-down shown on top of it. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        roots.add(activity().getWindow().getDecorView());
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) roots.add(d.getWindow().getDecorView());
        }
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) roots.add(popup.getContentView().getRootView());
        return roots;
    }

    /** The texts of every visible text view, in the activity and in the dialogs shown on top. */
    public List<String> allTexts() {
        List<String> texts = new ArrayList<>();
        for (View root : windows()) collect(root, texts);
        return texts;
    }

    /** Waits until the screen or a dialog on it shows this text. */
    public AppRun untilAnyText(String text) throws Exception {
        return until("text " + text, () -> allTexts().stream().anyMatch(t -> t.contains(text)));
    }

    /** The visible view, topmost window first, whose text (or hint, when empty) is exactly this, or null. */
    public TextView find(String textOrHint) {
        List<View> all = new ArrayList<>();
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) views(roots.get(i), all);
        for (View v : all) {
            CharSequence shown = v instanceof TextView ? (((TextView) v).getText().length() > 0
                    ? ((TextView) v).getText() : ((TextView) v).getHint()) : null;
            if (shown != null && shown.toString().equals(textOrHint)) return (TextView) v;
        }
        return null;
    }

    private static void views(View view, List<View> out) {
        if (!view.isShown()) return;
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Types into the visible text field whose hint (or current text) is this. */
    public AppRun type(String hint, String text) throws Exception {
        until("field " + hint, () -> find(hint) != null);
        find(hint).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Taps the visible view showing exactly this text, or its nearest clickable parent. */
    public AppRun tapText(String text) throws Exception {
        until("text " + text + " to tap", () -> find(text) != null);
        View v = find(text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Taps the view with this id in the dialog shown last. */
    public AppRun tapInDialog(String idName) throws Exception {
        until("a dialog with " + idName, () -> windows().size() > 1);
        List<View> roots = windows();
        View root = roots.get(roots.size() - 1);
        root.findViewById(root.getResources().getIdentifier(idName, "id", activity().getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Presses the device's back key. */
    public AppRun back() throws Exception {
        activity().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Sets this date in the date picker dialog shown last and presses its positive button. */
    public AppRun pickDate(int year, int month, int day) throws Exception {
        until("a date picker", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getDatePicker().updateDate(year, month - 1, day);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** The device's ANDROID_ID: Android gives every device one, the host leaves it unset, so it is set on first use. */
    public static String androidId() {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (android.provider.Settings.Secure.getString(resolver, android.provider.Settings.Secure.ANDROID_ID) == null) {
            android.provider.Settings.Secure.putString(resolver, android.provider.Settings.Secure.ANDROID_ID, "3f6a1c9e2b7d4e05");
        }
        return android.provider.Settings.Secure.getString(resolver, android.provider.Settings.Secure.ANDROID_ID);
    }

    /** Answers the activity's last permission request as the system dialog does when the user grants or denies all. */
    public AppRun answerPermissions(boolean grant) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity()).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity()).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** What the app started activities for a result with since the last call (a picker, say), leaving out permission requests. */
    public List<Intent> startedForResult() {
        List<Intent> asked = new ArrayList<>();
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity()).getNextStartedActivityForResult()) != null) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) asked.add(next.intent);
        }
        return asked;
    }

    /** Gives the app the result of an activity it started for one, as that activity does on finishing. */
    public AppRun answerResult(Intent asked, int resultCode, Intent answer) {
        shadowOf(activity()).receiveResult(asked, resultCode, answer);
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Taps the view with this id in the same row as the view showing this text: the nearest group around the text that holds one. */
    public AppRun tapIn(String rowText, String idName) throws Exception {
        until("text " + rowText, () -> find(rowText) != null);
        int id = activity().getResources().getIdentifier(idName, "id", activity().getPackageName());
        View row = find(rowText);
        View target = null;
        while (target == null && row.getParent() instanceof View) {
            row = (View) row.getParent();
            target = row.findViewById(id);
        }
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }
}
