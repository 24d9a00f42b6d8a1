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

    // ---- added for the cart and checkout jobs

    /** The dialogs showing now, oldest first. */
    private static List<android.app.Dialog> dialogs() {
        List<android.app.Dialog> shown = new ArrayList<>();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) shown.add(d);
        }
        return shown;
    }

    /** The texts of every dialog showing now. */
    public List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (android.app.Dialog d : dialogs()) collect(d.getWindow().getDecorView(), texts);
        return texts;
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

    /**
     * Taps the shown view with exactly this text, or this hint while empty (or its clickable
     * parent), in the newest dialog if one shows.
     */
    public AppRun tapText(String text) throws Exception {
        View[] found = new View[1];
        until("a view with text " + text, () -> {
            List<android.app.Dialog> shown = dialogs();
            View root = shown.isEmpty() ? activity().getWindow().getDecorView()
                    : shown.get(shown.size() - 1).getWindow().getDecorView();
            found[0] = find(root, v -> v instanceof TextView && (text.equals(((TextView) v).getText().toString())
                    || ((TextView) v).getText().length() == 0 && ((TextView) v).getHint() != null
                    && text.equals(((TextView) v).getHint().toString())));
            return found[0] != null;
        });
        View v = found[0];
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Types into the shown EditText with this id, or else with this hint (form rows share ids). */
    public AppRun type(String idOrHint, String text) throws Exception {
        android.widget.EditText[] found = new android.widget.EditText[1];
        until("a field " + idOrHint, () -> {
            View byId = view(idOrHint);
            found[0] = byId instanceof android.widget.EditText && byId.isShown() ? (android.widget.EditText) byId
                    : (android.widget.EditText) find(activity().getWindow().getDecorView(), v -> v instanceof android.widget.EditText
                    && ((TextView) v).getHint() != null && idOrHint.equals(((TextView) v).getHint().toString()));
            return found[0] != null;
        });
        found[0].setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    private static View find(View view, java.util.function.Predicate<View> match) {
        if (!view.isShown()) return null;
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), match);
                if (v != null) return v;
            }
        }
        return null;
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
}
