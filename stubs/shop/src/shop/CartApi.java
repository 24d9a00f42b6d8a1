/*
 * Routes the cart endpoints onto the Store. mine() finds the logged-in customer's cart and guest()
 * finds a guest cart by its masked id, so each mine/guest pair of routes runs the same add, list,
 * remove or totals code.
 */
package shop;

import java.util.ArrayList;
import java.util.List;

import shop.ShopServer.ApiError;
import shop.ShopServer.Req;
import shop.ShopServer.Router;
import shop.Store.Cart;
import shop.Store.Item;

/** Guest carts (by masked id) and the logged-in customer's cart ("mine"): create, items, totals. */
final class CartApi {
    private CartApi() {
    }

    static void register(Router r) {
        r.add("POST", "rest/V1/carts/mine", q -> {
            int customer = q.customerId();
            Cart c = q.store.activeCart(customer);
            return (c != null ? c : q.store.newCart(customer)).id;
        });
        r.add("POST", "rest/V1/guest-carts", q -> q.store.newCart(null).mask);
        r.add("GET", "rest/V1/carts/mine", q -> q.store.cartJson(mine(q)));
        r.add("GET", "rest/V1/guest-carts/{cartId}", q -> q.store.cartJson(guest(q)));
        r.add("POST", "rest/V1/carts/mine/items", q -> add(q, mine(q)));
        r.add("POST", "rest/V1/guest-carts/{cartId}/items", q -> add(q, guest(q)));
        r.add("GET", "rest/V1/carts/mine/items", q -> items(q, mine(q)));
        r.add("GET", "rest/V1/guest-carts/{cartId}/items", q -> items(q, guest(q)));
        r.add("DELETE", "rest/V1/carts/mine/items/{itemId}", q -> remove(q, mine(q)));
        r.add("DELETE", "rest/V1/guest-carts/{cartId}/items/{itemId}", q -> remove(q, guest(q)));
        r.add("GET", "rest/V1/carts/mine/totals", q -> q.store.totalsJson(mine(q)));
        r.add("GET", "rest/V1/guest-carts/{cartId}/totals", q -> q.store.totalsJson(guest(q)));
    }

    static Cart mine(Req q) {
        return q.store.customerCart(q.customerId());
    }

    static Cart guest(Req q) {
        return q.store.guestCart(q.var("cartId"));
    }

    private static Object add(Req q, Cart cart) {
        if (!q.bodyObj().has("cartItem")) throw new ApiError(400, "\"cartItem\" is required. Enter and try again.", "fieldName", "cartItem");
        Item i = q.store.addItem(cart, q.bodyObj().getAsJsonObject("cartItem"));
        return q.store.itemJson(cart, i);
    }

    private static Object items(Req q, Cart cart) {
        List<Object> list = new ArrayList<>();
        for (Item i : cart.items) list.add(q.store.itemJson(cart, i));
        return list;
    }

    private static Object remove(Req q, Cart cart) {
        boolean removed = cart.items.removeIf(i -> String.valueOf(i.id).equals(q.var("itemId")));
        if (!removed) throw new ApiError(404, "The " + q.var("itemId") + " Cart doesn't contain the item.", "fieldName", "itemId");
        return true;
    }
}
