/*
 * Serves catalog reads from the Store's data. Category and product routes look records up in the
 * Store and pass lists through a Criteria parsed from the query. The home, shop-page, layer and
 * suggestion routes build the app's own page shapes from categories and products.
 */
package shop;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import shop.ShopServer.ApiError;
import shop.ShopServer.Media;
import shop.ShopServer.Req;
import shop.ShopServer.Router;

/** Home page, shop page, categories, products, attributes, search suggestions and media files. */
final class CatalogApi {
    private CatalogApi() {
    }

    static void register(Router r) {
        r.add("GET", "rest/V1/homepageData", CatalogApi::home);
        r.add("GET", "rest/V1/shopPageData", CatalogApi::shopPage);
        r.add("GET", "rest/V1/categories", q -> {
            String root = q.query.getOrDefault("rootCategoryId", Json.str(Json.objAt(q.store.data, "shop"), "root_category_id"));
            int depth = q.query.containsKey("depth") ? Integer.parseInt(q.query.get("depth").trim()) : 99;
            return fields(q, q.store.categoryJson(category(q, root), depth));
        });
        r.add("GET", "rest/V1/categories/{id}", q -> {
            JsonObject c = q.store.categoryJson(category(q, q.var("id")), 0);
            c.remove("children_data");
            return fields(q, c);
        });
        r.add("GET", "rest/V2/products/attributes", q -> {
            List<JsonObject> all = Json.objects(Json.arrAt(q.store.data, "attributes"));
            return Criteria.parse(q.query).list(all, (a, f) -> values(Json.str(a, f)), a -> q.store.attributeJson(a, null));
        });
        r.add("GET", "rest/V2/products/attributes/{code}", q -> {
            JsonObject a = q.store.attribute(q.var("code"));
            if (a == null) throw new ApiError(404, "The attribute with a \"" + q.var("code") + "\" attributeCode doesn't exist. Verify the attribute and try again.");
            return q.store.attributeJson(a, null);
        });
        r.add("GET", "rest/V2/products/attribute-sets/sets/list", q -> Criteria.parse(q.query).list(
                Json.objects(Json.arrAt(q.store.data, "attribute_sets")), (s, f) -> values(Json.str(s, f)),
                s -> Json.obj("attribute_set_id", s.get("attribute_set_id"), "attribute_set_name", Json.str(s, "attribute_set_name"),
                        "sort_order", s.get("sort_order"), "entity_type_id", 4)));
        r.add("GET", "rest/V1/products/category/{id}", q -> {
            category(q, q.var("id"));
            return Criteria.parse(q.query).list(q.store.categoryProducts(Integer.parseInt(q.var("id"))),
                    q.store::field, q.store::productJson);
        });
        r.add("GET", "rest/V1/products/layerData/{id}", CatalogApi::layerData);
        r.add("GET", "rest/V2/products", q -> Criteria.parse(q.query).list(q.store.products, q.store::field, q.store::productJson));
        r.add("GET", "rest/V2/products/{sku}", q -> q.store.productJson(product(q)));
        r.add("GET", "rest/V1/products/{sku}", q -> q.store.productJson(product(q)));
        r.add("GET", "rest/V2/products/{sku}/media", q -> q.store.productJson(product(q)).get("media_gallery_entries"));
        r.add("GET", "rest/V1/search/suggestion", CatalogApi::suggestion);
        r.add("GET", "media/**", q -> {
            byte[] png = q.store.image(q.path.substring("media/".length()));
            if (png == null) throw new ApiError(404, "File not found.");
            return new Media(png, "image/png");
        });
    }

    private static List<String> values(String v) {
        List<String> list = new ArrayList<>();
        if (v != null) list.add(v);
        return list;
    }

    private static JsonObject category(Req q, String id) {
        JsonObject c = null;
        try {
            c = q.store.categories.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException ignored) {
            // not a category id
        }
        if (c == null) throw ApiError.notFound("id", id);
        return c;
    }

    private static JsonObject product(Req q) {
        JsonObject p = q.store.product(q.var("sku"));
        if (p == null) throw new ApiError(404, "The product that was requested doesn't exist. Verify the product and try again.");
        return p;
    }

    /** "fields=a,b" keeps only those keys, as the shop's API does. */
    private static JsonObject fields(Req q, JsonObject o) {
        String fields = q.query.get("fields");
        if (fields == null || fields.trim().isEmpty()) return o;
        JsonObject out = new JsonObject();
        // Keys are split at every comma and matched at the top level only. The real API's fields
        // filter also takes nested lists such as children_data[id,name], which match nothing here.
        for (String f : fields.split(",")) {
            if (o.has(f.trim())) out.add(f.trim(), o.get(f.trim()));
        }
        return out;
    }

