/*
 * Serves the checkout steps of a shop (coupons, shipping estimate and choice, billing and payment
 * method, placing the order) on both the customer and the guest cart paths, then imitates the 2C2P
 * and Braintree PayPal flows and the custom payment pages. All state lives in the shared Store:
 * cart fields are filled by the shipping and payment calls and read by placeOrder, and the
 * Braintree fingerprints, PayPal payment tokens and nonces and 2C2P tokens are kept in Store maps
 * and sets. The PayPal steps must run in order: client token, create payment resource, approval
 * page, PayPal account nonce, order placement.
 */
package shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import shop.ShopServer.ApiError;
import shop.ShopServer.Media;
import shop.ShopServer.Redirect;
import shop.ShopServer.Req;
import shop.ShopServer.Router;
import shop.Store.Cart;
import shop.Store.Item;

/**
 * Coupons, shipping estimate and information, payment information, placing the order, the 2C2P
 * payment token and inquiry, the Braintree client token with its client API (configuration, PayPal
 * payment and nonce), and the custom payment methods' pages.
 */
final class CheckoutApi {
    private static final String[] ADDRESS_FIELDS = {"firstname", "lastname", "street", "city", "telephone", "country_id"};

    private CheckoutApi() {
    }

    /** A handler for the customer cart ("mine") and the guest cart alike. */
    interface CartHandler {
        Object handle(Req q, Cart cart) throws Exception;
    }

    static void register(Router r) {
        both(r, "GET", "coupons", (q, c) -> q.store.discount(c) > 0 ? c.coupon : new JsonArray());
        both(r, "PUT", "mobile-coupons/{code}", CheckoutApi::applyCoupon);
        both(r, "DELETE", "coupons", (q, c) -> {
            c.coupon = null;
            return true;
        });
        both(r, "POST", "estimate-shipping-methods", (q, c) -> {
            List<Object> list = new ArrayList<>();
            for (JsonObject m : shippingMethods(q.store, c, Json.objAt(q.bodyObj(), "address"))) list.add(shippingJson(m));
            return list;
        });
        both(r, "POST", "shipping-information", CheckoutApi::shippingInformation);
        both(r, "GET", "payment-methods", (q, c) -> paymentMethods(q.store, c));
        both(r, "POST", "billing-address", (q, c) -> {
            c.billingAddress = address(Json.objAt(q.bodyObj(), "address"), "billing");
            return c.id * 2;
        });
        both(r, "POST", "set-payment-information", (q, c) -> {
            JsonObject b = q.bodyObj();
            String method = requireMethod(q.store, c, Json.objAt(b, "paymentMethod"));
            if (Json.objAt(b, "billing_address") != null) c.billingAddress = address(Json.objAt(b, "billing_address"), "billing");
            if (c.customerId == null && Json.str(b, "email") != null) c.email = Json.str(b, "email");
            c.paymentMethod = method;
            return true;
        });
        both(r, "PUT", "order", CheckoutApi::placeOrder);
        r.add("GET", "rest/V1/grcConfig", q -> q.store.data.get("grc_config"));
        r.add("GET", "rest/V1/carts/ccpp/paymentToken/{orderId}", q -> {
            JsonObject o = q.store.order(q.var("orderId"));
            if (o == null || Json.integer(o, "customer_id", -1) != q.customerId()) throw ApiError.notFound("orderId", q.var("orderId"));
            return paymentToken(q.store, o);
        });
        r.add("GET", "rest/V2/guest-carts/ccpp/{cartId}/guestPaymentToken/{orderId}", q -> {
            JsonObject o = q.store.order(q.var("orderId"));
            Cart c = null;
            for (Cart each : q.store.carts.values()) {
                if (q.var("cartId").equals(each.mask)) c = each;
            }
            if (o == null || c == null || Json.integer(o, "quote_id", -1) != c.id) throw ApiError.notFound("orderId", q.var("orderId"));
            return paymentToken(q.store, o);
        });
        r.add("GET", "rest/V1/carts/ccpp/paymentInquiry/{invoiceNo}", q -> q.store.isPaid(q.var("invoiceNo")));
        r.add("GET", "rest/V1/braintree/merchant_server", CheckoutApi::clientToken);
        String api = "braintree/merchants/{merchantId}/client_api/v1/";
        r.add("GET", api + "configuration", q -> {
            fingerprint(q, q.query.get("authorizationFingerprint"));
            return configuration(q);
        });
        r.add("POST", api + "paypal_hermes/create_payment_resource", CheckoutApi::createPaymentResource);
        r.add("POST", api + "payment_methods/paypal_accounts", CheckoutApi::paypalAccount);
        r.add("GET", "braintree/paypal/checkout", CheckoutApi::paypalPage);
        r.add("GET", "{pay}/payment/redirect/orderId/{orderId}", CheckoutApi::paymentPage);
        r.add("GET", "{pay}/payment/pay/orderId/{orderId}", q -> {
            JsonObject cp = customPayment(q);
            JsonObject o = pendingOrder(q);
            q.store.markPaid(Json.str(o, "increment_id"));
            return new Redirect("/" + Json.str(cp, "url_success") + "/");
        });
        r.add("GET", "{pay}/payment/failed/orderId/{orderId}", q -> {
            customPayment(q);
            JsonObject o = pendingOrder(q);
            o.addProperty("status", "canceled");
            o.addProperty("state", "canceled");
            return html("Payment failed", "<p>Order #" + Json.str(o, "increment_id") + " was not paid and is cancelled.</p>");
        });
        r.add("GET", "checkout/onepage/success", q -> html("Thank you", "<p>Your payment was received.</p>"));
        r.add("GET", "checkout/onepage/failure", q -> html("Payment failed", "<p>Your payment was not completed.</p>"));
    }

