/*
 * Builds the address step of checkout: a shipping form, a checkbox, and a billing form that is
 * only created when the checkbox is cleared. Both forms come from initRowComponent, with component
 * ids prefixed "shipping_" or "billing_", and hold popup and free-text pairs for state, city and
 * barangay, of which the code shows one at a time. Selections cascade through callbacks: country
 * (fetched asynchronously), then state, then city (barangay list fetched for the default country),
 * then barangay, which fills and locks the ZIP code. Each step stores the chosen Country, State,
 * City or barangay in per-form fields, and getShippingInformation, getBillingInformation and
 * getData read those fields to reshape the form JSON for submission. initForms must finish its
 * country lookup before any form exists, because createViewForForm runs inside that callback.
 */
package com.bratedex.checkout.revieworder.component;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.component.CheckboxComponent;
import com.bratedex.base.component.EdittextComponent;
import com.bratedex.base.component.FormComponent;
import com.bratedex.base.component.HorizontalComponent;
import com.bratedex.base.component.InputComponent;
import com.bratedex.base.component.MobileContactComponent;
import com.bratedex.base.component.PopupSelectionComponent;
import com.bratedex.base.network.Entity;
import com.bratedex.base.validator.PhoneValidator;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;
import com.bratedex.customer.entity.City;
import com.bratedex.customer.entity.Country;
import com.bratedex.customer.entity.State;
import com.bratedex.customer.helper.AddressHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps two parallel sets of selection fields, one per form; every callback built in
 * initRowComponent captures its isBillingForm flag, so a cascade on one form reads and writes only
 * that form's set and components. llForms and btnNext are used here but not declared here.
 */
public class ShippingDetailComponent extends StepComponent {
    /**
     * Serves the country lookups in initForms and countryChanged and the barangay lookup in
     * cityChanged; isValidate builds its own AddressHelper instead.
     */
    protected AddressHelper mAddressHelper = new AddressHelper();
    protected FormComponent mShippingForm;
    protected FormComponent mBillingForm;

    /**
     * Written by countryChanged, stateChanged, getSelectedCity and barangayChanged, and read by
     * initRowComponent and getShippingInformation. countryChanged replaces only the country; the
     * state, city and barangay fields keep their earlier values until their own callbacks run
     * again.
     */
    protected Country mSelectedCountryShipping;
    protected State mSelectedStateShipping;
    protected City mSelectedCityShipping;
    protected Entity mSelectedBarangayShipping;

    /**
     * Starts as the same Country object as the shipping side, assigned in initForms, so a billing
     * form built later shows the default country's state inputs unless a billing country change
     * has replaced it.
     */
    protected Country mSelectedCountryBilling;
    protected State mSelectedStateBilling;
    protected City mSelectedCityBilling;
    protected Entity mSelectedBarangayBilling;

    @Override
    protected void initForms() {
        // Fetches the default country first so its state list is known when initRowComponent
        // decides which state input to show; the forms are built only inside the callback.
        String country_id = AddressHelper.DEFAULT_COUNTRY_ID;
        this.mAddressHelper.getCountryInfo(country_id, new AddressHelper.AddressHelperCallback() {
            @Override
            public void complete(ArrayList<Entity> results) {
                // On a null or empty result both country fields stay null and the forms are still
                // built; initRowComponent then shows the free-text state and city inputs and gives
                // the mobile field no flag or phone code.
                if (results != null && results.size() > 0) {
                    mSelectedCountryShipping = (Country) results.get(0);
                    // Billing shares the shipping Country object rather than fetching its own.
                    mSelectedCountryBilling = mSelectedCountryShipping;
                }
                createViewForForm();
            }
        }, true);
    }

