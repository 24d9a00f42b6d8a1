package com.bratedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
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

    /** Types this text into the shown field with this id, or whose hint (or text) is this label. */
    public AppRun type(String idOrLabel, String text) throws Exception {
        java.util.function.Supplier<View> field = () -> {
            View byId = view(idOrLabel);
            View byHint = find(activity().getWindow().getDecorView(), v -> v instanceof android.widget.EditText
                    && String.valueOf(((TextView) v).getHint()).equals(idOrLabel));
            return byId != null && byId.isShown() ? byId : byHint != null ? byHint : find(idOrLabel);
        };
        until("field " + idOrLabel, () -> field.get() != null);
        ((TextView) field.get()).setText(text);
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
        java.util.Arrays.fill(results, grant ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // through the activity's own result dispatch, so the request no longer counts as pending
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity()).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Sends the app to the background and brings it back, as after a visit to another app. */
    public AppRun leaveAndReturn() {
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Turns dark mode on or off: the activity does not handle it, so Android rebuilds it from its saved state. */
    public AppRun switchDarkMode() {
        Configuration config = new Configuration(activity().getResources().getConfiguration());
        boolean dark = (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | (dark ? Configuration.UI_MODE_NIGHT_NO : Configuration.UI_MODE_NIGHT_YES);
        controller.configurationChange(config);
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

    /** The device's ANDROID_ID: Android gives every device one, the host leaves it unset, so it is set on first use. */
    public static String androidId() {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (android.provider.Settings.Secure.getString(resolver, android.provider.Settings.Secure.ANDROID_ID) == null) {
            android.provider.Settings.Secure.putString(resolver, android.provider.Settings.Secure.ANDROID_ID, "3f6a1c9e2b7d4e05");
        }
        return android.provider.Settings.Secure.getString(resolver, android.provider.Settings.Secure.ANDROID_ID);
    }

    /** Creates the app's service that the manifest registers for this intent action, as the system does. */
    public static android.app.Service service(String action) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveService(new Intent(action).setPackage(app.getPackageName()), 0);
        return Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(android.app.Service.class)).create().get();
    }

    /** Runs a call on a worker thread, as a service's host delivers work off the main thread, and waits for it. */
    public static void inBackground(Runnable call) throws Exception {
        java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            worker.submit(call).get();
        } finally {
            worker.shutdown();
        }
    }

    /** A view with this id in the dialog shown last (bottom sheet, banner, confirmation), or null. */
    public View dialogView(String idName) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        int id = activity().getResources().getIdentifier(idName, "id", activity().getPackageName());
        return dialog == null || !dialog.isShowing() || id == 0 ? null : dialog.findViewById(id);
    }

    /** Taps the view with this id in the dialog shown last. */
    public AppRun tapInDialog(String idName) throws Exception {
        until(idName + " shown in a dialog", () -> dialogView(idName) != null && dialogView(idName).isShown());
        dialogView(idName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Presses the back key. */
    public AppRun back() {
        activity().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /**
     * The page the web view with this id was last told to load, fetched from its address (the host's
     * WebView draws nothing). java.net.URL, like the WebView's URL parser, drops blanks around the address.
     */
    public String webPage(String idName) throws IOException {
        String url = shadowOf((android.webkit.WebView) view(idName)).getLastLoadedUrl();
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Taps the row that shows this text: the nearest clickable view that holds it. */
    public AppRun tapRow(String text) throws Exception {
        untilText(text);
        View view = findContaining(activity().getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    private static View findContaining(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findContaining(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /** Presses the back key while a dialog shows: the dialog gets it, and is cancelled if it may be. */
    public AppRun backOnDialog() {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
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

    /** Types text into the EditText with this id, as the keyboard would. */
    public AppRun typeInto(String idName, String text) throws Exception {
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

    /** The dialogs showing now, oldest first. */
    private static List<android.app.Dialog> dialogs() {
        List<android.app.Dialog> shown = new ArrayList<>();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) shown.add(d);
        }
        return shown;
    }

    /** Waits until a dialog shows this text. */
    public AppRun untilDialogText(String text) throws Exception {
        return until("dialog text " + text, () -> dialogTexts().stream().anyMatch(t -> t.contains(text)));
    }

    /** Taps the view with this id in the newest dialog showing. */
    public AppRun tapDialog(String idName) throws Exception {
        int id = activity().getResources().getIdentifier(idName, "id", activity().getPackageName());
        until("dialog with " + idName, () -> !dialogs().isEmpty()
                && dialogs().get(dialogs().size() - 1).findViewById(id) != null);
        dialogs().get(dialogs().size() - 1).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    private ActivityController<? extends Activity> starter;

    /** Marks the current activity as the one an activity started for a result answers (see returnResult). */
    public AppRun expectResult() {
        starter = controller;
        return this;
    }

    /** Waits until the activity started for a result has finished, hands its result back as Android does and returns to the starter. */
    public AppRun returnResult() throws Exception {
        until("an activity to answer with a result", () -> controller != starter && activity().isFinishing());
        org.robolectric.shadows.ShadowActivity done = shadowOf(activity());
        controller = starter;
        shadowOf(activity()).receiveResult(shadowOf(activity()).getNextStartedActivityForResult().intent,
                done.getResultCode(), done.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /**
     * Follows the link with this id on the page the shown WebView last loaded, as the WebView would:
     * fetches the page from the stand-in, offers the link's URL and each redirect after it to the
     * app's WebViewClient, and loads it while the client lets it load.
     */
    public AppRun followLink(String linkId) throws Exception {
        android.webkit.WebView web = (android.webkit.WebView) find(activity().getWindow().getDecorView(),
                v -> v instanceof android.webkit.WebView);
        java.net.URL page = new java.net.URL(shadowOf(web).getLastLoadedUrl());
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("id=\"" + linkId + "\" href=\"([^\"]*)\"").matcher(fetch(page)[0]);
        if (!m.find()) throw new AssertionError("no link " + linkId + " on " + page);
        java.net.URL next = new java.net.URL(page, m.group(1).replace("&amp;", "&"));
        boolean redirect = false;
        while (next != null && !offer(web, next, redirect)) {
            web.loadUrl(next.toString());
            String location = fetch(next)[1];
            next = location == null ? null : new java.net.URL(next, location);
            redirect = true;
        }
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** The body and the redirect location (or null) of a GET. */
    private static String[] fetch(java.net.URL url) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) url.openConnection();
        c.setInstanceFollowRedirects(false);
        java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        String body = in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        return new String[]{body, c.getHeaderField("Location")};
    }

    private static boolean offer(android.webkit.WebView web, java.net.URL url, boolean redirect) {
        android.net.Uri uri = android.net.Uri.parse(url.toString());
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return redirect; }
            public boolean hasGesture() { return !redirect; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        });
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
}