    private static void both(Router r, String method, String path, CartHandler h) {
        r.add(method, "rest/V1/carts/mine/" + path, q -> h.handle(q, CartApi.mine(q)));
        r.add(method, "rest/V1/guest-carts/{cartId}/" + path, q -> h.handle(q, CartApi.guest(q)));
    }

    // ---------------------------------------------------------------- coupons

    private static Object applyCoupon(Req q, Cart cart) {
        // The app URL-encodes the code into the path ("10% OFF" -> "10%25+OFF").
        String code = q.var("code").replace('+', ' ').trim();
        JsonObject coupon = q.store.coupon(code);
        String before = cart.coupon;
        if (coupon != null) cart.coupon = Json.str(coupon, "code");
        if (coupon == null || q.store.discount(cart) <= 0) {
            cart.coupon = before;
            return Json.obj("status", false, "message", "The coupon code \"" + code + "\" is not valid.");
        }
        return Json.obj("status", true, "message", "You used coupon code \"" + cart.coupon + "\": " + Json.str(coupon, "description") + ".");
    }

    // ---------------------------------------------------------------- shipping

    static boolean isVirtual(Cart cart) {
        return !cart.items.isEmpty() && cart.items.stream().allMatch(i -> "virtual".equals(Json.str(i.product, "type_id")));
    }

    /** The seeded methods that ship this cart to the address's country (none for a virtual cart). */
    static List<JsonObject> shippingMethods(Store s, Cart cart, JsonObject address) {
        List<JsonObject> list = new ArrayList<>();
        if (address == null || cart.items.isEmpty() || isVirtual(cart)) return list;
        String country = Json.str(address, "country_id");
        for (JsonObject m : Json.objects(Json.arrAt(s.data, "shipping_methods"))) {
            boolean ships = false;
            for (JsonElement c : Json.arrAt(m, "countries")) ships |= c.getAsString().equalsIgnoreCase(country);
            if (ships && s.subtotal(cart) >= Json.dbl(m, "min_subtotal", 0)) list.add(m);
        }
        return list;
    }

    private static JsonObject shippingJson(JsonObject m) {
        Number amount = Json.money(Json.dbl(m, "amount", 0));
        return Json.obj("carrier_code", Json.str(m, "carrier_code"), "method_code", Json.str(m, "method_code"),
                "carrier_title", Json.str(m, "carrier_title"), "method_title", Json.str(m, "method_title"),
                "amount", amount, "base_amount", amount, "available", true, "error_message", "",
                "price_excl_tax", amount, "price_incl_tax", amount);
    }

