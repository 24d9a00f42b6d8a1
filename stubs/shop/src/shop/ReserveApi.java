package shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import shop.ShopServer.ApiError;
import shop.ShopServer.Media;
import shop.ShopServer.Req;
import shop.ShopServer.Router;
import shop.Store.Cart;
import shop.Store.Item;

/**
 * RSVP reservations, pre-orders put in the cart and online-raffle entries, each
 * behind a captcha (on www.store.example), and the products they sell: a product with
 * "variants" has one virtual product per store location and size, offered as two options.
 */
final class ReserveApi {
    static final String RSVP_FORM = "custom_form_api";
    static final String RAFFLE_FORM = "custom_form_api_online_raffle";
    static final String CAPTCHA_URL = "https://www.store.example/captcha/image/";
    private static final String LETTERS = "abcdefghjkmnpqrstuvwxyz23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private ReserveApi() {
    }

    static void register(Router r) {
        r.add("POST", "captcha/refresh", ReserveApi::refresh);
        r.add("GET", "captcha/image/{file}", q -> {
            String text = q.store.captchaImages.get(q.var("file"));
            if (text == null) throw new ApiError(404, "File not found.");
            return new Media(draw(text), "image/png");
        });
        r.add("POST", "rest/V1/rsvp/order/placeOrder", q -> reserve(q, 1));
        r.add("POST", "rest/V1/rsvp/order/addToCart", q -> reserve(q, 2));
        r.add("POST", "rest/V1/online-raffle/order/placeOrder", ReserveApi::enterRaffle);
    }

    /** A new captcha for the form (and the caller's token): {"imgSrc": URL of its image}. */
    private static Object refresh(Req q) {
        JsonObject conf = Json.objAt(q.store.data, "reserve");
        String form = Json.str(q.bodyObj(), "formId");
        if (form == null || !Json.arrAt(conf, "captcha_forms").contains(new JsonPrimitive(form))) {
            throw new ApiError(400, "Unknown captcha form.", "fieldName", "formId");
        }
        StringBuilder text = new StringBuilder();
        for (int i = Json.integer(conf, "captcha_length", 5); i > 0; i--) text.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        String file = q.store.randomId(32) + ".png";
        q.store.captchas.put(form + "|" + q.token, text.toString());
        q.store.captchaImages.put(file, text.toString());
        System.setProperty("shop.captcha." + form, text.toString());
        return Json.obj("imgSrc", CAPTCHA_URL + file);
    }

    /** The text in dark letters on a light background. */
    static byte[] draw(String text) throws Exception {
        BufferedImage img = new BufferedImage(180, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF4F4F4));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0x333333));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 30));
        g.drawString(text, 14, 36);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Checks the typed captcha against the one drawn for this token (else the one drawn without a token) and uses it up. */
    private static void checkCaptcha(Req q, String form) {
        String key = form + "|" + q.token;
        String expected = q.store.captchas.remove(q.store.captchas.containsKey(key) ? key : form + "|");
        String typed = Json.str(q.bodyObj(), "captcha");
        if (expected == null || typed == null || !expected.equalsIgnoreCase(typed.trim())) {
            throw new ApiError(400, "Incorrect CAPTCHA.", "fieldName", "captcha");
        }
    }

    /** buttonStatus 1: reserve the chosen variant; 2: put it in the customer's cart as a pre-order. */
    private static Object reserve(Req q, int buttonStatus) {
        int customer = q.customerId();
        JsonObject b = q.bodyObj();
        checkCaptcha(q, RSVP_FORM);
        JsonObject child = variant(q.store, Json.str(b, buttonStatus == 1 ? "rsvpProductId" : "rsvp_product_id"), "rsvp_enable");
        JsonObject parent = q.store.byId.get(Json.integer(child, "parent_id", 0));
        String sku = Json.str(b, "rsvp_product_sku");
        if (sku != null && !sku.equalsIgnoreCase(Json.str(parent, "sku"))) {
            throw new ApiError(400, "The options chosen don't belong to product " + sku + ".", "fieldName", "rsvp_product_sku");
        }
        if (Json.integer(Json.objAt(parent, "extension"), "button_status", 0) != buttonStatus) {
            throw new ApiError(400, buttonStatus == 1 ? "This product can't be reserved now." : "This product can't be pre-ordered now.");
        }
        inStock(child);
        if (buttonStatus == 2) {
            Cart cart = q.store.activeCart(customer);
            if (cart == null) cart = q.store.newCart(customer);
            Item line = q.store.addReserved(cart, child);
            return q.store.itemJson(cart, line);
        }
        child.addProperty("qty", Json.integer(child, "qty", 0) - 1);
        return record(q.store, "rsvp", customer, parent, child);
    }

    private static Object enterRaffle(Req q) {
        int customer = q.customerId();
        checkCaptcha(q, RAFFLE_FORM);
        JsonObject child = variant(q.store, Json.str(q.bodyObj(), "olrfProductId"), "olrf_enable");
        JsonObject parent = q.store.byId.get(Json.integer(child, "parent_id", 0));
        int status = Json.integer(Json.objAt(parent, "extension"), "button_status", 0);
        if (status != 1 && status != 2) throw new ApiError(400, "This draw is closed.");
        inStock(child);
        JsonObject entry = record(q.store, "olrf", customer, parent, child);
        entry.addProperty("release_date", Json.str(Json.objAt(parent, "extension"), "online_raffle_release_date"));
        return entry;
    }

    /** The variant with this id of an enabled product whose flag attribute is "1". */
    private static JsonObject variant(Store s, String id, String flag) {
        if (id == null || id.trim().isEmpty()) throw new ApiError(400, "Choose the product's options.", "fieldName", "productId");
        JsonObject child = null;
        try {
            child = s.byId.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException ignored) {
            // not a product id
        }
        JsonObject parent = child == null ? null : s.byId.get(Json.integer(child, "parent_id", 0));
        if (parent == null || !parent.has("variants") || Json.integer(parent, "status", 1) != 1 || !s.field(parent, flag).contains("1")) {
            throw new ApiError(404, "The product that was requested doesn't exist. Verify the product and try again.");
        }
        return child;
    }

    private static void inStock(JsonObject variant) {
        if (Json.integer(variant, "qty", 0) <= 0) throw new ApiError(400, "The options chosen are out of stock.");
    }

    /** A reservation or raffle entry with its voucher code, kept in the store and answered to the app. */
    private static JsonObject record(Store s, String type, int customer, JsonObject parent, JsonObject child) {
        long n = s.reservations.stream().filter(r -> type.equals(Json.str(r, "type"))).count() + 1;
        JsonArray options = Json.arrAt(child, "rsvp_options");
        JsonObject r = Json.obj("voucher", type.toUpperCase() + String.format("-%06d", n), "name", Json.str(parent, "name"),
                "sku", Json.str(child, "sku"), "product_id", Json.integer(child, "id", 0),
                "location", Json.str(options.get(0).getAsJsonObject(), "option_value"),
                "size", Json.str(options.get(1).getAsJsonObject(), "option_value"),
                "created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        JsonObject kept = r.deepCopy();
        kept.addProperty("type", type);
        kept.addProperty("customer_id", customer);
        s.reservations.add(kept);
        return r;
    }

    // ---------------------------------------------------------------- products with variants

    /** One virtual product per entry of "variants" ({location, size, qty}), and the location attribute made from the stores. */
    static void seed(Store s) {
        JsonObject loc = Json.objAt(Json.objAt(s.data, "reserve"), "location_attribute").deepCopy();
        JsonArray options = new JsonArray();
        for (JsonObject st : Json.objects(Json.arrAt(s.data, "stores"))) {
            options.add(Json.obj("label", Json.str(st, "title"), "value", Json.str(st, "location_product")));
        }
        loc.add("options", options);
        Json.arrAt(s.data, "attributes").add(loc);
        for (JsonObject p : new ArrayList<>(s.products)) {
            if (!p.has("variants")) continue;
            JsonArray children = new JsonArray();
            int i = 0;
            for (JsonObject v : Json.objects(Json.arrAt(p, "variants"))) {
                JsonObject c = p.deepCopy();
                c.remove("variants");
                c.remove("custom");
                c.remove("extension");
                int id = Json.integer(p, "id", 0) * 100 + (++i);
                String location = Json.str(v, "location");
                String size = Json.str(v, "size");
                c.addProperty("id", id);
                c.addProperty("sku", Json.str(p, "sku") + "-" + location + "-" + size);
                c.addProperty("type_id", "virtual");
                c.addProperty("visibility", 1);
                c.add("categories", new JsonArray());
                c.addProperty("qty", Json.integer(v, "qty", 0));
                c.addProperty("rsvp_location", location);
                c.addProperty("size", size);
                c.addProperty("parent_id", Json.integer(p, "id", 0));
                c.add("rsvp_options", Json.arr(List.of(
                        Json.obj("option_label", Json.str(loc, "default_frontend_label"), "option_value", Store.optionLabel(loc, location)),
                        Json.obj("option_label", Json.str(s.sizeAttribute, "default_frontend_label"), "option_value", Store.optionLabel(s.sizeAttribute, size)))));
                s.addProduct(c);
                children.add(id);
            }
            p.add("children", children);
        }
    }

    /**
     * Replaces the size-only options the store wrote for a product with variants by two options,
     * location then size, each option listing the variants in stock that have it.
     */
    static void options(Store s, JsonObject p, JsonObject ext) {
        JsonObject attrs = new JsonObject();
        JsonArray allow = new JsonArray();
        JsonArray configurable = new JsonArray();
        List<JsonObject> children = s.children(p);
        int position = 0;
        for (JsonObject a : List.of(s.attribute("rsvp_location"), s.sizeAttribute)) {
            String id = Json.str(a, "attribute_id");
            String code = Json.str(a, "attribute_code");
            JsonArray opts = new JsonArray();
            JsonArray values = new JsonArray();
            for (JsonObject o : Json.objects(Json.arrAt(a, "options"))) {
                String value = Json.str(o, "value");
                boolean used = false;
                JsonArray ids = new JsonArray();
                for (JsonObject c : children) {
                    if (!value.equals(Json.str(c, code))) continue;
                    used = true;
                    if (Json.integer(c, "qty", 0) > 0) ids.add(Json.str(c, "id"));
                }
                if (!used) continue;
                opts.add(Json.obj("id", value, "label", Json.str(o, "label"), "products", ids));
                values.add(Json.obj("value_index", Integer.valueOf(value)));
            }
            attrs.add(id, Json.obj("id", id, "code", code, "label", Json.str(a, "default_frontend_label"), "options", opts));
            allow.add(Json.obj("attribute_id", id));
            configurable.add(Json.obj("id", Json.integer(p, "id", 0) * 10 + position, "attribute_id", id,
                    "label", Json.str(a, "default_frontend_label"), "position", position++, "values", values,
                    "product_id", Json.integer(p, "id", 0)));
        }
        JsonElement old = JsonParser.parseString(new String(Base64.getDecoder().decode(Json.str(ext, "sp_config")), StandardCharsets.UTF_8));
        JsonObject sp = old.getAsJsonObject();
        sp.add("attributes", attrs);
        ext.addProperty("sp_config", Base64.getEncoder().encodeToString(sp.toString().getBytes(StandardCharsets.UTF_8)));
        ext.add("allow_attribute", allow);
        ext.add("configurable_product_options", configurable);
    }
}
