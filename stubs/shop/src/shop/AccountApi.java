/*
 * Answers the customer-account routes of the shop's REST API by reading and editing the Store's
 * customer list, carts, avatar map and password-reset map in place. Every route that takes sent
 * profile data passes it through save(), which builds the result on a copy before it touches the
 * stored customer.
 */
package shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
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
 * The customer's account: register, profile and addresses, password, newsletter, member QR code,
 * avatar, Titan Access list, guest-cart merge, online orders and in-store purchases.
 */
final class AccountApi {
    private static final String[] FIELDS = {"firstname", "lastname", "middlename", "prefix", "suffix", "email", "gender", "dob",
            "taxvat", "telephone"};
    private static final String[] ADDRESS_FIELDS = {"firstname", "lastname", "middlename", "company", "city", "postcode",
            "telephone", "country_id", "vat_id"};
    private static final String EMAIL_TAKEN = "A customer with the same email address already exists in an associated website.";

    private AccountApi() {
    }

    /** Registered before CatalogApi, so that products/titan-access comes before products/{sku}. */
    static void register(Router r) {
        r.add("PUT", "rest/V1/customers/me", q -> {
            JsonObject c = q.store.customer(q.customerId());
            save(q.store, c, customerBody(q));
            return q.store.customerJson(c);
        });
        r.add("PUT", "rest/V1/customers/me/password", q -> {
            JsonObject c = q.store.customer(q.customerId());
            JsonObject b = q.bodyObj();
            if (!Store.passwordMatches(c, Json.str(b, "currentPassword"))) {
                throw new ApiError(401, "The password doesn't match this account. Verify the password and try again.");
            }
            // Any non-blank new password is taken; the real API also refuses passwords that fail
            // its configured length and character-class rules.
            c.addProperty("password", q.store.hashPassword(required(b, "newPassword")));
            return true;
        });
        r.add("PUT", "rest/V1/customers/password", q -> {
            JsonObject b = q.bodyObj();
            String template = Json.str(b, "template");
            if (!"email_reset".equals(template) && !"email_reminder".equals(template)) {
                throw new ApiError(400, "Invalid value of \"" + template + "\" provided for the template field.",
                        "fieldName", "template", "fieldValue", template);
            }
            String email = required(b, "email");
            JsonObject c = q.store.customerByEmail(email);
            if (c == null) throw new ApiError(404, "No such entity with email = " + email + ", websiteId = 1", "fieldName", "email");
            // The real endpoint emails the customer a reset or reminder link. This handler sends
            // nothing: it only records a fresh random id under the stored email, the same for both
            // templates.
            q.store.passwordResets.put(Json.str(c, "email"), q.store.randomId(32));
            return true;
        });
        r.add("POST", "rest/V1/customers/isEmailAvailable", q ->
                q.store.customerByEmail(required(q.bodyObj(), "customerEmail")) == null);
        r.add("POST", "rest/V1/customers", q -> {
            JsonObject b = q.bodyObj();
            JsonObject sent = customerBody(q);
            // Only presence is checked here; the real API also refuses an email address that is
            // not well-formed.
            for (String f : new String[]{"email", "firstname", "lastname"}) required(sent, f);
            int id = 0;
            for (JsonObject c : q.store.customers) id = Math.max(id, Json.integer(c, "id", 0));
            JsonObject c = Json.obj("id", id + 1, "group_id", 1, "store_id", 1, "website_id", 1,
                    "created_at", now(), "custom_attributes", new JsonArray(), "addresses", new JsonArray());
            if (Json.str(b, "password") != null) c.addProperty("password", q.store.hashPassword(Json.str(b, "password")));
            setSubscribed(c, false);
            save(q.store, c, sent);
            q.store.customers.add(c);
            JsonObject out = q.store.customerJson(c);
            out.getAsJsonObject("extension_attributes").addProperty("register_success_message",
                    Json.str(q.store.data, "register_success_message"));
            return out;
        });
        r.add("GET", "rest/V1/customers/QrCode", q -> new Media(qrCode(q.customerId()), "image/png"));
        // The newsletter sign-up of Titan Access, sent with the integration token.
        r.add("PUT", "rest/V1/customers/{customerId}", q -> {
            JsonObject c = q.var("customerId").matches("\\d{1,9}") ? q.store.customer(Integer.parseInt(q.var("customerId"))) : null;
            if (c == null) throw ApiError.notFound("customerId", q.var("customerId"));
            save(q.store, c, customerBody(q));
            return q.store.customerJson(c);
        });
        r.add("DELETE", "rest/V2/addresses/{addressId}", q -> {
            JsonObject c = q.store.customer(q.customerId());
            JsonArray addresses = Json.arrAt(c, "addresses");
            for (int i = 0; i < addresses.size(); i++) {
                if (q.var("addressId").equals(Json.str(addresses.get(i).getAsJsonObject(), "id"))) {
                    addresses.remove(i);
                    return true;
                }
            }
            throw ApiError.notFound("addressId", q.var("addressId"));
        });
        r.add("GET", "rest/V1/attributeMetadata/customer/attribute/{code}", q -> {
            for (JsonObject a : Json.objects(Json.arrAt(q.store.data, "customer_attributes"))) {
                if (q.var("code").equals(Json.str(a, "attribute_code"))) return a.deepCopy();
            }
            throw new ApiError(404, "No such entity with entityType = customer, attributeCode = " + q.var("code"),
                    "fieldName", "attributeCode", "fieldValue", q.var("code"));
        });
        r.add("GET", "rest/V1/products/titan-access", q -> {
            q.customerId();
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement sku : Json.arrAt(q.store.data, "titan_access_skus")) {
                JsonObject p = q.store.product(sku.getAsString());
                if (p != null && Json.integer(p, "status", 1) == 1) list.add(p);
            }
            return Criteria.parse(q.query).list(list, q.store::field, q.store::productJson);
        });
        r.add("PUT", "rest/V1/carts/merge/{cartId}", q -> {
            int customer = q.customerId();
            Cart guest = q.store.guestCart(q.var("cartId"));
            Cart mine = q.store.activeCart(customer);
            if (mine == null) mine = q.store.newCart(customer);
            for (Item i : guest.items) {
                Item same = null;
                for (Item m : mine.items) {
                    if (m.product == i.product && m.child == i.child) same = m;
                }
                if (same != null) {
                    same.qty += i.qty;
                } else {
                    mine.items.add(i);
                }
            }
            if (mine.coupon == null) mine.coupon = guest.coupon;
            guest.items.clear();
            guest.active = false;
            return true;
        });
        r.add("GET", "rest/V2/orders/{orderId}", q -> {
            JsonObject o = q.store.order(q.var("orderId"));
            if (o == null || Json.integer(o, "customer_id", 0) != q.customerId()) throw noOrder();
            return o.deepCopy();
        });
        r.add("GET", "rest/V2/orders", q -> {
            int customer = q.customerId();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject o : Json.objects(q.store.orders())) {
                if (Json.integer(o, "customer_id", 0) == customer) mine.add(o);
            }
            return Criteria.parse(q.query).list(mine, AccountApi::field, JsonObject::deepCopy);
        });
        r.add("GET", "rest/V2/guest-orders/{cartId}/order/{orderId}", q -> {
            JsonObject o = q.store.order(q.var("orderId"));
            if (o == null || Json.integer(o, "customer_id", 0) != 0) throw noOrder();
            Cart cart = q.store.carts.get(Json.integer(o, "quote_id", -1));
            String id = q.var("cartId");
            // quote_id is the cart id, whose masked id the app sends (or the masked id itself).
            if (cart != null ? !id.equals(cart.mask) : !id.equals(Json.str(o, "quote_id"))) throw noOrder();
            return o.deepCopy();
        });
        r.add("GET", "rest/V1/rpro/order/history", q -> {
            int customer = q.customerId();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject p : Json.objects(Json.arrAt(q.store.data, "instore_purchases"))) {
                if (Json.integer(p, "customer_id", 0) == customer) mine.add(p);
            }
            return Criteria.parse(q.query).list(mine, AccountApi::field, p -> {
                JsonObject out = p.deepCopy();
                out.remove("customer_id");
                return out;
            });
        });
        // Profile pictures: the last part of the path is the Base64 of the customer's profile_picture.
        r.add("GET", "viewfile/avatar/view/image/**", q -> {
            String encoded = String.join("/", q.seg.subList(4, q.seg.size()));
            String path;
            try {
                path = new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8).trim();
            } catch (IllegalArgumentException e) {
                path = "";
            }
            byte[] bytes = q.store.avatars.get(path);
            if (bytes == null) throw new ApiError(404, "File not found.");
            return new Media(bytes, bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8 ? "image/jpeg" : "image/png");
        });
    }

    private static ApiError noOrder() {
        return new ApiError(404, "The entity that was requested doesn't exist. Verify the entity and try again.");
    }

    private static List<String> field(JsonObject item, String f) {
        List<String> v = new ArrayList<>();
        if (Json.str(item, f) != null) v.add(Json.str(item, f));
        return v;
    }

    private static JsonObject customerBody(Req q) {
        JsonObject c = Json.objAt(q.bodyObj(), "customer");
        if (c == null) throw new ApiError(400, "\"customer\" is required. Enter and try again.", "fieldName", "customer");
        return c;
    }

    private static String required(JsonObject o, String key) {
        String v = Json.str(o, key);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError(400, "\"" + key + "\" is required. Enter and try again.", "fieldName", key);
        }
        return v.trim();
    }

    private static String now() {
        return java.time.LocalDateTime.now(java.time.ZoneOffset.UTC)
                .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    // ---------------------------------------------------------------- saving a customer

    /**
     * Applies a sent customer to the stored one: plain fields, custom attributes (a new
     * profile_picture upload becomes an avatar file), the newsletter flag and, when sent, the
     * whole address list. Nothing changes when the data is refused.
     */
    static void save(Store store, JsonObject c, JsonObject sent) {
        JsonObject w = c.deepCopy();
        int id = Json.integer(c, "id", 0);
        for (String f : FIELDS) {
            if (!sent.has(f) || sent.get(f).isJsonNull()) continue;
            String v = Json.str(sent, f).trim();
            if (f.equals("email")) {
                if (v.isEmpty()) required(sent, f);
                JsonObject other = store.customerByEmail(v);
                if (other != null && other != c) throw new ApiError(400, EMAIL_TAKEN);
            }
            if (f.equals("dob")) v = isoDate(v);
            if (f.equals("gender") && v.matches("\\d+")) {
                w.addProperty(f, Integer.parseInt(v));
            } else {
                w.addProperty(f, v);
            }
        }
        for (JsonObject a : Json.objects(Json.arrAt(sent, "custom_attributes"))) {
            String code = Json.str(a, "attribute_code");
            String value = Json.str(a, "value");
            if (code == null || code.equals("is_subscribed")) continue;
            if (code.equals("profile_picture")) value = avatar(store, c, value);
            setAttribute(w, code, value);
        }
        JsonObject ext = Json.objAt(sent, "extension_attributes");
        if (ext != null && ext.has("is_subscribed")) setSubscribed(w, Json.bool(ext, "is_subscribed"));
        if (sent.has("addresses") && sent.get("addresses").isJsonArray()) {
            w.add("addresses", addresses(store, c, Json.objects(sent.getAsJsonArray("addresses"))));
        }
        w.addProperty("updated_at", now());
        w.addProperty("id", id);
        for (String k : new ArrayList<>(c.keySet())) c.remove(k);
        w.entrySet().forEach(e -> c.add(e.getKey(), e.getValue()));
    }

    /** The app sends MM/dd/yyyy; the shop keeps yyyy-MM-dd. */
    private static String isoDate(String v) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})").matcher(v);
        if (m.matches()) return String.format("%s-%02d-%02d", m.group(3), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        return v.length() > 10 && v.charAt(4) == '-' ? v.substring(0, 10) : v;
    }

    /** The subscription lives in extension_attributes.is_subscribed and shows as custom attribute is_subscribed "1"/"0". */
    static void setSubscribed(JsonObject c, boolean on) {
        JsonObject ext = Json.objAt(c, "extension_attributes");
        if (ext == null) {
            ext = new JsonObject();
            c.add("extension_attributes", ext);
        }
        ext.addProperty("is_subscribed", on);
        setAttribute(c, "is_subscribed", on ? "1" : "0");
    }

    private static void setAttribute(JsonObject c, String code, String value) {
        JsonArray list = Json.arrAt(c, "custom_attributes");
        c.add("custom_attributes", list);
        for (JsonObject a : Json.objects(list)) {
            if (code.equals(Json.str(a, "attribute_code"))) {
                a.addProperty("value", value);
                return;
            }
        }
        list.add(Json.obj("attribute_code", code, "value", value));
    }

    /** Base64 image data becomes an avatar file whose path is returned; the customer's current path stays as it is. */
    private static String avatar(Store store, JsonObject c, String value) {
        if (value == null) throw new ApiError(400, "The image content is invalid.", "fieldName", "profile_picture");
        for (JsonObject a : Json.objects(Json.arrAt(c, "custom_attributes"))) {
            if ("profile_picture".equals(Json.str(a, "attribute_code")) && value.equals(Json.str(a, "value"))) return value;
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(value.trim());
            if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) bytes = null;
        } catch (Exception e) {
            bytes = null;
        }
        if (bytes == null) throw new ApiError(400, "The image content is invalid.", "fieldName", "profile_picture");
        String path = "/avatar/" + Json.integer(c, "id", 0) + "-" + (store.avatars.size() + 1) + ".png";
        store.avatars.put(path, bytes);
        return path;
    }

    /**
     * The sent list replaces the customer's addresses. A sent id of one of the customer's
     * addresses keeps it; any other address gets a new id. Only the first address flagged as
     * default shipping (billing) keeps the flag.
     */
    private static JsonArray addresses(Store store, JsonObject c, List<JsonObject> sent) {
        List<String> own = new ArrayList<>();
        for (JsonObject a : Json.objects(Json.arrAt(c, "addresses"))) own.add(Json.str(a, "id"));
        for (JsonObject other : store.customers) {
            for (JsonObject a : Json.objects(Json.arrAt(other, "addresses"))) {
                store.lastAddressId = Math.max(store.lastAddressId, Json.integer(a, "id", 0));
            }
        }
        JsonArray out = new JsonArray();
        boolean shipping = false;
        boolean billing = false;
        for (JsonObject s : sent) {
            JsonObject a = new JsonObject();
            String id = Json.str(s, "id");
            a.addProperty("id", id != null && own.contains(id) && !idTaken(out, id) ? Integer.parseInt(id) : ++store.lastAddressId);
            for (String f : ADDRESS_FIELDS) {
                if (Json.str(s, f) != null) a.addProperty(f, Json.str(s, f));
            }
            JsonArray street = new JsonArray();
            if (s.has("street") && s.get("street").isJsonArray()) {
                for (JsonElement line : s.getAsJsonArray("street")) street.add(line.getAsString());
            } else if (Json.str(s, "street") != null) {
                street.add(Json.str(s, "street"));
            }
            a.add("street", street);
            region(store, s, a);
            if (Json.bool(s, "default_shipping") && !shipping) a.addProperty("default_shipping", shipping = true);
            if (Json.bool(s, "default_billing") && !billing) a.addProperty("default_billing", billing = true);
            JsonArray custom = new JsonArray();
            for (JsonObject attr : Json.objects(Json.arrAt(s, "custom_attributes"))) {
                if (Json.str(attr, "attribute_code") != null && Json.str(attr, "value") != null) {
                    custom.add(Json.obj("attribute_code", Json.str(attr, "attribute_code"), "value", Json.str(attr, "value")));
                }
            }
            if (custom.size() > 0) a.add("custom_attributes", custom);
            JsonObject ext = Json.objAt(s, "extension_attributes");
            JsonObject e = new JsonObject();
            for (String f : new String[]{"city_id", "sub_district", "sub_district_id"}) {
                if (Json.str(ext, f) != null) e.addProperty(f, Json.str(ext, f));
            }
            e.addProperty("is_valid_address", ext == null || !ext.has("is_valid_address") || Json.bool(ext, "is_valid_address"));
            a.add("extension_attributes", e);
            out.add(a);
        }
        return out;
    }

    private static boolean idTaken(JsonArray done, String id) {
        for (JsonObject a : Json.objects(done)) {
            if (id.equals(Json.str(a, "id"))) return true;
        }
        return false;
    }

    /**
     * The region comes as a name, or as {"region","region_code","region_id"}; a region of the
     * country's list is completed from the directory, any other keeps its name with id 0.
     */
    private static void region(Store store, JsonObject s, JsonObject a) {
        JsonObject sentRegion = Json.objAt(s, "region");
        String name = sentRegion != null ? Json.str(sentRegion, "region") : Json.str(s, "region");
        String code = sentRegion != null ? Json.str(sentRegion, "region_code") : Json.str(s, "region_code");
        int id = Json.integer(sentRegion != null ? sentRegion : s, "region_id", 0);
        JsonObject known = null;
        for (JsonObject country : Json.objects(Json.arrAt(store.data, "countries"))) {
            if (!String.valueOf(Json.str(country, "id")).equalsIgnoreCase(Json.str(a, "country_id"))) continue;
            for (JsonObject r : Json.objects(Json.arrAt(country, "regions"))) {
                if (Json.integer(r, "id", -1) == id || String.valueOf(Json.str(r, "name")).equalsIgnoreCase(name)
                        || String.valueOf(Json.str(r, "code")).equalsIgnoreCase(code)) {
                    known = r;
                    break;
                }
            }
        }
        JsonObject region = new JsonObject();
        if (known != null) {
            region.addProperty("region", Json.str(known, "name"));
            region.addProperty("region_code", Json.str(known, "code"));
            region.addProperty("region_id", Json.integer(known, "id", 0));
        } else {
            if (name != null) region.addProperty("region", name);
            region.addProperty("region_id", 0);
        }
        a.add("region", region);
        a.addProperty("region_id", Json.integer(region, "region_id", 0));
    }

    // ---------------------------------------------------------------- member QR code

    /**
     * A QR-like picture of the customer id: 21 x 21 cells with three corner squares; the other
     * cells take, in reading order, the bits of "customer:" + id again and again (1 = black).
     */
    static byte[] qrCode(int customerId) throws Exception {
        // Only the 21 x 21 size and the three corner squares follow the QR standard. There are no
        // timing, format or error-correction cells, and raw bits stand where encoded data would
        // go, so a standard QR reader will not decode this picture.
        int n = 21;
        int cell = 10;
        int quiet = 4;
        byte[] bits = ("customer:" + customerId).getBytes(StandardCharsets.UTF_8);
        BufferedImage img = new BufferedImage((n + 2 * quiet) * cell, (n + 2 * quiet) * cell, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        int bit = 0;
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                int corner = finder(x, y, n);
                boolean black;
                if (corner >= 0) {
                    black = corner == 1;
                } else {
                    int b = bit++ % (bits.length * 8);
                    black = (bits[b / 8] >> (7 - b % 8) & 1) == 1;
                }
                if (black) g.fillRect((x + quiet) * cell, (y + quiet) * cell, cell, cell);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** 1 = black, 0 = white inside a corner square (with its white border), -1 = a data cell. */
    private static int finder(int x, int y, int n) {
        int[][] corners = {{0, 0}, {n - 7, 0}, {0, n - 7}};
        for (int[] c : corners) {
            int dx = x - c[0];
            int dy = y - c[1];
            if (dx >= -1 && dx <= 7 && dy >= -1 && dy <= 7) {
                if (dx < 0 || dy < 0 || dx > 6 || dy > 6) return 0;
                int ring = Math.min(Math.min(dx, dy), Math.min(6 - dx, 6 - dy));
                return ring == 1 ? 0 : 1;
            }
        }
        return -1;
    }
}