    private static JsonObject findShipping(Store s, Cart cart, String carrier, String method) {
        for (JsonObject m : shippingMethods(s, cart, cart.shippingAddress)) {
            if (Json.str(m, "carrier_code").equals(carrier) && Json.str(m, "method_code").equals(method)) return m;
        }
        return null;
    }

    /** The address as sent, checked for the fields an order needs. */
    static JsonObject address(JsonObject a, String type) {
        if (a == null) throw new ApiError(400, "The " + type + " address is missing. Set the address and try again.");
        for (String f : ADDRESS_FIELDS) {
            JsonElement v = a.get(f);
            boolean empty = v == null || v.isJsonNull() || (v.isJsonArray() ? v.getAsJsonArray().size() == 0 : v.getAsString().trim().isEmpty());
            if (empty) throw new ApiError(400, "\"" + f + "\" is required. Enter and try again.", "fieldName", f);
        }
        JsonObject copy = a.deepCopy();
        copy.remove("same_as_billing");
        return copy;
    }

    private static Object shippingInformation(Req q, Cart cart) {
        JsonObject info = Json.objAt(q.bodyObj(), "addressInformation");
        if (info == null) throw new ApiError(400, "\"addressInformation\" is required. Enter and try again.", "fieldName", "addressInformation");
        if (cart.items.isEmpty()) throw new ApiError(400, "The shipping method can't be set for an empty cart. Add an item to cart and try again.");
        if (isVirtual(cart)) throw new ApiError(400, "Cart contains virtual product(s) only. Shipping address is not applicable.");
        JsonObject shipping = address(Json.objAt(info, "shipping_address"), "shipping");
        JsonObject billing = Json.objAt(info, "billing_address") != null ? address(Json.objAt(info, "billing_address"), "billing") : shipping.deepCopy();
        JsonObject before = cart.shippingAddress;
        cart.shippingAddress = shipping;
        String carrier = Json.str(info, "shipping_carrier_code");
        String method = Json.str(info, "shipping_method_code");
        JsonObject m = findShipping(q.store, cart, carrier, method);
        if (m == null) {
            cart.shippingAddress = before;
            throw new ApiError(400, "Carrier with such method not found: " + carrier + ", " + method);
        }
        cart.billingAddress = billing;
        cart.shippingCarrier = carrier;
        cart.shippingMethod = method;
        cart.shippingAmount = Json.dbl(m, "amount", 0);
        if (cart.customerId == null && Json.str(shipping, "email") != null) cart.email = Json.str(shipping, "email");
        return Json.obj("payment_methods", paymentMethods(q.store, cart), "totals", q.store.totalsJson(cart));
    }

    // ---------------------------------------------------------------- payment and order

    /** The seeded payment methods open to this cart (cash on delivery not for virtual items). */
    static List<Object> paymentMethods(Store s, Cart cart) {
        List<Object> list = new ArrayList<>();
        for (JsonObject m : Json.objects(Json.arrAt(s.data, "payment_methods"))) {
            if (isVirtual(cart) && m.has("virtual") && !Json.bool(m, "virtual")) continue;
            list.add(Json.obj("code", Json.str(m, "code"), "title", Json.str(m, "title")));
        }
        return list;
    }

    private static String requireMethod(Store s, Cart cart, JsonObject paymentMethod) {
        String method = Json.str(paymentMethod, "method");
        for (Object m : paymentMethods(s, cart)) {
            if (Json.str((JsonObject) m, "code").equals(method)) return method;
        }
        throw new ApiError(400, "The requested Payment Method is not available.");
    }

