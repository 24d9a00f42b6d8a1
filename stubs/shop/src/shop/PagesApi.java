package shop;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import shop.ShopServer.ApiError;
import shop.ShopServer.Media;
import shop.ShopServer.Req;
import shop.ShopServer.Router;

/**
 * The web pages the app opens in a web view: blog, customer care and privacy policy on
 * www.storefront.example, and the FAQ of the maintenance screen on www.shop.example.
 */
final class PagesApi {
    private PagesApi() {
    }

    static void register(Router r) {
        for (String name : new String[]{"blog", "help", "privacy-policy", "app-faq"}) {
            r.add("GET", name, q -> page(q, name));
        }
    }

    /** The page from the data's "pages": its title as the document title and heading, then its content. */
    private static Object page(Req q, String name) {
        JsonObject p = Json.objAt(Json.objAt(q.store.data, "pages"), name);
        if (p == null) throw new ApiError(404, "Page not found.");
        String title = Json.str(p, "title").replace("&", "&amp;").replace("<", "&lt;");
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title + "</title></head>\n"
                + "<body><h1>" + title + "</h1>\n" + Json.str(p, "content") + "\n</body></html>\n";
        return new Media(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }
}
