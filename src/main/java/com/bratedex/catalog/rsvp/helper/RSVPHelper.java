/*
 * Reads RSVP attribute definitions for a product out of its "extension_attributes" JSON.
 * getRSVPAttributesList Base64-decodes the "sp_config" string, parses it as JSON and takes its
 * "attributes" object. It then passes that object and the "allow_attribute" array to
 * parseListAttribute, which keeps only the allowed ids that the object contains, in allow-list
 * order.
 */
package com.bratedex.catalog.rsvp.helper;

import android.util.Base64;

import com.bratedex.catalog.product.entity.Product;
import com.bratedex.catalog.rsvp.entity.RSVPAttributeEntity;
import com.bratedex.common.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RSVPHelper {
    /**
     * Returns null, not an empty list, in four cases: the product has no extension attributes;
     * "sp_config" or "allow_attribute" is absent, since org.json getters then throw and the
     * exception is swallowed; the decoded config has no "attributes"; or the allow list is empty.
     */
    public ArrayList<RSVPAttributeEntity> getRSVPAttributesList(Product product) {
        ArrayList<RSVPAttributeEntity> rsvpAttributes = null;
        JSONObject json = product.getJSONWithKey("extension_attributes");

        if (json != null) {
            try {
                String spConfig = json.getString("sp_config");
                JSONObject attributes = null;
                JSONObject jsonSPConfig = null;

                if (Utils.validateString(spConfig)){
                    // The decoded bytes become a String in the platform default charset.
                    String decodeConfig = new String(Base64.decode(spConfig,Base64.DEFAULT));
                    jsonSPConfig = Utils.convertToJSON(decodeConfig);
                    if (jsonSPConfig != null && jsonSPConfig.has("attributes")){
                        attributes = jsonSPConfig.getJSONObject("attributes");
                    }
                }

                JSONArray allowAttributes = json.getJSONArray("allow_attribute");

                if (allowAttributes != null && allowAttributes.length() > 0 && attributes != null){
                    rsvpAttributes = parseListAttribute(attributes, allowAttributes);
                }

            } catch (JSONException e) {
            }
        }
        return rsvpAttributes;
    }

    /**
     * A bad allow entry is logged and skipped, so the other entries still count. For example,
     * allow ids "a" and "b" with only "b" present in attributes yield one entity, built from
     * attributes.b.
     */
    protected ArrayList<RSVPAttributeEntity> parseListAttribute(JSONObject attributes, JSONArray allowAttributes){
        ArrayList<RSVPAttributeEntity> result = new ArrayList<>();
        for (int i = 0; i < allowAttributes.length(); i++){
            JSONObject jsonObject = null;
            try {
                jsonObject = allowAttributes.getJSONObject(i);
                String attributeId = jsonObject.getString("attribute_id");
                if (attributes.has(attributeId)){
                    JSONObject keyAttributes = attributes.getJSONObject(attributeId);
                    RSVPAttributeEntity rsvpAttributeEntity = new RSVPAttributeEntity();
                    rsvpAttributeEntity.setJSON(keyAttributes);
                    result.add(rsvpAttributeEntity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