    private static Object placeOrder(Req q, Cart cart) {
        Store s = q.store;
        JsonObject b = q.bodyObj();
        if (cart.items.isEmpty()) throw new ApiError(400, "A cart without products cannot be ordered. Add an item to cart and try again.");
        JsonObject pm = Json.objAt(b, "paymentMethod");
        String method = requireMethod(s, cart, pm);
        if (Json.objAt(b, "billing_address") != null) cart.billingAddress = address(Json.objAt(b, "billing_address"), "billing");
        if (cart.billingAddress == null) throw new ApiError(400, "Please check the billing address information.");
        boolean virtual = isVirtual(cart);
        JsonObject shipping = virtual ? null : findShipping(s, cart, cart.shippingCarrier, cart.shippingMethod);
        if (!virtual && shipping == null) throw new ApiError(400, "The shipping method is missing. Select the shipping method and try again.");
        String email;
        if (cart.customerId != null) {
            email = Json.str(s.customer(cart.customerId), "email");
        } else {
            email = Json.str(cart.billingAddress, "email") != null ? Json.str(cart.billingAddress, "email") : cart.email;
            if (email == null || !email.contains("@")) throw new ApiError(400, "\"email\" is required. Enter and try again.", "fieldName", "email");
        }
        for (Item i : cart.items) {
            JsonObject stock = i.child != null ? i.child : i.product;
            if (stock.has("qty") && Json.integer(stock, "qty", 0) < i.qty) {
                throw new ApiError(400, "Not all of your products are available in the requested quantity.");
            }
        }
        // With the captcha on, additional_data carries a reCAPTCHA token issued for the shop's site key.
        JsonObject grc = Json.objAt(s.data, "grc_config");
        String captcha = Json.str(Json.objAt(pm, "additional_data"), "g-recaptcha-response");
        // Real reCAPTCHA checks a token by sending it with the secret key to Google's siteverify
        // service and reading the verdict. This stub makes no such call: any token that starts
        // with the configured site key followed by a dot passes. A missing or otherwise-shaped
        // token fails only while grc_status is on.
        if (Json.bool(grc, "grc_status") && (captcha == null || !captcha.startsWith(Json.str(grc, "grc_site_key") + "."))) {
            throw new ApiError(400, "reCAPTCHA verification failed. Please try again.");
        }
        String nonce = Json.str(Json.objAt(pm, "additional_data"), "payment_method_nonce");
        if ("braintree_paypal".equals(method)) {
            if (nonce == null || !s.paypalNonces.containsKey(nonce)) throw new ApiError(400, "Unknown or expired payment_method_nonce.");
            s.paypalNonces.remove(nonce);
        }
        cart.paymentMethod = method;
        JsonObject order = orderJson(s, cart, shipping, email);
        if ("braintree_paypal".equals(method)) order.getAsJsonObject("payment").add("amount_authorized", order.get("grand_total"));
        if (cart.customerId != null) {
            saveInAddressBook(s, s.customer(cart.customerId), cart.shippingAddress);
            saveInAddressBook(s, s.customer(cart.customerId), cart.billingAddress);
        }
        return s.placeOrder(cart, order);
    }

