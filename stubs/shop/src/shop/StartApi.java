package shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import shop.ShopServer.ApiError;
import shop.ShopServer.Router;

/** Start-up data: store config, currency, directory, config values, payment methods, login, device registration. */
final class StartApi {
    private StartApi() {
    }

    static void register(Router r) {
        r.add("GET", "rest/V1/store/storeConfigs", q -> {
            JsonArray a = new JsonArray();
            a.add(q.store.data.get("store_config"));
            if (q.store.data.has("app_version")) a.add(q.store.data.get("app_version"));
            return a;
        });
        r.add("GET", "rest/V1/directory/currency", q -> q.store.data.get("currency"));
        r.add("GET", "rest/V1/directory/countries", q -> {
            List<Object> list = new ArrayList<>();
            for (JsonObject c : Json.objects(Json.arrAt(q.store.data, "countries"))) list.add(country(c));
            return list;
        });
        r.add("GET", "rest/V1/directory/countries/{id}", q -> country(findCountry(q.store, q.var("id"))));
        r.add("GET", "rest/V1/directory/barangay/{cityId}", q -> {
            List<Object> list = new ArrayList<>();
            for (JsonObject c : Json.objects(Json.arrAt(q.store.data, "countries"))) {
                for (JsonObject region : Json.objects(Json.arrAt(c, "regions"))) {
                    for (JsonObject city : Json.objects(Json.arrAt(region, "cities"))) {
                        if (q.var("cityId").equals(Json.str(city, "city_id"))) list.addAll(Json.objects(Json.arrAt(city, "barangays")));
                    }
                }
            }
            return Json.obj("available_barangay", list);
        });
        r.add("POST", "rest/V1/getConfigs", q -> {
            // Config paths come back with "/" turned into "_"; unknown paths are left out.
            JsonObject configs = Json.objAt(q.store.data, "configs");
            List<Object> items = new ArrayList<>();
            for (JsonElement path : Json.arrAt(q.bodyObj(), "config")) {
                String p = path.getAsString();
                if (configs.has(p)) items.add(Json.obj("key", p.replace('/', '_'), "value", configs.get(p)));
            }
            return Json.obj("item", items);
        });
        r.add("GET", "rest/V1/custom-payment/get-all-methods", q -> q.store.data.get("custom_payments"));
        r.add("POST", "rest/V1/integration/customer/token", q -> {
            JsonObject b = q.bodyObj();
            String user = Json.str(b, "username");
            String pass = Json.str(b, "password");
            if (user == null || user.isEmpty() || pass == null || pass.isEmpty()) {
                throw new ApiError(400, "One or more input exceptions have occurred.", "fieldName", user == null || user.isEmpty() ? "username" : "password");
            }
            String token = q.store.login(user, pass);
            if (token == null) {
                throw new ApiError(401, "The account sign-in was incorrect or your account is disabled temporarily. Please wait and try again later.");
            }
            return token;
        });
        r.add("GET", "rest/V1/customers/me", q -> q.store.customerJson(q.store.customer(q.customerId())));
        r.add("PUT", "rest/V1/notification/register", q -> {
            JsonObject b = q.bodyObj();
            String device = Json.str(b, "deviceId");
            if (device == null || device.isEmpty()) throw new ApiError(400, "deviceId is required.", "fieldName", "deviceId");
            int user = Json.integer(b, "userId", 0);
            if (user != 0 && q.store.customer(user) == null) throw ApiError.notFound("customerId", user);
            q.store.devices.put(device, Json.obj("deviceId", device, "firebaseToken", Json.str(b, "firebaseToken"),
                    "deviceType", Json.integer(b, "deviceType", 1), "userId", user));
            return true;
        });
    }

    static JsonObject findCountry(Store store, String id) {
        for (JsonObject c : Json.objects(Json.arrAt(store.data, "countries"))) {
            if (Json.str(c, "id").equalsIgnoreCase(id)) return c;
        }
        throw new ApiError(404, "The country isn't available.", "fieldName", "countryId", "fieldValue", id);
    }

    /** A country in the directory API shape (regions with their cities, flag info). */
    static JsonObject country(JsonObject c) {
        List<Object> regions = new ArrayList<>();
        for (JsonObject region : Json.objects(Json.arrAt(c, "regions"))) {
            List<Object> cities = new ArrayList<>();
            for (JsonObject city : Json.objects(Json.arrAt(region, "cities"))) {
                cities.add(Json.obj("city_id", Json.str(city, "city_id"), "name", Json.str(city, "name")));
            }
            regions.add(Json.obj("id", Json.str(region, "id"), "code", Json.str(region, "code"), "name", Json.str(region, "name"),
                    "extension_attributes", Json.obj("available_cities", cities)));
        }
        return Json.obj("id", Json.str(c, "id"), "two_letter_abbreviation", Json.str(c, "two_letter_abbreviation"),
                "three_letter_abbreviation", Json.str(c, "three_letter_abbreviation"),
                "full_name_locale", Json.str(c, "full_name_locale"), "full_name_english", Json.str(c, "full_name_english"),
                "available_regions", regions, "extension_attributes", Json.obj("flag_info", c.get("flag_info")));
    }
}
