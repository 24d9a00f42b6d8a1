/*
 * Collects a shipping address as one checkout step. It first loads the default country's details,
 * then builds the form: country, street, state, city, barangay, postcode and mobile number. State,
 * city and barangay each have both a popup picker and a free-text field, and only one of each pair
 * is shown at a time. Selection callbacks cascade: a country change refetches country info and
 * switches which fields show, a state change reloads the cities, a city change fetches barangays,
 * and a barangay pick fills and locks the postcode. The mSelected* fields hold the current picks;
 * the callbacks set them and getData reads them to reshape the form's flat JSON into nested region
 * and extension_attributes objects.
 */
package com.bratedex.customer.component;

import android.graphics.Paint;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.component.EdittextComponent;
import com.bratedex.base.component.FormComponent;
import com.bratedex.base.component.HorizontalComponent;
import com.bratedex.base.component.InputComponent;
import com.bratedex.base.component.MobileContactComponent;
import com.bratedex.base.component.PopupSelectionComponent;
import com.bratedex.base.network.Entity;
import com.bratedex.base.validator.PhoneValidator;
import com.bratedex.checkout.revieworder.component.AddressComponent;
import com.bratedex.checkout.revieworder.component.StepComponent;
import com.bratedex.common.Utils;
import com.bratedex.customer.entity.City;
import com.bratedex.customer.entity.Country;
import com.bratedex.customer.entity.State;
import com.bratedex.customer.helper.AddressHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShippingDetailRegisterComponent extends StepComponent {
    /**
     * Holds every row of the form. It exists only after the country lookup in initForms has called
     * back, and isValidate and getData use it with no null check.
     */
    protected FormComponent mAddressComponent;
    protected PopupSelectionComponent mStatePopupSelectionComponent;
    protected PopupSelectionComponent mCityPopupSelectionComponent;
    protected PopupSelectionComponent mBarangayPopupSelectionComponent;
    protected MobileContactComponent mMobileNumberComponent;
    protected EdittextComponent mZipCodeComponent;
    protected EdittextComponent mCityEditTextComponent;
    protected EdittextComponent mBarangayEditTextComponent;
    protected EdittextComponent mStateEditTextComponent;
    /**
     * Set from country lookups and read by stateChanged, cityChanged and getData; stays null if
     * the first lookup returns nothing.
     */
    protected Country mSelectedCountry;
    protected State mSelectedState;
    protected City mSelectedCity;
    /**
     * A plain Entity read by its "code", "name" and "postcode" keys; set only by barangayChanged.
     */
    protected Entity mSelectedBarangay;
    protected AddressHelper mAddressHelper = new AddressHelper();
    /**
     * Becomes true when the skip link is clicked, after which getData returns null instead of the
     * address.
     */
    protected boolean isSkipStep = false;
    /**
     * A value of 1 hides the skip link in initSkipStepView; any other value, including this
     * default, shows it.
     */
    protected int mTypeOpen = 2;

    /**
     * The form is built inside the callback, so the rows can be shaped by the loaded country's
     * state list and phone data.
     */
    @Override
    protected void initForms() {
        mAddressHelper.getCountryInfo(AddressHelper.DEFAULT_COUNTRY_ID, new AddressHelper.AddressHelperCallback() {
            @Override
            public void complete(ArrayList<Entity> responseList) {
                // On a null or empty response mSelectedCountry stays null, so the form falls back
                // to the free-text state field and sets no phone flag or code.
                if (responseList != null && responseList.size() > 0) {
                    mSelectedCountry = (Country) responseList.get(0);
                }
                // Runs whether or not the lookup succeeded, so the form always appears.
                createAddressComponent();
            }
        }, true);
    }

    /**
     * The row list must be set before createView, and updateViewAllInputComponent runs only after
     * the view is added to llForms.
     */
    protected void createAddressComponent() {
        mAddressComponent = new FormComponent();
        mAddressComponent.setListComponents(initRowComponent());
        llForms.addView(mAddressComponent.createView());
        mAddressComponent.updateViewAllInputComponent();
    }

    /**
     * Returns the rows in display order. State, city and barangay each add both their popup and
     * text variants, and the current selection decides which one is visible. Postcode and mobile
     * share one HorizontalComponent.
     */
    protected ArrayList<InputComponent> initRowComponent() {
        ArrayList<InputComponent> list = new ArrayList<>();
        // country
        PopupSelectionComponent countryPopupSelectionComponent = new PopupSelectionComponent();
        // Labels come from full_name_english, and the picked country's "id" is submitted under
        // country_id.
        countryPopupSelectionComponent.setEntities(Utils.convertCountriesList());
        countryPopupSelectionComponent.setKeyValue("id");
        countryPopupSelectionComponent.setKeyLabel("full_name_english");
        countryPopupSelectionComponent.setKey("country_id");
        countryPopupSelectionComponent.setTitle("Country");
        countryPopupSelectionComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean validate, Object value) {
                // The callback value is cast to String, since it is the selected entity's "id".
                countryChanged((String) value);
                checkComplete();
            }
        });
        // Preselects the same country that initForms loaded, so the picker matches
        // mSelectedCountry.
        countryPopupSelectionComponent.setValueSelected(AddressHelper.DEFAULT_COUNTRY_ID);
        list.add(countryPopupSelectionComponent);
        // address
        AddressComponent addressComponent = new AddressComponent();
        // The street row gets two placeholders, one for each of its two inputs.
        addressComponent.setKey("street");
        addressComponent.setTitle("Address");
        addressComponent.setPlacerHolder1("Street name");
        addressComponent.setPlaceHolder2("Village, Barangay, etc");
        addressComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean validate, Object value) {
                checkComplete();
            }
        });
        list.add(addressComponent);
        // region code
        mStatePopupSelectionComponent = new PopupSelectionComponent();
        // Submits the state's "code" under region_code; getData later swaps this for a nested
        // region object when a state is selected.
        mStatePopupSelectionComponent.setTitle("State / Province / Region");
        mStatePopupSelectionComponent.setPlaceHolder("Select state");
        mStatePopupSelectionComponent.setKey("region_code");
        mStatePopupSelectionComponent.setKeyValue("code");
        mStatePopupSelectionComponent.setKeyLabel("name");
        mStatePopupSelectionComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean validate, Object value) {
                stateChanged((String) value);
                checkComplete();
            }
        });
        // The free-text state value is submitted directly under "region" as a string.
        mStateEditTextComponent = new EdittextComponent();
        mStateEditTextComponent.setTitle("State");
        mStateEditTextComponent.setPlaceHolder("Enter your state");
        mStateEditTextComponent.setKey("region");
        mStateEditTextComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean validate, Object value) {
                checkComplete();
            }
        });
        // The choice depends only on whether the loaded country has a state list.
        if (mSelectedCountry != null && mSelectedCountry.hasState()) {
            mStatePopupSelectionComponent.setVisible(true);
            mStateEditTextComponent.setVisible(false);
            mStatePopupSelectionComponent.setEntities(mSelectedCountry.getListState());
        } else {
            mStatePopupSelectionComponent.setVisible(false);
            mStateEditTextComponent.setVisible(true);
        }
        list.add(mStatePopupSelectionComponent);
        list.add(mStateEditTextComponent);
        // City
        mCityPopupSelectionComponent = new PopupSelectionComponent();
        // The city popup takes both its submitted key and its value from city_id, and
        // getSelectedCity matches that value against City.getCityId.
        mCityPopupSelectionComponent.setKey("city_id");
        mCityPopupSelectionComponent.setTitle("City");
        mCityPopupSelectionComponent.setPlaceHolder("Select city");
        mCityPopupSelectionComponent.setKeyLabel("name");
        mCityPopupSelectionComponent.setKeyValue("city_id");
        mCityPopupSelectionComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean validate, Object value) {
                cityChanged((String) value);
                checkComplete();
            }
        });

        mCityEditTextComponent = new EdittextComponent();
        mCityEditTextComponent.setKey("city");
        mCityEditTextComponent.setPlaceHolder("Enter city");
        mCityEditTextComponent.setTitle("City");
        mCityEditTextComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean validate, Object value) {
                checkComplete();
            }
        });
        // Unless mSelectedState was set before the form is built, this takes the else branch and
        // shows the free-text city field.
        if (mSelectedState != null && mSelectedState.hasCities()) {
            mCityPopupSelectionComponent.setEntities(mSelectedState.getListCity());
            mCityPopupSelectionComponent.setVisible(true);
            mCityEditTextComponent.setVisible(false);
        } else {
            mCityPopupSelectionComponent.setVisible(false);
            mCityEditTextComponent.setVisible(true);
        }
        list.add(mCityPopupSelectionComponent);
        list.add(mCityEditTextComponent);
        // barangay
        mBarangayEditTextComponent = new EdittextComponent();
        // The free-text barangay value goes under sub_district, which getData moves into
        // extension_attributes.
        mBarangayEditTextComponent.setKey("sub_district");
        mBarangayEditTextComponent.setPlaceHolder("Enter Barangay");
        mBarangayEditTextComponent.setTitle("Barangay");
        mBarangayEditTextComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean validate, Object value) {
                checkComplete();
            }
        });
        mBarangayPopupSelectionComponent = new PopupSelectionComponent();
        mBarangayPopupSelectionComponent.setTitle("Barangay");
        mBarangayPopupSelectionComponent.setPlaceHolder("Select Barangay");
        mBarangayPopupSelectionComponent.setKeyLabel("name");
        mBarangayPopupSelectionComponent.setKeyValue("code");
        mBarangayPopupSelectionComponent.setKey("sub_district_id");
        mBarangayPopupSelectionComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean validate, Object value) {
                barangayChanged((String) value);
                checkComplete();
            }
        });
        mBarangayPopupSelectionComponent.setVisible(true);
        // Both branches set the popup's visibility, so the outcome depends only on whether
        // mSelectedCity has barangays.
        if (mSelectedCity != null && mSelectedCity.hasBarangay()) {
            mBarangayPopupSelectionComponent.setEntities(mSelectedCity.getListBarangay());
            mBarangayPopupSelectionComponent.setVisible(true);
            mBarangayEditTextComponent.setVisible(false);
        } else {
            mBarangayEditTextComponent.setVisible(true);
            mBarangayPopupSelectionComponent.setVisible(false);
        }
        list.add(mBarangayEditTextComponent);
        list.add(mBarangayPopupSelectionComponent);
        // zip/postal code - 2/5
        mZipCodeComponent = new EdittextComponent();
        // Postcode is editable by default; barangayChanged locks it after filling in the
        // barangay's postcode.
        mZipCodeComponent.setTitle("ZIP/Postal code");
        mZipCodeComponent.setPlaceHolder("Enter ZIP code");
        mZipCodeComponent.setKey("postcode");
        mZipCodeComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean validate, Object value) {
                checkComplete();
            }
        });
        // With weights 2 and 3, postcode takes 2/5 of the row and mobile takes 3/5.
        mZipCodeComponent.setWeight(2);
        HorizontalComponent horizontalComponent = new HorizontalComponent();
        horizontalComponent.addComponent(mZipCodeComponent);
        // mobile - telephone - 3/5
        mMobileNumberComponent = new MobileContactComponent();
        mMobileNumberComponent.setTitle("Mobile number");
        mMobileNumberComponent.setPlaceHolder("Enter mobile number");
        mMobileNumberComponent.setKey("telephone");
        mMobileNumberComponent.setInputType(InputType.TYPE_CLASS_PHONE);
        mMobileNumberComponent.setValidator(new PhoneValidator());
        mMobileNumberComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean validate, Object value) {
                checkComplete();
            }
        });
        // The flag and phone code are set only when the initial country lookup returned a country.
        if (mSelectedCountry != null) {
            mMobileNumberComponent.setLinkFlag(mSelectedCountry.getFlag());
            mMobileNumberComponent.setPhoneCode(mSelectedCountry.getPhoneCode());
        }
        mMobileNumberComponent.setWeight(3);
        horizontalComponent.addComponent(mMobileNumberComponent);
        list.add(horizontalComponent);
        return list;
    }

    /**
     * Refetches country details for the picked ID, then in the callback switches every dependent
     * field pair and refreshes the views.
     */
    protected void countryChanged(final String CountryId) {
        mAddressHelper.getCountryInfo(CountryId, new AddressHelper.AddressHelperCallback() {
            @Override
            public void complete(ArrayList<Entity> responseList) {
                // Stays false when the response is empty or the country has no states, so the
                // free-text state and city fields are shown.
                boolean hasState = false;
                if (responseList != null && responseList.size() > 0) {
                    mSelectedCountry = (Country) responseList.get(0);
                    // updateFlag is used here, not setLinkFlag, because the mobile row's view
                    // already exists.
                    mMobileNumberComponent.updateFlag(mSelectedCountry.getFlag());
                    mMobileNumberComponent.setPhoneCode(mSelectedCountry.getPhoneCode());
                    if (mSelectedCountry.hasState()) {
                        hasState = true;
                        mStatePopupSelectionComponent.setVisible(true);
                        mStatePopupSelectionComponent.updateEntities(mSelectedCountry.getListState());
                        mStateEditTextComponent.setVisible(false);
                        // The city popup is shown, but its entities are only loaded later, by
                        // stateChanged, once a state is picked.
                        mCityPopupSelectionComponent.setVisible(true);
                        mCityEditTextComponent.setVisible(false);
                    }
                }
                if (!hasState) {
                    mStatePopupSelectionComponent.setVisible(false);
                    mStateEditTextComponent.setVisible(true);
                    mCityPopupSelectionComponent.setVisible(false);
                    mCityEditTextComponent.setVisible(true);
                }

                // Compares the requested ID, not the loaded one. Barangay rows appear only for the
                // default country: with states, the popup is shown; without states, the text field
                // is shown; for any other country, both are hidden and the postcode is editable.
                if (AddressHelper.DEFAULT_COUNTRY_ID.equals(CountryId)) {
                    if (hasState) {
                        mBarangayPopupSelectionComponent.setVisible(true);
                        mBarangayEditTextComponent.setVisible(false);
                        // Restores the postcode of a barangay picked earlier and locks it again.
                        if (mSelectedBarangay != null) {
                            String postcode = mSelectedBarangay.getString("postcode");
                            mZipCodeComponent.updateValue(postcode);
                            mZipCodeComponent.setEditable(false);
                        }
                    } else {
                        mBarangayPopupSelectionComponent.setVisible(false);
                        mBarangayEditTextComponent.setVisible(true);
                        mZipCodeComponent.setEditable(true);
                    }
                } else {
                    mBarangayPopupSelectionComponent.setVisible(false);
                    mBarangayEditTextComponent.setVisible(false);
                    mZipCodeComponent.setEditable(true);
                }
                // Visibility and editability changes need updateView before they appear on screen.
                mBarangayPopupSelectionComponent.updateView();
                mBarangayEditTextComponent.updateView();
                mZipCodeComponent.updateView();
                mStatePopupSelectionComponent.updateView();
                mStateEditTextComponent.updateView();
                mCityPopupSelectionComponent.updateView();
                mCityEditTextComponent.updateView();
                // Completeness is rechecked after the async update, because the required fields
                // may have changed.
                checkComplete();
            }
        }, true);
    }

    /**
     * Searches the loaded country's states by code. If nothing matches, mSelectedState keeps its
     * previous value. mSelectedCountry must already be loaded.
     */
    protected void stateChanged(String stateCode) {
        ArrayList<Entity> list = mSelectedCountry.getListState();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                State state = (State) list.get(i);
                if (state.getCode().equals(stateCode)) {
                    mSelectedState = state;
                    break;
                }
            }
        }
        if (mSelectedState != null && mSelectedState.hasCities()) {
            // Clears the city pick and empties the barangay list, so picks from the previous state
            // do not carry over.
            mCityPopupSelectionComponent.setValueSelected(null);
            mCityPopupSelectionComponent.updateEntities(mSelectedState.getListCity());
            mCityPopupSelectionComponent.setVisible(true);
            mCityEditTextComponent.setVisible(false);
            mBarangayEditTextComponent.setVisible(false);
            mBarangayPopupSelectionComponent.setVisible(true);
            mBarangayPopupSelectionComponent.setValueSelected(null);
            mBarangayPopupSelectionComponent.updateEntities(null);
        } else {
            mCityPopupSelectionComponent.setVisible(false);
            mCityEditTextComponent.setVisible(true);
            mBarangayPopupSelectionComponent.setVisible(false);
            mBarangayEditTextComponent.setVisible(true);
            // With no city list there is no barangay postcode to lock, so the postcode becomes
            // editable.
            mZipCodeComponent.setEditable(true);
        }
        // Runs after the branch above, so outside the default country both barangay rows end up
        // hidden whatever the state has.
        if (!AddressHelper.DEFAULT_COUNTRY_ID.equals(mSelectedCountry.getId())) {
            mBarangayEditTextComponent.setVisible(false);
            mBarangayPopupSelectionComponent.setVisible(false);
        }
        // The zip and state rows are not refreshed here; only city and barangay views are updated.
        mCityPopupSelectionComponent.updateView();
        mCityEditTextComponent.updateView();
        mBarangayPopupSelectionComponent.updateView();
        mBarangayEditTextComponent.updateView();
    }

    protected void cityChanged(String cityId) {
        // Updates mSelectedCity from the current state's cities, so mSelectedState must be
        // non-null. If nothing matches, the previous city stays selected.
        getSelectedCity(cityId, mSelectedState.getListCity());
        if (mSelectedCity != null && AddressHelper.DEFAULT_COUNTRY_ID.equals(mSelectedCountry.getId())) {
            // Barangays are fetched per city, and only for the default country.
            mAddressHelper.getListBarangay(cityId, new AddressHelper.AddressHelperCallback() {
                @Override
                public void complete(ArrayList<Entity> responseList) {
                    if (responseList != null && responseList.size() > 0) {
                        // Caches the fetched list on the city, so hasBarangay and getListBarangay
                        // reflect it afterwards.
                        mSelectedCity.setListBarangay(responseList);
                        mBarangayPopupSelectionComponent.setValueSelected(null);
                        mBarangayPopupSelectionComponent.updateEntities(responseList);
                        mBarangayPopupSelectionComponent.setVisible(true);
                        mBarangayEditTextComponent.setVisible(false);
                        mBarangayEditTextComponent.updateView();
                        mBarangayPopupSelectionComponent.updateView();
                    } else {
                        mBarangayPopupSelectionComponent.setValueSelected(null);
                        mBarangayPopupSelectionComponent.setVisible(false);
                        // With no barangays there is no postcode to fill, so a postcode locked
                        // earlier is unlocked.
                        if (!mZipCodeComponent.isEditable()) {
                            mZipCodeComponent.setEditable(true);
                        }
                        mBarangayEditTextComponent.setVisible(true);
                        mBarangayEditTextComponent.updateView();
                        mBarangayPopupSelectionComponent.updateView();
                    }
                }
            }, true);
        } else {
            // This path hides the popup but leaves the barangay text field's visibility as it was.
            mBarangayPopupSelectionComponent.setVisible(false);
            if (!mZipCodeComponent.isEditable()) {
                mZipCodeComponent.setEditable(true);
            }
            mBarangayPopupSelectionComponent.updateView();
        }
    }

    /**
     * Sets mSelectedCity as a side effect and returns nothing. A cityId that Utils.validateString
     * rejects, a null list or no match leaves the field unchanged.
     */
    protected void getSelectedCity(String cityId, ArrayList<Entity> list) {
        if (!Utils.validateString(cityId)) return;
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            City city = (City) list.get(i);
            if (city.getCityId().equals(cityId)) {
                mSelectedCity = city;
                break;
            }
        }
    }

    /**
     * Acts only while the popup is visible. Every entity whose "code" equals the picked code sets
     * the barangay, fills the postcode and locks it. There is no break, so with duplicate codes
     * the last match wins. code must be non-null.
     */
    protected void barangayChanged(String code) {
        if (mBarangayPopupSelectionComponent != null && mBarangayPopupSelectionComponent.isVisible()) {
            for (Entity entity : mBarangayPopupSelectionComponent.getEntities()) {
                if (code.equals(entity.getString("code"))) {
                    mSelectedBarangay = entity;
                    String postCode = entity.getString("postcode");
                    mZipCodeComponent.updateValue(postCode);
                    mZipCodeComponent.setEditable(false);
                }
            }
        }
    }

    @Override
    protected boolean isValidate() {
        // Validation is delegated entirely to the form rows.
        return mAddressComponent.validate();
    }

    /**
     * Inflates the skip link and appends it below the form. mTypeOpen is read once here, so
     * setTypeOpen must be called first to take effect.
     */
    protected void initSkipStepView() {
        View skipStep = LayoutInflater.from(mContext).inflate(R.layout.view_skip_step, null, false);
        TextView tvSkipStep = (TextView) skipStep.findViewById(R.id.tv_skip_step);
        // underline the skip link
        tvSkipStep.setPaintFlags(tvSkipStep.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvSkipStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSkipStep = true;
                // The flag is set before nextAction, so getData already returns null when the step
                // is processed.
                nextAction();
            }
        });
        if (mTypeOpen == 1) {
            skipStep.setVisibility(View.GONE);
        }
        llForms.addView(skipStep);
    }

    /**
     * Turns the form's flat JSON into the submitted shape. For example, with a state, city and
     * barangay picked, region_code "X" becomes region {region, region_id, region_code}, city_id
     * and sub_district_id move into extension_attributes along with sub_district, the city name
     * becomes top-level "city", and is_valid_address 1 is added.
     */
    @Override
    public Object getData() {
        // A skipped step submits no address.
        if (isSkipStep) {
            return null;
        }
        // Data that is null or not a JSONObject falls through and returns null.
        Object data = mAddressComponent.getData();
        if (data != null && data instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) data;
            try {
                // state/ region
                if (jsonObject.has("region_code") && mSelectedState != null) {
                    // Runs only when the form data has region_code and a state is selected;
                    // otherwise region_code stays a flat field.
                    JSONObject jsonObjectRegion = new JSONObject();
                    jsonObjectRegion.put("region", mSelectedState.getName());
                    jsonObjectRegion.put("region_id", mSelectedState.getId());
                    jsonObjectRegion.put("region_code", mSelectedState.getCode());
                    jsonObject.remove("region_code");
                    jsonObject.put("region", jsonObjectRegion);
                }
                // Collects the barangay, city and validity fields that are nested instead of sent
                // at the top level.
                JSONObject extension_attributes = new JSONObject();
                // Barangay
                if (jsonObject.has("sub_district_id") && mSelectedBarangay != null) {
                    // A barangay picked from the popup takes priority: its code and name replace
                    // the submitted id.
                    jsonObject.remove("sub_district_id");
                    extension_attributes.put("sub_district_id", mSelectedBarangay.getString("code"));
                    extension_attributes.put("sub_district", mSelectedBarangay.getString("name"));
                } else {
                    // Otherwise a free-text sub_district is moved from the top level into
                    // extension_attributes.
                    if (jsonObject.has("sub_district")) {
                        String subDistrictName = jsonObject.getString("sub_district");
                        jsonObject.remove("sub_district");
                        extension_attributes.put("sub_district", subDistrictName);
                    }
                }

                // city
                if (jsonObject.has("city_id") && mSelectedCity != null) {
                    // The city id moves into extension_attributes, and the selected city's name is
                    // written as "city", replacing any free-text city value.
                    jsonObject.remove("city_id");
                    extension_attributes.put("city_id", mSelectedCity.getCityId());
                    jsonObject.put("city", mSelectedCity.getName());
                }
                // is valid address
                extension_attributes.put("is_valid_address", 1);
                // is_valid_address is set to 1 on every path that reaches here.
                jsonObject.put("extension_attributes", extension_attributes);
                return jsonObject;
            } catch (Exception e) {
                // Any JSON error yields null, the same result a skipped step gives.
                return null;
            }
        }
        return null;
    }

    /**
     * Must be called before initSkipStepView, which reads the value only once.
     */
    public void setTypeOpen(int typeOpen) {
        mTypeOpen = typeOpen;
    }

}
