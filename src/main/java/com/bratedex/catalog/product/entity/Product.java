/*
 * Turns a product JSON object into typed fields for the catalog screens. setJSON stores the JSON
 * and runs parse, which reads the top-level fields first. It then reads the enabled media gallery
 * files, then extension_attributes (price, decoded sp_config, stock, raffle and RSVP data, and for
 * configurable products a list of OptionEntity objects), and custom_attributes last. Because
 * custom_attributes come last, a special_price there replaces the final_price taken from
 * extension_attributes. getDataAddToCart builds its payload from the parsed fields, while
 * getDataFromExtensionAttribute reads from the stored JSON.
 */
package com.bratedex.catalog.product.entity;

import android.util.Base64;

import com.bratedex.base.network.Entity;
import com.bratedex.common.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product extends Entity {

    protected String mId;
    protected String mSku;
    protected String mName;
    protected String mPrice;
    protected String mSpecialPrice;
    protected String mImage;
    protected String mShortDescription;
    protected String mDescription;
    protected int mStatus;
    protected int mVisibility;
    protected String mType;
    protected String mBrandId;

    /**
     * Both flags come from custom_attributes and are true only for the string "1".
     */
    protected boolean hasOption;
    protected boolean isRequiredOption;

    /**
     * File paths of gallery entries that are not disabled; null until a non-empty
     * media_gallery_entries array is parsed.
     */
    protected ArrayList<String> mListImages;
    /**
     * Null unless the product is configurable and lists at least one option.
     */
    protected ArrayList<OptionEntity> mConfigurableProductOptions;

    protected String mUrlKey;
    protected String mSizeGuide;
    protected String mMinimalPrice;

    /**
     * Stays false when extension_attributes lacks out_of_stock, so a product without that key
     * counts as not in stock.
     */
    protected boolean isInStock = false;
    /**
     * The raffle and RSVP flags are only ever switched on, by olrf_enable or rsvp_enable equal to
     * "1", and are never reset by parse.
     */
    protected boolean isOnlineRaffle = false;
    protected boolean isRSVP = false;
    /**
     * Values compared with type_id; only CONFIGURABLE changes how parse behaves.
     */
    public interface TypeProdut {
        String SIMPLE = "simple";
        String BUNDLE = "bundle";
        String CONFIGURABLE = "configurable";
        String VIRTUAL = "virtual";
    }

    /**
     * Result of Base64-decoding sp_config and converting the text to JSON through
     * Utils.convertToJSON.
     */
    protected JSONObject mSpConfig;
    protected String mRSVPReleaseDate;
    protected String mOnlineRaffleReleaseDate;
    protected String mOnlineRaffleDrawDate;
    protected int mRSVPButtonStatus;
    /**
     * Shared by raffle and RSVP: olrf_terms and rsvp_voucher_terms both write it, just as both
     * guideline codes write mGuide, so the later entry in custom_attributes wins.
     */
    protected String mRSVPTerm;
    protected String mGuide;
    protected JSONArray mButtonDescription;
    protected int mSaleStatus = 1; // read from extension_attributes, defaults to 1
    protected String mStoreIDLocation;
    protected String mTermCondition;
    @Override
    public void setJSON(JSONObject json) {
        super.setJSON(json);
        parse();
    }

    /**
     * Each section is guarded separately. A JSONException inside extension_attributes stops the
     * rest of that block and leaves the later keys at their defaults, but custom_attributes is
     * still parsed.
     */
    public void parse() {
        mId = getString("id");
        mSku = getString("sku");
        mName = getString("name");
        mPrice = getString("price");
        mStatus = getInt("status");
        mVisibility = getInt("visibility");
        mType = getString("type_id");

        JSONArray arrImages = getJSONArray("media_gallery_entries");
        if(arrImages!=null && arrImages.length()>0){
            parseImageList(arrImages);
        }
        if(mJSON!=null && mJSON.has("extension_attributes")) {
            try {
                JSONObject extensionAttributesEntityObject = mJSON.getJSONObject("extension_attributes");
                if(extensionAttributesEntityObject.has("size_guild")){
                    mSizeGuide = extensionAttributesEntityObject.getString("size_guild");
                }

                if(extensionAttributesEntityObject.has("final_price")) {
                    String strSpecialPrice = extensionAttributesEntityObject.getString("final_price");
                    // final_price is used as the special price only when it passes
                    // Utils.validateString. A custom special_price read later overrides it, so
                    // with final_price 90 and special_price 85, getSpecialPrice returns 85.
                    if(Utils.validateString(strSpecialPrice) && strSpecialPrice instanceof String){
                        mSpecialPrice = strSpecialPrice;
                    }
                }

                if(extensionAttributesEntityObject.has("sp_config")){
                    String strSpConfig = extensionAttributesEntityObject.getString("sp_config");
                    // Flag 0 is Base64.DEFAULT; the decoded bytes are turned into a String with
                    // the platform default charset before the JSON conversion.
                    mSpConfig = Utils.convertToJSON(new String(Base64.decode(strSpConfig, 0)));
                }

                if(extensionAttributesEntityObject.has("out_of_stock")){
                    // The flag is inverted: out_of_stock false means isInStock true.
                    isInStock = !extensionAttributesEntityObject.getBoolean("out_of_stock");
                }

                if(extensionAttributesEntityObject.has("online_raffle_release_date")){
                    mOnlineRaffleReleaseDate = extensionAttributesEntityObject.getString("online_raffle_release_date");
                }

                if(extensionAttributesEntityObject.has("online_raffle_draw_date_time")){
                    mOnlineRaffleDrawDate = extensionAttributesEntityObject.getString("online_raffle_draw_date_time");
                }

                if(extensionAttributesEntityObject.has("button_status")){
                    mRSVPButtonStatus = extensionAttributesEntityObject.getInt("button_status");
                }

                if(extensionAttributesEntityObject.has("sales_status")){
                    mSaleStatus = extensionAttributesEntityObject.getInt("sales_status");
                }

                if(extensionAttributesEntityObject.has("button_description")){
                    mButtonDescription = extensionAttributesEntityObject.getJSONArray("button_description");
                }

                if(extensionAttributesEntityObject.has("tern_of_condition")){
                    mTermCondition = extensionAttributesEntityObject.getString("tern_of_condition");
                }

                // Options are built only for configurable products; other types keep
                // mConfigurableProductOptions null.
                if(mType.equals(TypeProdut.CONFIGURABLE)) {
                    if (extensionAttributesEntityObject != null && extensionAttributesEntityObject.has("configurable_product_options")) {
                        // Links are collected before the options because each OptionEntity pairs
                        // its values with links while inside setJSON.
                        ArrayList<String> links = null;
                        if (extensionAttributesEntityObject.has("configurable_product_links")) {
                            JSONArray arrLinks = extensionAttributesEntityObject.getJSONArray("configurable_product_links");
                            if (arrLinks != null && arrLinks.length() > 0) {
                                links = new ArrayList<>();
                                for (int i = 0; i < arrLinks.length(); i++) {
                                    links.add(arrLinks.getString(i));
                                }
                            }
                        }
                        JSONArray arrConfigurableProductOptions = extensionAttributesEntityObject.getJSONArray("configurable_product_options");
                        if (arrConfigurableProductOptions != null && arrConfigurableProductOptions.length() > 0) {
                            mConfigurableProductOptions = new ArrayList<>();
                            for (int i = 0; i < arrConfigurableProductOptions.length(); i++) {
                                JSONObject jsonObject = arrConfigurableProductOptions.getJSONObject(i);
                                OptionEntity optionEntity = new OptionEntity();
                                // Every option receives the same list, so value i of each option
                                // is paired with link i.
                                optionEntity.setLinkIDs(links);
                                optionEntity.setJSON(jsonObject);
                                mConfigurableProductOptions.add(optionEntity);
                            }
                        }
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Each entry must carry attribute_code and value; a missing one throws and ends the loop,
        // keeping fields set from earlier entries. Unknown codes are ignored.
        if(mJSON!=null && mJSON.has("custom_attributes")) {
            try {
                JSONArray arrCustomAttributes = mJSON.getJSONArray("custom_attributes");
                if (arrCustomAttributes != null && arrCustomAttributes.length() > 0) {
                    for (int i = 0; i < arrCustomAttributes.length(); i++) {
                        JSONObject jsonObject = arrCustomAttributes.getJSONObject(i);
                        String attributeCode = jsonObject.getString("attribute_code");
                        String value = jsonObject.getString("value");
                        switch (attributeCode) {
                            case "description":
                                mDescription = value;
                                break;
                            case "short_description":
                                mShortDescription = value;
                                break;
                            case "special_price":
                                mSpecialPrice = value;
                                break;
                            case "image":
                                mImage = value;
                                break;
                            case "required_options":
                                isRequiredOption = convertStringToBoolean(value);
                                break;
                            case "has_options":
                                hasOption = convertStringToBoolean(value);
                                break;
                            case "m_brand":
                                mBrandId = value;
                                break;
                            case "minimal_price":
                                mMinimalPrice = value;
                                break;
                            case "url_key":
                                mUrlKey = value;
                                break;
                            case "olrf_enable":
                                if(value.equals("1")) isOnlineRaffle = true;
                                break;
                            case "rsvp_enable":
                                if(value.equals("1")) isRSVP = true;
                                break;
                            // With no break, olrf_terms falls through to the next case, which
                            // assigns the same value again, so both codes feed mRSVPTerm.
                            case "olrf_terms":
                                mRSVPTerm = value;
                            case "rsvp_voucher_terms":
                                mRSVPTerm = value;
                                break;
                            // Falls through the same way, so both guideline codes set mGuide.
                            case "olrf_guild_lines":
                                mGuide = value;
                            case "rsvp_guild_lines":
                                mGuide = value;
                                break;

                            case "rsvp_release_to_market_date":
                                mRSVPReleaseDate = value;
                                break;
                            case "rsvp_locations":
                                mStoreIDLocation = value;
                                break;

                        }
                    }
                }
            }catch (JSONException ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Keeps the file of each entry that has no disabled key or has disabled false. Entries without
     * a file are dropped, and a malformed entry is skipped without stopping the loop. Example:
     * [{file:a},{file:b,disabled:true}] gives [a].
     */
    protected void parseImageList(JSONArray arrImages){
        mListImages = new ArrayList<>();
        for(int i = 0 ; i<arrImages.length();i++){
            try {
                JSONObject jsonObject = arrImages.getJSONObject(i);
                if((!jsonObject.has("disabled") || (jsonObject.has("disabled") && !jsonObject.getBoolean("disabled")))){
                    if(jsonObject.has("file"))
                        mListImages.add(jsonObject.getString("file"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the exact string "1" is true; "0", "true" or a value rejected by Utils.validateString
     * give false.
     */
    protected boolean convertStringToBoolean(String str){
        return Utils.validateString(str) && str.equals("1");
    }

    public boolean hasConfigurableOptions(){

        return mConfigurableProductOptions!=null && mConfigurableProductOptions.size()>0;
    }

    /**
     * Builds the add-to-cart payload with a fixed quantity of "1", or returns null if any put
     * fails. Null fields are left out, since JSONObject.put with a null value removes the key.
     */
    public JSONObject getDataAddToCart(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sku", mSku);
            jsonObject.put("qty", "1");
            jsonObject.put("name", mName);
            jsonObject.put("price", mPrice);
            jsonObject.put("product_type", mType);
            jsonObject.put("id",mId);
        }catch (JSONException e){
            return null;
        }
        return  jsonObject;
    }

    /**
     * Reads the field from the stored JSON on every call rather than from the parsed fields.
     * Returns it as a string, or null when the field or extension_attributes is absent or reading
     * fails.
     */
    public String getDataFromExtensionAttribute(String nameOfField){
        if(mJSON!=null && mJSON.has("extension_attributes")) {
            try{
                JSONObject mJSON_extension = mJSON.getJSONObject("extension_attributes");
                if(mJSON_extension.has(nameOfField))
                     return mJSON_extension.getString(nameOfField);
            }catch (Exception e){
                return null;
            }
        }
        return null;
    }

    public ArrayList<String> getListImages() {
        return mListImages;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getMinimalPrice() {
        return mMinimalPrice;
    }

    public String getSpecialPrice() {
        return mSpecialPrice;
    }

    public String getImage() {
        return mImage;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getShortDescription() {
        return mShortDescription;
    }

    public boolean isHasOption() {
        return hasOption;
    }

    public boolean isRequiredOption() {
        return isRequiredOption;
    }

    public String getBrandId() {
        return mBrandId;
    }

    public String getName() {
        return mName;
    }

    public String getId() {
        return mId;
    }

    public String getSku() {
        return mSku;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getVisibility() {
        return mVisibility;
    }

    public String getType() {
        return mType;
    }

    public ArrayList<OptionEntity> getConfigurableProductOptions() {
        return mConfigurableProductOptions;
    }
    public void setConfigurableProductOptions(ArrayList<OptionEntity> configurableProductOptions) {
        this.mConfigurableProductOptions = configurableProductOptions;
    }

    public boolean isInStock() {
        return isInStock;
    }

    public String getUrlKey() {
        return mUrlKey;
    }

    public void setUrlKey(String urlKey) {
        this.mUrlKey = urlKey;
    }

    public String getRSVPReleaseDate() {
        return mRSVPReleaseDate;
    }

    public int getRSVPButtonStatus() { return mRSVPButtonStatus; }

    public String getRSVPTerm() {
        return mRSVPTerm;
    }

    public String getSizeGuide() {
        return mSizeGuide;
    }

    public JSONObject getSpConfig() {
        return mSpConfig;
    }

    public boolean isOnlineRaffle() {
        return isOnlineRaffle;
    }

    public String getOnlineRaffleReleaseDate() { return mOnlineRaffleReleaseDate; }

    public String getGuide() {
        return mGuide;
    }

    public JSONArray getButtonDescription() {
        return mButtonDescription;
    }

    public int getSaleStatus() {
        return mSaleStatus;
    }

    public String getOnlineRaffleDrawDate() {
        return mOnlineRaffleDrawDate;
    }

    public String getStoreIDLocation() {
        return mStoreIDLocation;
    }

    public String getTermCondition() {
        return mTermCondition;
    }

    public boolean isRSVP() {
        return isRSVP;
    }
}