    /** The order as the order API shows it (numbers and dates are added by Store.placeOrder). */
    private static JsonObject orderJson(Store s, Cart cart, JsonObject shipping, String email) {
        double subtotal = s.subtotal(cart);
        double discount = s.discount(cart);
        double fee = s.paymentFee(cart);
        double shippingAmount = shipping == null ? 0 : Json.dbl(shipping, "amount", 0);
        double grand = subtotal - discount + shippingAmount + fee;
        JsonObject method = s.paymentMethod(cart.paymentMethod);
        String status = Json.str(method, "status");
        List<Object> items = new ArrayList<>();
        for (Item i : cart.items) {
            List<Object> attrs = new ArrayList<>();
            attrs.add(Json.obj("attribute_code", "image", "value", Json.str(i.product, "image")));
            if (i.child != null) {
                JsonObject info = Json.obj("attributes_info", List.of(Json.obj("label", Json.str(s.sizeAttribute, "default_frontend_label"),
                        "value", Store.optionLabel(s.sizeAttribute, Json.str(i.child, "size")))));
                attrs.add(Json.obj("attribute_code", "product_options",
                        "value", Base64.getEncoder().encodeToString(info.toString().getBytes(StandardCharsets.UTF_8))));
            }
            JsonObject ext = Json.obj("attribute_value", attrs);
            JsonObject quoteExt = Json.objAt(s.itemJson(cart, i), "extension_attributes");
            if (quoteExt != null && quoteExt.has("rsvp_options")) ext.add("rsvp_options", quoteExt.get("rsvp_options"));
            JsonObject sold = i.child != null ? i.child : i.product;
            items.add(Json.obj("item_id", i.id * 10, "quote_item_id", i.id, "sku", Json.str(sold, "sku"), "name", Json.str(i.product, "name"),
                    "product_id", Json.integer(i.product, "id", 0), "product_type", Json.str(i.product, "type_id"), "qty_ordered", i.qty,
                    "price", Json.money(i.price), "row_total", Json.money(i.price * i.qty), "extension_attributes", ext));
            if (i.child != null) {
                items.add(Json.obj("item_id", i.id * 10 + 1, "parent_item_id", i.id * 10, "quote_item_id", i.id, "sku", Json.str(sold, "sku"),
                        "name", Json.str(sold, "name"), "product_id", Json.integer(sold, "id", 0), "product_type", "simple",
                        "qty_ordered", i.qty, "price", 0, "row_total", 0));
            }
        }
        List<Object> assignments = new ArrayList<>();
        if (shipping != null) {
            assignments.add(Json.obj("shipping", Json.obj("address", orderAddress(cart.shippingAddress, "shipping", email),
                    "method", Json.str(shipping, "carrier_code") + "_" + Json.str(shipping, "method_code"),
                    "total", Json.obj("shipping_amount", Json.money(shippingAmount)))));
        }
        List<Object> fees = new ArrayList<>();
        if (fee > 0) fees.add(Json.obj("description", Json.str(method, "fee_description"), "fee", Json.money(fee)));
        JsonObject customer = cart.customerId == null ? null : s.customer(cart.customerId);
        JsonObject billing = orderAddress(cart.billingAddress, "billing", email);
        String currency = Json.str(Json.objAt(s.data, "currency"), "base_currency_code");
        return Json.obj("status", status, "state", "pending".equals(status) ? "new" : status,
                "customer_id", cart.customerId, "customer_email", email, "customer_is_guest", cart.customerId == null ? 1 : 0,
                "customer_firstname", Json.str(customer != null ? customer : billing, "firstname"),
                "customer_lastname", Json.str(customer != null ? customer : billing, "lastname"),
                "quote_id", cart.id, "store_id", 1, "is_virtual", shipping == null ? 1 : 0,
                "base_currency_code", currency, "order_currency_code", currency,
                "subtotal", Json.money(subtotal), "discount_amount", Json.money(-discount),
                "discount_description", discount > 0 ? cart.coupon : null, "coupon_code", discount > 0 ? cart.coupon : null,
                "shipping_amount", Json.money(shippingAmount),
                "shipping_description", shipping == null ? null : Json.str(shipping, "carrier_title") + " - " + Json.str(shipping, "method_title"),
                "grand_total", Json.money(grand), "total_qty_ordered", s.itemsQty(cart), "total_item_count", cart.items.size(),
                "payment", Json.obj("method", cart.paymentMethod, "amount_ordered", Json.money(grand),
                        "additional_information", List.of(Json.str(method, "title"))),
                "billing_address", billing, "items", items,
                "extension_attributes", Json.obj("shipping_assignments", assignments, "payment_additional_fee", fees));
    }

    private static JsonObject orderAddress(JsonObject a, String type, String email) {
        JsonObject o = a.deepCopy();
        o.remove("save_in_address_book");
        o.addProperty("address_type", type);
        if (!o.has("email")) o.addProperty("email", email);
        return o;
    }