    @Override
    protected void initAction() {
        // Advancing is gated on isValidate, which may show a restriction toast and re-enable
        // clicking instead of moving on.
        this.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidate()) {
                    nextAction();
                }
            }
        });
    }

    /**
     * Builds only the shipping form and the checkbox. The billing form is appended to llForms
     * later by showBillingForm, so it always lands below the checkbox.
     */
    protected void createViewForForm() {
        // Fix margin
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llForms.getLayoutParams();
        // Uses Utils.dpToPx so the 30 dp top margin scales with screen density.
        params.topMargin = Utils.dpToPx(30);
        llForms.setLayoutParams(params);

        mShippingForm = new FormComponent();
        // Passing false gives "shipping_" ids and leaves out the name fields.
        mShippingForm.setListComponents(this.initRowComponent(false));

        CheckboxComponent shippingComponent = new CheckboxComponent();
        // Starts checked, so the billing form is not created and getData reports same_as_billing
        // "1" until the user clears the box.
        shippingComponent.setChecked(true);
        shippingComponent.setTitle("Same as billing address");
        shippingComponent.setKey("same_as_billing");
        shippingComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isActionable, Object data) {
                // The billing form's visibility follows the inverse of isActionable: when
                // isActionable is false it is shown, when true it is hidden.
                boolean isShowForm = !isActionable;
                showBillingForm(isShowForm);
            }
        });

        this.llForms.addView(mShippingForm.createView());
        this.llForms.addView(shippingComponent.createView());

        // Called only after the form's view has been created and attached to llForms.
        mShippingForm.updateViewAllInputComponent();
    }

    /**
     * Creates the billing form lazily on its first show and afterwards only toggles its
     * visibility; checkComplete runs in both directions because the set of inputs that count
     * changes.
     */
    protected void showBillingForm(boolean isShow) {
        if (isShow) {
            // The form is never removed or rebuilt, so values entered before hiding are still
            // there when it is shown again.
            if (this.mBillingForm == null) {
                this.mBillingForm = new FormComponent();
                this.mBillingForm.setListComponents(this.initRowComponent(true));
                this.llForms.addView(this.mBillingForm.createView());

                this.mBillingForm.updateViewAllInputComponent();
            }

            this.mBillingForm.setVisible(true);
        } else {
            if (this.mBillingForm != null) {
                this.mBillingForm.setVisible(false);
            }
        }

        checkComplete();
    }

    /**
     * Returns the components in display order. Billing forms get last and first name at the top;
     * both forms then get country, address, a state pair, a city pair, a barangay pair and a ZIP
     * and mobile row. The initial visibility of each pair depends on the form's stored Country,
     * State and City at build time.
     */
    protected ArrayList<InputComponent> initRowComponent(final boolean isBillingForm) {
        ArrayList<InputComponent> listComponents = new ArrayList<InputComponent>();
        // countryChanged, stateChanged, cityChanged and barangayChanged find components by this
        // prefix plus a fixed suffix, so the suffixes set below must match the strings used there.
        String idPrefix = this.getPrefixId(isBillingForm);

        // LAST NAME - FIRST NAME
        if (isBillingForm) {
            EdittextComponent lastNameComponent = new EdittextComponent();
            lastNameComponent.setPlaceHolder("Enter last name");
            lastNameComponent.setTitle("Last name");
            lastNameComponent.setKey("lastname");
            lastNameComponent.setIDComponent(idPrefix + "lastname");
            lastNameComponent.setCallBack(new InputCallBack() {
                @Override
                public void onChanged(boolean isActionable, Object data) {
                    checkComplete();
                }
            });
            listComponents.add(lastNameComponent);

            // FIRST NAME
            EdittextComponent firstNameComponent = new EdittextComponent();
            firstNameComponent.setPlaceHolder("Enter first name");
            firstNameComponent.setTitle("First name");
            firstNameComponent.setKey("firstname");
            firstNameComponent.setIDComponent(idPrefix + "firstname");
            listComponents.add(firstNameComponent);
        }

        // COUNTRY LIST
        PopupSelectionComponent countryComponent = new PopupSelectionComponent();
        // The popup stores each country's "id" as its value and shows "full_name_english"; the
        // selected id reaches the callback as data.
        countryComponent.setEntities(Utils.convertCountriesList());
        countryComponent.setKeyValue("id");
        countryComponent.setKeyLabel("full_name_english");
        countryComponent.setKey("country_id");
        countryComponent.setTitle("Country");
        countryComponent.setIDComponent(idPrefix + "country");
        countryComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isActionable, Object data) {
                // data is the selected value under the "id" key, cast to String and passed as the
                // country code to countryChanged.
                String selectedCountryCode = (String) data;
                countryChanged(selectedCountryCode, isBillingForm);
                checkComplete();
            }
        });
        // Preselects the default country so the popup agrees with the Country fetched in
        // initForms.
        countryComponent.setValueSelected(AddressHelper.DEFAULT_COUNTRY_ID);
        listComponents.add(countryComponent);

        // Address
        AddressComponent addressComponent = new AddressComponent();
        // Submitted under "street"; the two placeholders belong to the two lines of the address
        // component.
        addressComponent.setKey("street");
        addressComponent.setIDComponent(idPrefix + "street");
        addressComponent.setTitle("Address");
        addressComponent.setPlacerHolder1("Street name");
        addressComponent.setPlaceHolder2("Village, Barangay, etc");
        addressComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isActionable, Object data) {
                checkComplete();
            }
        });
        listComponents.add(addressComponent);

        // State / Region
        PopupSelectionComponent stateComponent = new PopupSelectionComponent();
        // Popup value is the state's "code", submitted as "region_code"; stateChanged matches that
        // code against State.getCode.
        stateComponent.setTitle("State / Province / Region");
        stateComponent.setPlaceHolder("Select state");
        stateComponent.setKey("region_code");
        stateComponent.setIDComponent(idPrefix + "popup_state");
        stateComponent.setKeyValue("code");
        stateComponent.setKeyLabel("name");
        stateComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isActionable, Object data) {
                String selectedCode = (String) data;
                stateChanged(selectedCode, isBillingForm);
                checkComplete();
            }
        });

        // Free-text alternative to the state popup, submitted under "region" when the country has
        // no state list.
        EdittextComponent stateCountryComponent = new EdittextComponent();
        stateCountryComponent.setTitle("State / Province / Region");
        stateCountryComponent.setPlaceHolder("Select state");
        stateCountryComponent.setKey("region");
        stateCountryComponent.setIDComponent(idPrefix + "edit_state");
        stateCountryComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isActionable, Object data) {
                checkComplete();
            }
        });

        // Example: if the user changed the shipping country before opening the billing form, the
        // billing form is still built from mSelectedCountryBilling, which remains the default
        // country unless the billing country was changed.
        Country selectedCountry;
        if (isBillingForm) {
            selectedCountry = mSelectedCountryBilling;
        } else {
            selectedCountry = mSelectedCountryShipping;
        }
        // A null country, such as after a failed initial lookup, is treated like a country without
        // states.
        if (selectedCountry != null && selectedCountry.hasState()) {
            stateComponent.setEntities(selectedCountry.getListState());
            stateComponent.setVisible(true);
            stateCountryComponent.setVisible(false);
        } else {
            stateComponent.setVisible(false);
            stateCountryComponent.setVisible(true);
        }
        listComponents.add(stateComponent);
        listComponents.add(stateCountryComponent);

        // City
        PopupSelectionComponent cityComponent = new PopupSelectionComponent();
        // Popup value is the city's "city_id", submitted under "city_id", which
        // getShippingInformation later moves into extension_attributes.
        cityComponent.setKey("city_id");
        cityComponent.setIDComponent(idPrefix + "popup_city");
        cityComponent.setTitle("City");
        cityComponent.setPlaceHolder("Select city");
        cityComponent.setKeyLabel("name");
        cityComponent.setKeyValue("city_id");
        cityComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isActionable, Object data) {
                String selectedCityId = (String) data;
                cityChanged(selectedCityId, isBillingForm);
                checkComplete();
            }
        });

        // Free-text city, submitted under "city", used when the selected state has no city list.
        EdittextComponent cityCountryComponent = new EdittextComponent();
        cityCountryComponent.setKey("city");
        cityCountryComponent.setIDComponent(idPrefix + "edit_city");
        cityCountryComponent.setPlaceHolder("Enter city");
        cityCountryComponent.setTitle("City");
        cityCountryComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isActionable, Object data) {
                checkComplete();
            }
        });

        // On the first build both state fields are still null, so the city popup starts hidden and
        // the free-text city is shown until stateChanged finds a state with cities.
        State selectedState;
        if (isBillingForm) {
            selectedState = mSelectedStateBilling;
        } else {
            selectedState = mSelectedStateShipping;
        }
        if (selectedState != null && selectedState.hasCities()) {
            cityComponent.setEntities(selectedState.getListCity());
            cityComponent.setVisible(true);
            cityCountryComponent.setVisible(false);
        } else {
            cityComponent.setVisible(false);
            cityCountryComponent.setVisible(true);
        }
        listComponents.add(cityComponent);
        listComponents.add(cityCountryComponent);

        // Sub District
        EdittextComponent subDistrictCountryComponent = new EdittextComponent();
        // Free-text barangay, submitted under "sub_district", which getShippingInformation moves
        // into extension_attributes.
        subDistrictCountryComponent.setKey("sub_district");
        subDistrictCountryComponent.setPlaceHolder("Enter Barangay");
        subDistrictCountryComponent.setTitle("Barangay");
        subDistrictCountryComponent.setIDComponent(idPrefix + "edit_barangay");
        subDistrictCountryComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isActionable, Object data) {
                checkComplete();
            }
        });

        // Popup value is the barangay's "code", submitted as "sub_district_id"; barangayChanged
        // uses the same code to find the entity and its postcode.
        PopupSelectionComponent barangayComponent = new PopupSelectionComponent();
        barangayComponent.setTitle("Barangay");
        barangayComponent.setIDComponent(idPrefix + "popup_barangay");
        barangayComponent.setPlaceHolder("Select Barangay");
        barangayComponent.setKeyLabel("name");
        barangayComponent.setKeyValue("code");
        barangayComponent.setKey("sub_district_id");
        barangayComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isActionable, Object data) {
                String barangayCode = (String) data;
                barangayChanged(barangayCode, isBillingForm);
                checkComplete();
            }
        });
        barangayComponent.setVisible(true);

        // On the first build no city is selected, so the barangay popup starts hidden and the
        // free-text barangay is shown.
        City selectedCity;
        if (isBillingForm) {
            selectedCity = mSelectedCityBilling;
        } else {
            selectedCity = mSelectedCityShipping;
        }
        if (selectedCity != null && selectedCity.hasBarangay()) {
            barangayComponent.setEntities(selectedCity.getListBarangay());
            barangayComponent.setVisible(true);
            subDistrictCountryComponent.setVisible(false);
        } else {
            barangayComponent.setVisible(false);
            subDistrictCountryComponent.setVisible(true);
        }
        listComponents.add(subDistrictCountryComponent);
        listComponents.add(barangayComponent);

        // ZIP Code - Mobile number
        HorizontalComponent postMobileComponent = new HorizontalComponent();
        // ZIP and mobile share one horizontal row, so later lookups must first find this row by
        // its id and then search inside it for "postcode" and "telephone".
        postMobileComponent.setIDComponent(idPrefix + "zip_mobile");

        EdittextComponent zipCodeBarangayComponent = new EdittextComponent();
        zipCodeBarangayComponent.setTitle("ZIP/Postal code");
        zipCodeBarangayComponent.setPlaceHolder("Enter ZIP code");
        zipCodeBarangayComponent.setKey("postcode");
        zipCodeBarangayComponent.setIDComponent(idPrefix + "postcode");
        zipCodeBarangayComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isActionable, Object data) {
                checkComplete();
            }
        });
        zipCodeBarangayComponent.setWeight(2);
        postMobileComponent.addComponent(zipCodeBarangayComponent);

        MobileContactComponent mobileComponent = new MobileContactComponent();
        // With no Country the mobile component keeps whatever flag and phone code it has by
        // default.
        if (selectedCountry != null) {
            mobileComponent.setLinkFlag(selectedCountry.getFlag());
            mobileComponent.setPhoneCode(selectedCountry.getPhoneCode());
        }
        mobileComponent.setIDComponent(idPrefix + "telephone");
        mobileComponent.setTitle("Mobile number");
        mobileComponent.setPlaceHolder("Enter mobile number");
        mobileComponent.setKey("telephone");
        mobileComponent.setInputType(EditorInfo.TYPE_CLASS_PHONE);
        mobileComponent.setValidator(new PhoneValidator());
        mobileComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isActionable, Object data) {
                checkComplete();
            }
        });
        mobileComponent.setWeight(3);
        postMobileComponent.addComponent(mobileComponent);

        listComponents.add(postMobileComponent);

        return listComponents;
    }

    /**
     * Fetches the chosen country asynchronously, stores it for the given form, then reconfigures
     * that form. The state and city pairs switch on whether the country has states. The barangay
     * pair and ZIP lock follow three cases: default country with states, default country without
     * states, and any other country.
     */
    protected void countryChanged(final String selectedCode, final boolean isBillingForm) {
        this.mAddressHelper.getCountryInfo(selectedCode, new AddressHelper.AddressHelperCallback() {
            @Override
            public void complete(ArrayList<Entity> results) {
                Country country = null;
                InputComponent postCodeComponent = null;
                InputComponent mobileComponent = null;
                boolean states = false;
                FormComponent formSelected = null;
                String idPrefix = getPrefixId(isBillingForm);
                // On a null or empty result formSelected stays null and the method returns below,
                // leaving the stored country and every component unchanged.
                if (results != null && results.size() > 0) {
                    country = (Country) results.get(0);
                    // Select form
                    if (isBillingForm) {
                        formSelected = mBillingForm;
                        mSelectedCountryBilling = country;
                    } else {
                        formSelected = mShippingForm;
                        mSelectedCountryShipping = country;
                    }

                    if (country.hasState()) {
                        states = true;
                    }
                }

                // Only reached with a non-null formSelected when the lookup succeeded, so the
                // country is always non-null in the steps that follow.
                if (formSelected == null) {
                    return;
                }

                // Update mobile number
                InputComponent rowComponent = formSelected.findComponentById(idPrefix + "zip_mobile");
                // The telephone and postcode components can only be reached through the zip_mobile
                // row.
                if (rowComponent != null && rowComponent instanceof HorizontalComponent) {
                    HorizontalComponent horizontalComponent = (HorizontalComponent) rowComponent;
                    // Find mobile code
                    mobileComponent = horizontalComponent.findComponentById(idPrefix + "telephone");
                    if (mobileComponent != null && mobileComponent instanceof MobileContactComponent) {
                        MobileContactComponent cpMobileComponent = (MobileContactComponent) mobileComponent;
                        // updateFlag is used here because the view already exists; at build time
                        // setLinkFlag is used instead.
                        cpMobileComponent.updateFlag(country.getFlag());
                        cpMobileComponent.setPhoneCode(country.getPhoneCode());
                    }

                    // Kept for the barangay step below, which locks or unlocks the ZIP field.
                    postCodeComponent = horizontalComponent.findComponentById(idPrefix + "postcode");
                }

                // Update state - city
                InputComponent stateComponent = formSelected.findComponentById(idPrefix + "popup_state");
                InputComponent stateCountryComponent = formSelected.findComponentById(idPrefix + "edit_state");
                InputComponent cityComponent = formSelected.findComponentById(idPrefix + "popup_city");
                InputComponent cityCountryComponent = formSelected.findComponentById(idPrefix + "edit_city");
                // With states, the state popup gets the new country's list and the city popup is
                // made visible, but its entities are left as they were until stateChanged loads a
                // list.
                if (states) {
                    if (stateComponent != null && stateComponent instanceof PopupSelectionComponent) {
                        stateComponent.setVisible(true);
                        ((PopupSelectionComponent) stateComponent).updateEntities(country.getListState());
                    }

                    if (stateCountryComponent != null) {
                        stateCountryComponent.setVisible(false);
                    }

                    if (cityComponent != null) {
                        cityComponent.setVisible(true);
                    }

                    if (cityCountryComponent != null) {
                        cityCountryComponent.setVisible(false);
                    }
                } else {
                    if (stateComponent != null) {
                        stateComponent.setVisible(false);
                    }

                    if (stateCountryComponent != null) {
                        stateCountryComponent.setVisible(true);
                    }

                    if (cityComponent != null) {
                        cityComponent.setVisible(false);
                    }

                    if (cityCountryComponent != null) {
                        cityCountryComponent.setVisible(true);
                    }
                }

                // Barangay
                InputComponent barangayComponent = formSelected.findComponentById(idPrefix + "popup_barangay");
                InputComponent barangayCountryComponent = formSelected.findComponentById(idPrefix + "edit_barangay");
                // Compares the code passed in, not the stored country's id. For the default
                // country with states, the barangay popup is shown and the ZIP is locked; without
                // states, the free-text barangay is shown and the ZIP is unlocked; for any other
                // country, both barangay inputs are hidden and the ZIP is unlocked.
                if (AddressHelper.DEFAULT_COUNTRY_ID.equals(selectedCode)) {
                    if (states) {
                        if (barangayComponent != null) {
                            barangayComponent.setVisible(true);
                        }

                        if (barangayCountryComponent != null) {
                            barangayCountryComponent.setVisible(false);
                        }

                        if (postCodeComponent != null && postCodeComponent instanceof EdittextComponent) {
                            Entity selectedBarangay;
                            if (isBillingForm) {
                                selectedBarangay = mSelectedBarangayBilling;
                            } else {
                                selectedBarangay = mSelectedBarangayShipping;
                            }
                            // The barangay remembered from an earlier barangayChanged call refills
                            // the ZIP; when none was chosen, the ZIP keeps its current text but is
                            // still locked.
                            if (selectedBarangay != null) {
                                String code = selectedBarangay.getString("postcode");
                                ((EdittextComponent) postCodeComponent).updateValue(code);
                            }

                            // Locked because in this case the ZIP is expected to come from a
                            // barangay selection.
                            EdittextComponent component = (EdittextComponent) postCodeComponent;
                            if (component.isEditable()) {
                                component.setEditable(false);
                            }
                        }
                    } else {
                        if (barangayComponent != null) {
                            barangayComponent.setVisible(false);
                        }

                        if (barangayCountryComponent != null) {
                            barangayCountryComponent.setVisible(true);
                        }

                        if (postCodeComponent != null && postCodeComponent instanceof EdittextComponent) {
                            EdittextComponent component = (EdittextComponent) postCodeComponent;
                            if (!component.isEditable()) {
                                component.setEditable(true);
                            }
                        }
                    }
                } else {
                    // Else - Hide barangay
                    if (barangayComponent != null) {
                        barangayComponent.setVisible(false);
                    }

                    if (barangayCountryComponent != null) {
                        barangayCountryComponent.setVisible(false);
                    }


                    // Other countries have no barangay to supply a postcode, so the ZIP must be
                    // typed by hand.
                    if (postCodeComponent != null && postCodeComponent instanceof EdittextComponent) {
                        EdittextComponent component = (EdittextComponent) postCodeComponent;
                        if (!component.isEditable()) {
                            component.setEditable(true);
                        }
                    }
                }

                // Runs after every visibility and entity change above so the form reflects them.
                if (isBillingForm) {
                    mBillingForm.updateViewAllInputComponent();
                } else {
                    mShippingForm.updateViewAllInputComponent();
                }
            }
        }, true);
    }

    /**
     * Runs synchronously. It finds the State whose code matches in the form's current Country,
     * stores it (null when nothing matches), then switches the city and barangay inputs. The
     * form's Country is dereferenced without a null check, so it must already be set when this
     * runs.
     */
    protected void stateChanged(String code, boolean isBilling) {
        Country selectedCountry;
        if (isBilling) {
            selectedCountry = mSelectedCountryBilling;
        } else {
            selectedCountry = mSelectedCountryShipping;
        }
        ArrayList<Entity> states = selectedCountry.getListState();
        State selectedState = null;
        // Linear search in which the first match wins. Example: for a code not in the list,
        // selectedState stays null, so the free-text city and barangay are shown and the ZIP is
        // unlocked.
        if (states != null) {
            for (int i = 0; i < states.size(); i++) {
                State state = (State) states.get(i);
                if (state.getCode().equals(code)) {
                    selectedState = state;
                    break;
                }
            }
        }

        FormComponent formSelected;
        if (isBilling) {
            // Stored even when null, which clears any previously chosen state for this form.
            this.mSelectedStateBilling = selectedState;
            formSelected = mBillingForm;
        } else {
            this.mSelectedStateShipping = selectedState;
            formSelected = mShippingForm;
        }

        String idPrefix = this.getPrefixId(isBilling);
        InputComponent cityComponent = formSelected.findComponentById(idPrefix + "popup_city");
        InputComponent cityCountryComponent = formSelected.findComponentById(idPrefix + "edit_city");
        // Find barangay
        InputComponent barangayComponent = formSelected.findComponentById(idPrefix + "popup_barangay");
        InputComponent barangayCountryComponent = formSelected.findComponentById(idPrefix + "edit_barangay");
        // With cities, the city popup is cleared and reloaded, and the barangay popup is cleared
        // and emptied until cityChanged fetches barangays; the stored City and barangay fields are
        // not reset here.
        if (selectedState != null && selectedState.hasCities()) {
            if (cityComponent != null && cityComponent instanceof PopupSelectionComponent) {
                cityComponent.setVisible(true);
                cityComponent.setValueSelected(null);
                ((PopupSelectionComponent) cityComponent).updateEntities(selectedState.getListCity());
            }

            if (cityCountryComponent != null) {
                cityCountryComponent.setVisible(false);
            }

            if (barangayCountryComponent != null) {
                barangayCountryComponent.setVisible(false);
            }

            if (barangayComponent != null && barangayComponent instanceof PopupSelectionComponent) {
                barangayComponent.setVisible(true);
                barangayComponent.setValueSelected(null);
                ((PopupSelectionComponent) barangayComponent).updateEntities(null);
            }
        } else {
            if (cityComponent != null) {
                cityComponent.setVisible(false);
            }

            if (cityCountryComponent != null) {
                cityCountryComponent.setVisible(true);
            }

            if (barangayCountryComponent != null) {
                barangayCountryComponent.setVisible(true);
            }

            if (barangayComponent != null) {
                barangayComponent.setVisible(false);
            }

            // The ZIP code no longer follows a barangay, so it is unlocked for typing.
            InputComponent zipMobileComponent = formSelected.findComponentById(idPrefix + "zip_mobile");
            if (zipMobileComponent instanceof HorizontalComponent) {
                InputComponent zipCodeComponent = ((HorizontalComponent) zipMobileComponent).findComponentById(idPrefix + "postcode");
                if (zipCodeComponent instanceof EdittextComponent) {
                    ((EdittextComponent) zipCodeComponent).setEditable(true);
                }
            }
        }

        // Overrides the barangay visibility set above: for any country other than the default,
        // both barangay inputs end up hidden whichever branch ran.
        if (!AddressHelper.DEFAULT_COUNTRY_ID.equals(selectedCountry.getId())) {
            barangayCountryComponent.setVisible(false);
            barangayComponent.setVisible(false);
        }

        if (isBilling) {
            mBillingForm.updateViewAllInputComponent();
        } else {
            mShippingForm.updateViewAllInputComponent();
        }
    }

    /**
     * Resolves the chosen City into the form's field, then for the default country fetches its
     * barangays asynchronously and shows either the popup or the text input; for other countries
     * it hides both barangay inputs and unlocks the ZIP.
     */
    protected void cityChanged(final String selectedCode, final boolean isBilling) {
        State selectedState;
        if (isBilling) {
            selectedState = mSelectedStateBilling;
        } else {
            selectedState = mSelectedStateShipping;
        }
        // The stored State is dereferenced directly; the city popup only gets entities from a
        // State with cities, which stateChanged stores before filling it.
        getSelectedCity(selectedCode, selectedState.getListCity(), isBilling);

        Country selectedCountry = null;
        FormComponent formSelected;
        if (isBilling) {
            selectedCountry = mSelectedCountryBilling;
            formSelected = mBillingForm;
        } else {
            selectedCountry = mSelectedCountryShipping;
            formSelected = mShippingForm;
        }

        String idPrefix = this.getPrefixId(isBilling);

        // Get barangay
        final InputComponent barangayPopupComponent = formSelected.findComponentById(idPrefix + "popup_barangay");
        // Both are final so the anonymous callback below can use them after this method returns.
        final InputComponent barangayEditComponent = formSelected.findComponentById(idPrefix + "edit_barangay");

        InputComponent zipMobileComponent = formSelected.findComponentById(idPrefix + "zip_mobile");
        InputComponent zipCodeComponent = null;
        if (zipMobileComponent != null && zipMobileComponent instanceof HorizontalComponent) {
            HorizontalComponent horizontalComponent = (HorizontalComponent) zipMobileComponent;
            zipCodeComponent = horizontalComponent.findComponentById(idPrefix + "postcode");
        }

        // Uses the stored country's id, whereas countryChanged compares the code it was given.
        if (selectedCountry != null && AddressHelper.DEFAULT_COUNTRY_ID.equals(selectedCountry.getId())) {
            final InputComponent finalZipCodeComponent = zipCodeComponent;
            this.mAddressHelper.getListBarangay(selectedCode, new AddressHelper.AddressHelperCallback() {
                @Override
                public void complete(ArrayList<Entity> results) {
                    // Keeps the list on the selected City, which initRowComponent reads through
                    // hasBarangay and getListBarangay when it builds a form.
                    if (isBilling) {
                        mSelectedCityBilling.setListBarangay(results);
                    } else {
                        mSelectedCityShipping.setListBarangay(results);
                    }

                    boolean hasBarangay = false;
                    // A null or empty list counts as no barangays: the popup is hidden, the ZIP is
                    // unlocked and the free-text barangay is shown.
                    if (results != null && results.size() > 0) {
                        hasBarangay = true;
                    }

                    if (barangayPopupComponent != null && barangayPopupComponent instanceof PopupSelectionComponent) {
                        if (hasBarangay) {
                            // The previous popup selection is cleared before the new list loads,
                            // but mSelectedBarangay for this form keeps its old item until
                            // barangayChanged runs again.
                            barangayPopupComponent.setValueSelected(null);
                            barangayPopupComponent.setVisible(true);
                            ((PopupSelectionComponent) barangayPopupComponent).updateEntities(results);
                        } else {
                            barangayPopupComponent.setVisible(false);
                            // Update zip code
                            if (finalZipCodeComponent != null && finalZipCodeComponent instanceof EdittextComponent) {
                                if (!((EdittextComponent) finalZipCodeComponent).isEditable()) {
                                    ((EdittextComponent) finalZipCodeComponent).setEditable(true);
                                }
                            }
                        }
                    }

                    // Show barangay input
                    if (barangayEditComponent != null) {
                        if (hasBarangay) {
                            barangayEditComponent.setVisible(false);
                        } else {
                            barangayEditComponent.setVisible(true);
                        }
                    }

                    if (isBilling) {
                        mBillingForm.updateViewAllInputComponent();
                    } else {
                        mShippingForm.updateViewAllInputComponent();
                    }

                }
            }, true);
        } else {
            // The ZIP is unlocked only when the barangay popup was found; the free-text barangay
            // is hidden as well.
            if (barangayPopupComponent != null) {
                barangayPopupComponent.setVisible(false);

                // Update zip code
                if (zipCodeComponent != null && zipCodeComponent instanceof EdittextComponent) {
                    EdittextComponent zipCodeEditComponent = (EdittextComponent) zipCodeComponent;
                    if (!zipCodeEditComponent.isEditable()) {
                        zipCodeEditComponent.setEditable(true);
                    }
                }
            }

            if (barangayEditComponent != null) {
                barangayEditComponent.setVisible(false);
            }

            if (isBilling) {
                mBillingForm.updateViewAllInputComponent();
            } else {
                mShippingForm.updateViewAllInputComponent();
            }
        }
    }

    /**
     * Finds the City with a matching getCityId and stores it for the form. An invalid code
     * according to Utils.validateString, a null list, or no match leaves the previous City in
     * place; the first match wins.
     */
    protected void getSelectedCity(final String code, final ArrayList<Entity> listCity, boolean isBilling) {
        if (!Utils.validateString(code)) {
            return;
        }

        if (listCity == null) {
            return;
        }

        for (int i = 0; i < listCity.size(); i++) {
            City city = (City) listCity.get(i);
            if (city.getCityId().equals(code)) {
                if (isBilling) {
                    this.mSelectedCityBilling = city;
                } else {
                    this.mSelectedCityShipping = city;
                }
                break;
            }
        }
    }

    /**
     * Acts only while the barangay popup is visible. It scans the popup's current entities for an
     * item whose "code" equals barangayCode, stores it, and writes its "postcode" into the ZIP
     * field, then locks that field.
     */
    protected void barangayChanged(String barangayCode, boolean isBilling) {
        FormComponent formSelected;
        if (isBilling) {
            formSelected = mBillingForm;
        } else {
            formSelected = mShippingForm;
        }

        String idPrefix = this.getPrefixId(isBilling);
        // Find barangay
        InputComponent barangayComponent = formSelected.findComponentById(idPrefix + "popup_barangay");
        // Find postcode
        InputComponent zipMobileComponent = formSelected.findComponentById(idPrefix + "zip_mobile");
        if (zipMobileComponent != null && zipMobileComponent instanceof HorizontalComponent) {
            HorizontalComponent horizontalComponent = (HorizontalComponent) zipMobileComponent;
            InputComponent zipCodeComponent = horizontalComponent.findComponentById(idPrefix + "postcode");

            // A hidden popup means the free-text barangay is in use, so nothing is stored and the
            // ZIP is left as it is.
            if (barangayComponent != null && barangayComponent.isVisible()) {
                if (barangayComponent instanceof PopupSelectionComponent) {
                    ArrayList<Entity> barangayList = ((PopupSelectionComponent) barangayComponent).getEntities();
                    // The loop does not stop at a match, so if two items share a code, the last
                    // one is stored and supplies the postcode.
                    for (Entity item : barangayList) {
                        String code = item.getString("code");
                        if (barangayCode.equals(code)) {
                            if (isBilling) {
                                mSelectedBarangayBilling = item;
                            } else {
                                mSelectedBarangayShipping = item;
                            }
                            // Update postcode
                            String postcode = item.getString("postcode");
                            if (zipCodeComponent != null && zipCodeComponent instanceof EdittextComponent) {
                                EdittextComponent editText = (EdittextComponent) zipCodeComponent;
                                editText.updateValue(postcode);
                                // Locked so the ZIP keeps the barangay's postcode; countryChanged,
                                // stateChanged and cityChanged unlock it when no barangay applies.
                                editText.setEditable(false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reshapes the shipping form JSON for submission. Region name, id and code come from the
     * selected State of a country with states and overwrite what the form gave. The barangay and
     * city ids move into "extension_attributes". For example, form data
     * {"city_id":"12","sub_district_id":"A1"} with a city and barangay selected becomes {"city":<city
     * name>,"extension_attributes":{"city_id":"12","sub_district_id":"A1","sub_district":<barangay
     * name>}}. Returns null when the form data is not a JSONObject.
     */
    public JSONObject getShippingInformation() {
        // Every put and remove below acts on the object returned by the shipping form.
        Object shippingData = mShippingForm.getData();
        if (shippingData == null || !(shippingData instanceof JSONObject)) {
            return null;
        }

        JSONObject shippingObj = (JSONObject) shippingData;
        try {
            // Region
            if (mSelectedStateShipping != null && mSelectedCountryShipping != null
                    && mSelectedCountryShipping.hasState()) {
                // Only overwritten when a state was chosen from a country that has states;
                // otherwise the typed "region" from the form stays as entered.
                shippingObj.put("region", mSelectedStateShipping.getName());
                shippingObj.put("region_id", mSelectedStateShipping.getId());
                shippingObj.put("region_code", mSelectedStateShipping.getCode());
            }

            // Extension attribute - Sub-District code - City Id
            JSONObject extensionObj = new JSONObject();
            // When the popup value is present and a barangay was selected, its stored code and
            // name are used instead of the form value. Otherwise a typed "sub_district" is moved
            // into the extension object. If neither applies, "sub_district_id" stays at the top
            // level.
            if (shippingObj.has("sub_district_id") && this.mSelectedBarangayShipping != null) {
                shippingObj.remove("sub_district_id");
                extensionObj.put("sub_district_id", mSelectedBarangayShipping.getString("code"));
                extensionObj.put("sub_district", this.mSelectedBarangayShipping.getString("name"));
            } else if (shippingObj.has("sub_district")) {
                String sub_district = shippingObj.getString("sub_district");
                shippingObj.remove("sub_district");
                extensionObj.put("sub_district", sub_district);
            }

            // The top-level city becomes the selected City's name, and its id goes into
            // extension_attributes.
            if (shippingObj.has("city_id") && this.mSelectedCityShipping != null) {
                shippingObj.remove("city_id");
                extensionObj.put("city_id", mSelectedCityShipping.getCityId());
                shippingObj.put("city", this.mSelectedCityShipping.getName());
            }
            // Always added, even as an empty object when no barangay or city data applied.
            shippingObj.put("extension_attributes", extensionObj);

            // Check billing
            if (mBillingForm != null && mBillingForm.isVisible()) {
                shippingObj.put("same_as_billing", "0");
            } else {
                shippingObj.put("same_as_billing", "1");
            }
        } catch (JSONException e) {
        }

        return shippingObj;
    }

    /**
     * Returns the shipping information when the billing form is absent, hidden, or gives no
     * JSONObject, so that result carries the shipping same_as_billing flag. Otherwise it reshapes
     * the billing data with the billing selection fields, following the same rules as
     * getShippingInformation.
     */
    public JSONObject getBillingInformation() {
        if (mBillingForm == null || !mBillingForm.isVisible()) {
            return getShippingInformation();
        }

        Object billingData = mBillingForm.getData();
        if (billingData == null || !(billingData instanceof JSONObject)) {
            return getShippingInformation();
        }

        JSONObject billingObj = (JSONObject) billingData;
        try {
            // Region
            if (mSelectedStateBilling != null && mSelectedCountryBilling != null
                    && mSelectedCountryBilling.hasState()) {
                // Same rule as shipping: only overwritten when a billing state was chosen from a
                // country that has states.
                billingObj.put("region", mSelectedStateBilling.getName());
                billingObj.put("region_id", mSelectedStateBilling.getId());
                billingObj.put("region_code", mSelectedStateBilling.getCode());
            }

            // Extension attribute - Sub-District code - City Id
            JSONObject extensionObj = new JSONObject();
            if (billingObj.has("sub_district_id") && this.mSelectedBarangayBilling != null) {
                billingObj.remove("sub_district_id");
                extensionObj.put("sub_district_id", mSelectedBarangayBilling.getString("code"));
                extensionObj.put("sub_district", this.mSelectedBarangayBilling.getString("name"));
            } else if (billingObj.has("sub_district")) {
                String sub_district = billingObj.getString("sub_district");
                billingObj.remove("sub_district");
                extensionObj.put("sub_district", sub_district);
            }

            if (billingObj.has("city_id") && this.mSelectedCityBilling != null) {
                billingObj.remove("city_id");
                extensionObj.put("city_id", mSelectedCityBilling.getCityId());
                billingObj.put("city", this.mSelectedCityBilling.getName());
            }
            billingObj.put("extension_attributes", extensionObj);

            // Check billing
            billingObj.put("same_as_billing", "0");
        } catch (Exception e) {
        }

        return billingObj;
    }

    /**
     * Builds the shipping JSON and, when the billing form is visible, combines it with the billing
     * JSON through Utils.mergeJSON. Any exception during this returns null.
     */
    @Override
    public Object getData() {
        JSONObject shippingObj = this.getShippingInformation();
        if (shippingObj == null || !(shippingObj instanceof JSONObject)) {
            return null;
        }
        try {
            JSONObject outputObj = (JSONObject) shippingObj;
            // same_as_billing is set again here from the billing form's visibility, matching what
            // getShippingInformation already put.
            if (mBillingForm != null && mBillingForm.isVisible()) {
                outputObj.put("same_as_billing", "0");
                // Get billing
                JSONObject billingObj = this.getBillingInformation();
                if (billingObj != null && billingObj instanceof JSONObject) {
                    outputObj = Utils.mergeJSON(outputObj, (JSONObject) billingObj);
                }
            } else {
                outputObj.put("same_as_billing", "1");
            }

            return outputObj;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Checks in order: the shipping form, then the shipping country restriction, then the billing
     * form and its restriction only when the billing form is visible. The first failure returns
     * false. A restriction failure also shows a toast and calls setClickable(true).
     */
    @Override
    protected boolean isValidate() {
        if (!mShippingForm.validate()) {
            return false;
        }

        // The default message is replaced by "error_message" from DataLocal.RESTRICTCOUNTRIES
        // whenever that object is set.
        String errorMessage = "Shipping outside Philippines is not available.";
        if (DataLocal.RESTRICTCOUNTRIES != null) {
            errorMessage = DataLocal.RESTRICTCOUNTRIES.getString("error_message");
        }

        // Check restrict shipping country
        AddressHelper addressHelper = new AddressHelper();
        try {
            JSONObject shippingObj = this.getShippingInformation();
            String country_id = shippingObj.getString("country_id");
            // The second argument is false for the shipping check and true for the billing check.
            // A JSONException while reading country_id is caught, and that check is then treated
            // as passed.
            if (!addressHelper.checkCountryRestrict(country_id, false)) {
                // Show error
                Utils.showToast(errorMessage);
                setClickable(true);
                return false;
            }
        } catch (JSONException e) {
        }

        // A hidden or never-built billing form is not validated at all, so only the shipping
        // address is checked.
        if (mBillingForm != null && mBillingForm.isVisible()) {
            if (!mBillingForm.validate()) {
                return false;
            }
            // Check restrict
            try {
                JSONObject billingObj = this.getBillingInformation();
                String country_id = billingObj.getString("country_id");
                if (!addressHelper.checkCountryRestrict(country_id, true)) {
                    // Show error
                    Utils.showToast(errorMessage);
                    setClickable(true);
                    return false;
                }
            } catch (JSONException e) {
            }
        }

        return true;
    }

    /**
     * Every component id is this prefix plus a suffix, for example "billing_" + "postcode" gives
     * "billing_postcode", so a component is only found on the form it belongs to.
     */
    protected String getPrefixId(boolean isBilling) {
        return isBilling ? "billing_" : "shipping_";
    }
}
