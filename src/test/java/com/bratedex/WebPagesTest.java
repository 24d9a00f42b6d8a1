/*
 * Opens each of three More-dialog rows in turn and waits for the web view and the page title. It
 * checks that JavaScript and DOM storage are on and that the loaded page holds an expected phrase,
 * then goes back home before the next row.
 */
package com.bratedex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The More sheet's blog, customer care and privacy policy rows open their pages in the app's web view. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void moreSheetRowsOpenTheirPages() throws Exception {
        AppRun run = AppRun.launch(null).untilShown("btn_continue_as_guest");
        run.tap("btn_continue_as_guest").untilText("Featured Collection");
        // Each entry holds a row id, the screen title, and a phrase from the page body.
        String[][] pages = {{"ll_blog", "BLOG", "Five easy runs for the rainy season"},
                {"ll_customer_care", "CUSTOMER CARE", "Unworn pairs can be returned within 30 days"},
                {"ll_privacy_policy", "PRIVACY POLICY", "We never sell them."}};
        for (String[] page : pages) {
            run.tap("navigation_more").tapInDialog(page[0]).untilShown("webview").untilText(page[1]);
            WebView web = (WebView) run.view("webview");
            // The printed URL and screen text help trace a wrong or empty page when the phrase
            // check fails.
            System.out.println("URL [" + shadowOf(web).getLastLoadedUrl() + "] " + run.texts());
            assertTrue(web.getSettings().getJavaScriptEnabled() && web.getSettings().getDomStorageEnabled());
            assertTrue(page[0], run.webPage("webview").contains(page[2]));
            // Returning home matters because each pass starts by tapping the More tab on the home
            // screen.
            run.back().untilText("Featured Collection");
        }
    }
}