    /** An address typed in at checkout with "save in address book" ticked joins the customer's addresses. */
    private static void saveInAddressBook(Store s, JsonObject customer, JsonObject a) {
        String save = Json.str(a, "save_in_address_book");
        if (a == null || !("1".equals(save) || "true".equals(save))) return;
        JsonArray book = customer.has("addresses") ? customer.getAsJsonArray("addresses") : new JsonArray();
        for (JsonObject old : Json.objects(book)) {
            boolean same = true;
            for (String f : ADDRESS_FIELDS) same &= String.valueOf(old.get(f)).equalsIgnoreCase(String.valueOf(a.get(f)));
            if (same) return;
        }
        int id = 1;
        for (JsonObject c : s.customers) {
            for (JsonObject old : Json.objects(Json.arrAt(c, "addresses"))) id = Math.max(id, Json.integer(old, "id", 0) + 1);
        }
        JsonObject added = a.deepCopy();
        added.remove("save_in_address_book");
        added.remove("email");
        added.remove("customer_id");
        added.addProperty("id", id);
        added.add("region", Json.obj("region", Json.str(a, "region"), "region_code", Json.str(a, "region_code"),
                "region_id", Json.integer(a, "region_id", 0)));
        added.remove("region_code");
        added.addProperty("region_id", Json.integer(a, "region_id", 0));
        JsonObject ext = Json.objAt(added, "extension_attributes");
        if (ext == null) added.add("extension_attributes", ext = new JsonObject());
        ext.addProperty("is_valid_address", true);
        added.addProperty("default_shipping", book.size() == 0);
        added.addProperty("default_billing", book.size() == 0);
        book.add(added);
        customer.add("addresses", book);
    }

    // ---------------------------------------------------------------- 2C2P