    /** Products of a home row: visible, enabled products of its category, newest first. */
    private static Object homeRow(Store s, JsonObject row) {
        if (row == null) return null;
        JsonObject c = s.categories.get(Json.integer(row, "category_id", 0));
        if (c == null) return null;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : s.categoryProducts(Json.integer(c, "id", 0))) {
            if (Json.integer(p, "status", 1) == 1 && Json.integer(p, "visibility", 4) != 1) list.add(p);
        }
        list.sort(Comparator.comparing((JsonObject p) -> Json.str(p, "created_at")).reversed());
        List<Object> products = new ArrayList<>();
        for (JsonObject p : list.subList(0, Math.min(list.size(), Json.integer(row, "limit", 8)))) products.add(s.homeProductJson(p));
        return Json.obj("category_id", Json.integer(c, "id", 0), "category_name", Json.str(c, "name"), "products", products);
    }

    private static Object home(Req q) {
        JsonObject home = Json.objAt(q.store.data, "home");
        return Json.obj("banners", Json.arrAt(home, "banners"),
                "new_arrivals", homeRow(q.store, Json.objAt(home, "new_arrivals")),
                "featured_collection", homeRow(q.store, Json.objAt(home, "featured_collection")));
    }

    /** Brands are the active children of the brand category; categories the other active children of the root. */
    private static Object shopPage(Req q) {
        JsonObject shop = Json.objAt(q.store.data, "shop");
        int brandRoot = Json.integer(shop, "brand_category_id", -1);
        List<Object> brands = new ArrayList<>();
        List<Object> cats = new ArrayList<>();
        JsonObject root = q.store.categories.get(Json.integer(shop, "root_category_id", 2));
        for (JsonElement id : Json.arrAt(root, "children_ids")) {
            JsonObject c = q.store.categories.get(id.getAsInt());
            if (!Json.bool(c, "is_active")) continue;
            if (id.getAsInt() != brandRoot) {
                cats.add(Json.obj("name", Json.str(c, "name"), "cate_id", Json.str(c, "id")));
                continue;
            }
            for (JsonElement b : Json.arrAt(c, "children_ids")) {
                JsonObject brand = q.store.categories.get(b.getAsInt());
                if (Json.bool(brand, "is_active")) {
                    brands.add(Json.obj("name", Json.str(brand, "name"), "image", Json.str(brand, "image"), "cate_id", Json.str(brand, "id")));
                }
            }
        }
        return Json.obj("brands", brands, "categories", cats);
    }

    /**
     * Filter attributes of a category listing: each filterable attribute with the options found
     * among the products that pass the other filters.
     */
    private static Object layerData(Req q) {
        category(q, q.var("id"));
        Criteria c = Criteria.parse(q.query);
        List<JsonObject> inCategory = q.store.categoryProducts(Integer.parseInt(q.var("id")));
        List<Object> items = new ArrayList<>();
        for (JsonObject a : Json.objects(Json.arrAt(q.store.data, "attributes"))) {
            if (!Json.bool(a, "is_filterable")) continue;
            String code = Json.str(a, "attribute_code");
            Set<String> found = new LinkedHashSet<>();
            for (JsonObject p : c.filter(inCategory, q.store::field, code)) found.addAll(q.store.field(p, code));
            if (!found.isEmpty()) items.add(q.store.attributeJson(a, found));
        }
        return Json.obj("items", items);
    }

    /** Up to ten enabled products visible in search whose name contains the words typed, or whose SKU starts with them. */
    private static Object suggestion(Req q) {
        String kw = q.query.getOrDefault("search", "").trim().toLowerCase();
        List<Object> list = new ArrayList<>();
        if (kw.isEmpty()) return list;
        for (JsonObject p : q.store.products) {
            int vis = Json.integer(p, "visibility", 4);
            if (Json.integer(p, "status", 1) != 1 || (vis != 3 && vis != 4)) continue;
            String name = Json.str(p, "name");
            if (!name.toLowerCase().contains(kw) && !Json.str(p, "sku").toLowerCase().startsWith(kw)) continue;
            boolean rsvp = q.store.field(p, "rsvp_enable").contains("1");
            boolean raffle = q.store.field(p, "olrf_enable").contains("1");
            list.add(Json.obj("title", name, "sku", Json.str(p, "sku"), "is_rsvp", rsvp, "is_online_raffle", raffle));
            if (list.size() == 10) break;
        }
        return list;
    }
}
