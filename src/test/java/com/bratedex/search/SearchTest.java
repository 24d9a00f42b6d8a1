/*
 * Drives the search screen as a guest. guestSearching opens it from the home page's icon. Each
 * test types into edt_search_input and then either reads the suggestion list or submits with
 * img_search_input and reads the results page. The two lists differ for a guest: Apex Trail Pro
 * Limited shows among the suggestions but is kept out of the results.
 */
package com.bratedex.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratedex.AppRun;
import com.bratedex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Search suggestions and search results for a guest, from the home page's search icon. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    static AppRun guestSearching() throws Exception {
        AppRun run = AppRun.launch(null).untilShown("btn_continue_as_guest");
        return run.tap("btn_continue_as_guest").untilText("Featured Collection").tap("img_search_top");
    }

    @Test
    public void suggestionsComeFromThreeLettersMarkTheWordAndOpenTheProduct() throws Exception {
        // Two letters leave the suggestion list hidden.
        AppRun run = guestSearching().typeInto("edt_search_input", "Ap").settle();
        assertFalse(run.view("ll_suggestion_search").isShown());

        run.typeInto("edt_search_input", "Apex").untilText("Apex Trail Pro Limited");
        ViewGroup list = (ViewGroup) run.view("ll_suggestion_search");
        // Apex yields five rows, and the test relies on their order, with Apex Glide W second.
        assertEquals("products, reservations and draws", 5, list.getChildCount());
        TextView second = list.getChildAt(1).findViewById(R.id.tv_item_suggestion);
        assertEquals("Apex Glide W", second.getText().toString());
        // The range 0 to 4 covers the four typed letters of Apex, and exactly one bold span must
        // lie in it.
        assertEquals("the typed word is bold", 1, ((Spanned) second.getText()).getSpans(0, 4, StyleSpan.class).length);

        // Tapping the row opens that product's page, which is recognised by its SKU and price.
        list.getChildAt(1).performClick();
        run.untilText("APX-GLW");
        assertTrue(run.texts().contains("₱6,295.00"));
    }

    @Test
    public void aQueryOfTwoWordsFindsTheProductNamedWithBoth() throws Exception {
        // Among the products a guest can find, only Apex Trail Pro has both words, so the count is
        // one.
        AppRun run = guestSearching().typeInto("edt_search_input", "Trail Pro").tap("img_search_input").untilText("Products (1)");
        assertTrue(run.texts().contains("Apex Trail Pro"));
    }

    @Test
    public void resultsListProductsByNameOrSkuAndSayWhenNothingMatches() throws Exception {
        AppRun run = guestSearching().typeInto("edt_search_input", "Apex").tap("img_search_input").untilText("Products (3)");
        List<String> screen = run.texts();
        assertTrue(screen.toString(), screen.containsAll(List.of("Showing 3 results containing \"Apex\"",
                "Apex Trail Pro", "Apex Glide W", "Apex Training Tee")));
        assertFalse("no Titan Access for a guest", screen.contains("Apex Trail Pro Limited"));

        // Back returns to home, where the search icon is tapped again for each new query.
        run.activity().onBackPressed();
        // This query matches by product code, and the check also covers the singular wording for a
        // single result.
        run.tap("img_search_top").typeInto("edt_search_input", "STR-HOOD").tap("img_search_input")
                .untilText("Showing 1 result containing \"STR-HOOD\"");
        assertTrue(run.texts().contains("Stride Hoodie W"));
        run.activity().onBackPressed();
        run.tap("img_search_top").typeInto("edt_search_input", "Zebra").tap("img_search_input")
                .untilText("No results found matching \"Zebra\"");
    }
}