    /** Base64 of {"paymentToken": ...}, one token per order, for an unpaid card order. */
    private static Object paymentToken(Store s, JsonObject order) {
        if (!"ccpp".equals(Json.str(Json.objAt(order, "payment"), "method"))) {
            throw new ApiError(400, "The order was not placed with the credit card method.");
        }
        if (!"pending_payment".equals(Json.str(order, "status"))) throw new ApiError(400, "The order is not waiting for payment.");
        String token = s.paymentTokens.computeIfAbsent(Json.str(order, "entity_id"), k -> s.randomId(48));
        return Base64.getEncoder().encodeToString(Json.obj("paymentToken", token).toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- Braintree (PayPal)

    /** Plain HTTP, so the library's pinned gateway certificates play no part. */
    private static String braintreeApi(Req q) {
        int port = Integer.getInteger("shop.httpPort", 80);
        return "http://www.shop.example" + (port == 80 ? "" : ":" + port) + "/braintree/merchants/"
                + Json.str(Json.objAt(q.store.data, "braintree"), "merchant_id") + "/client_api";
    }

    private static Object clientToken(Req q) {
        JsonObject bt = Json.objAt(q.store.data, "braintree");
        String fingerprint = q.store.randomId(40);
        q.store.braintreeFingerprints.add(fingerprint);
        String api = braintreeApi(q);
        JsonObject token = Json.obj("version", 2, "authorizationFingerprint", fingerprint, "configUrl", api + "/v1/configuration",
                "environment", Json.str(bt, "environment"), "merchantId", Json.str(bt, "merchant_id"), "clientApiUrl", api,
                "challenges", new JsonArray(), "paypalEnabled", true, "threeDSecureEnabled", false);
        return Base64.getEncoder().encodeToString(token.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void fingerprint(Req q, String fingerprint) {
        if (!q.var("merchantId").equals(Json.str(Json.objAt(q.store.data, "braintree"), "merchant_id"))
                || fingerprint == null || !q.store.braintreeFingerprints.contains(fingerprint)) {
            throw new ApiError(401, "Authorization fingerprint is invalid.");
        }
    }

    private static Object configuration(Req q) {
        JsonObject bt = Json.objAt(q.store.data, "braintree");
        return Json.obj("environment", Json.str(bt, "environment"), "clientApiUrl", braintreeApi(q), "assetsUrl", "",
                "merchantId", Json.str(bt, "merchant_id"), "merchantAccountId", Json.str(bt, "merchant_account_id"),
                "challenges", new JsonArray(), "paypalEnabled", true, "threeDSecureEnabled", false, "paypal", Json.objAt(bt, "paypal"));
    }

    private static Object createPaymentResource(Req q) {
        JsonObject b = q.bodyObj();
        fingerprint(q, Json.str(b, "authorizationFingerprint"));
        if (Json.dbl(b, "amount", 0) <= 0) throw new ApiError(422, "Amount must be greater than zero.");
        String token = "EC-" + q.store.randomId(17).toUpperCase();
        q.store.paypalPayments.put(token, Json.obj("amount", Json.str(b, "amount"), "currency", Json.str(b, "currency_iso_code"),
                "return_url", Json.str(b, "return_url"), "cancel_url", Json.str(b, "cancel_url"), "intent", Json.str(b, "intent")));
        String page = braintreeApi(q).replaceFirst("/braintree/merchants/.*", "/braintree/paypal/checkout?token=") + token;
        return Json.obj("paymentResource", Json.obj("redirectUrl", page));
    }

    /** The PayPal approval page the browser opens: approve or cancel, back to the app's return URLs. */
    private static Object paypalPage(Req q) {
        String token = q.query.get("token");
        JsonObject p = token == null ? null : q.store.paypalPayments.get(token);
        if (p == null) throw ApiError.notFound("token", token);
        String payer = Json.str(Json.objAt(Json.objAt(q.store.data, "braintree"), "buyer"), "payerId");
        // Real PayPal has the buyer sign in before approving. This page asks for no sign-in: the
        // approve link sends the seeded buyer's payerId back to the return URL with the token, and
        // the cancel link goes to the cancel URL.
        return html("PayPal", "<p>Pay " + Json.str(p, "currency") + " " + Json.str(p, "amount") + "</p>"
                + "<a id=\"approve\" href=\"" + Json.str(p, "return_url") + "?token=" + token + "&amp;PayerID=" + payer + "\">Approve</a> "
                + "<a id=\"cancel\" href=\"" + Json.str(p, "cancel_url") + "?token=" + token + "\">Cancel</a>");
    }

    /** Tokenizes an approved PayPal payment into a one-time nonce for the order. */
    private static Object paypalAccount(Req q) {
        JsonObject b = q.bodyObj();
        fingerprint(q, Json.str(b, "authorizationFingerprint"));
        String url = Json.str(Json.objAt(Json.objAt(b, "paypalAccount"), "response"), "webURL");
        String token = url == null ? null : url.replaceFirst("^.*[?&]token=([^&]*).*$", "$1");
        if (url == null || url.matches("[^?]*/cancel([?#].*)?") || !q.store.paypalPayments.containsKey(token)) {
            throw new ApiError(422, "The PayPal payment was not approved.");
        }
        String nonce = UUID.randomUUID().toString();
        q.store.paypalNonces.put(nonce, token);
        JsonObject buyer = Json.objAt(Json.objAt(q.store.data, "braintree"), "buyer");
        return Json.obj("paypalAccounts", List.of(Json.obj("type", "PayPalAccount", "nonce", nonce, "description", "PayPal",
                "consumed", false, "details", Json.obj("email", Json.str(buyer, "email"), "payerInfo", buyer))));
    }

    // ---------------------------------------------------------------- custom payment pages

    /** The custom payment method whose url_redirect is /{pay}/payment/redirect/. */
    private static JsonObject customPayment(Req q) {
        for (JsonObject cp : Json.objects(Json.arrAt(q.store.data, "custom_payments"))) {
            String redirect = Json.str(cp, "url_redirect");
            if (redirect != null && redirect.endsWith("/" + q.var("pay") + "/payment/redirect/")) return cp;
        }
        throw new ApiError(404, "File not found.");
    }

    private static JsonObject pendingOrder(Req q) {
        JsonObject o = q.store.order(q.var("orderId"));
        if (o == null) throw ApiError.notFound("orderId", q.var("orderId"));
        if (!"pending_payment".equals(Json.str(o, "status"))) throw new ApiError(400, "The order is not waiting for payment.");
        return o;
    }

    private static Object paymentPage(Req q) {
        JsonObject cp = customPayment(q);
        JsonObject o = pendingOrder(q);
        String base = "/" + q.var("pay") + "/payment/";
        return html(Json.str(cp, "title"), "<p>Order #" + Json.str(o, "increment_id") + ": "
                + Json.str(o, "order_currency_code") + " " + Json.str(o, "grand_total") + "</p>"
                + "<a id=\"pay\" href=\"" + base + "pay/orderId/" + q.var("orderId") + "\">Pay</a> "
                + "<a id=\"fail\" href=\"" + base + "failed/orderId/" + q.var("orderId") + "\">Do not pay</a>");
    }

    private static Media html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new Media(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }
}
