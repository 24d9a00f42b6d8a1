/*
 * Builds an address-entry step with a shipping form and an optional billing form, and turns what
 * the user enters into JSON or Address objects. initForms first resolves the country through
 * AddressHelper callbacks, and from a stored address also its state, city and barangay list,
 * before createViewsForForm builds the rows with initRowComponentForCustomer. Selections on the
 * country, state, city and barangay popups cascade through countryChanged, stateChanged,
 * cityChanged and barangayChanged. Each handler finds sibling rows by ID, swaps popups for text
 * fields, reloads their lists and fills the ZIP code. The selected country, state, city and
 * barangay fields are shared by these handlers and by the getters, which use them to enrich the
 * form's JSON. Shipping and billing are kept apart by the "billing_" ID prefix and the parallel
 * *Billing fields.
 */
package com.bratedex.customer.component;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bratedex.R;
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
import com.bratedex.checkout.revieworder.component.AddressComponent;
import com.bratedex.checkout.revieworder.component.StepComponent;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;
import com.bratedex.customer.entity.Address;
import com.bratedex.customer.entity.City;
import com.bratedex.customer.entity.Country;
import com.bratedex.customer.entity.Customer;
import com.bratedex.customer.entity.State;
import com.bratedex.customer.helper.AddressHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Step component whose rows depend on mTypeOpen and mAddress, so both must be set through
 * setTypeOpen and setAddress before the forms are built for them to take effect. llForms, btnNext
 * and isCompleted are inherited, not declared here.
 */
public class AddressDetailComponent extends StepComponent {
    /**
     * Shipping form, created in createViewsForForm; every change handler and getter that passes
     * isBilling=false, plus isValidate and getData, dereferences it, so they assume the views
     * already exist.
     */
    protected FormComponent mAddressComponent;
    /**
     * Billing form, created lazily by showBillingForm the first time it is shown and then only
     * hidden, never set back to null; callers therefore test isVisible() to know whether billing
     * differs from shipping.
     */
    protected FormComponent mBillingForm;
    /**
     * Country chosen for the shipping side; initForms sets it and mSelectedCountryBilling to the
     * same Country object, and countryChanged later replaces one side only.
     */
    protected Country mSelectedCountry;
    protected ArrayList<Entity> mListCountries = new ArrayList<>();
    protected AddressHelper mAddressHelper = new AddressHelper();
    protected State mSelectedState;
    protected City mSelectedCity;
    /**
     * Barangay entity whose "code", "name" and "postcode" strings are read; set by
     * getSelectedBarangay during initForms or by barangayChanged, and cleared by neither.
     */
    protected Entity mSelectedBarangay;
    protected Entity mSelectedBarangayBilling;
    /**
     * Mode number checked only by value: 2 and 3 add the default billing/shipping checkboxes and 3
     * also starts complete, 4 drops the title row and adds the "same as billing" checkbox, 1, 5
     * and 6 add "save in address book", and getBillingInformation also tests 4 and 6.
     */
    protected int mTypeOpen;
    /**
     * Existing address used to prefill every row; when null the form starts empty with the default
     * country.
     */
    protected Address mAddress;

    /**
     * The single mode checkbox, created only for modes 1, 4, 5 and 6; its meaning differs by mode,
     * and getStateCheckbox and getData read it.
     */
    protected CheckboxComponent mCheckbox;
    /**
     * Billing selections start as the same objects as the shipping ones after initForms and then
     * diverge through the change handlers called with isBilling=true.
     */
    protected Country mSelectedCountryBilling;
    protected State mSelectedStateBilling;
    protected City mSelectedCityBilling;

    /**
     * Resolves the stored (or default) country asynchronously and, on a successful match, walks on
     * to its state, city and barangay list; every branch ends in one call to createViewsForForm,
     * so the rows are built only once the known selections are in place. Example: a stored address
     * with a valid region ID and city ID in a country with states and cities triggers
     * getCountryInfo, then getListBarangay, and builds the form in that second callback; any
     * missing or unmatched piece stops the chain and builds with what was found so far.
     */
    @Override
    protected void initForms() {
        // Falls back to AddressHelper.DEFAULT_COUNTRY_ID when there is no stored address or its
        // country ID fails Utils.validateString.
        String countryId = AddressHelper.DEFAULT_COUNTRY_ID;
        if (mAddress != null && Utils.validateString(mAddress.getCountryId())) {
            countryId = mAddress.getCountryId();
        }
        mAddressHelper.getCountryInfo(countryId, new AddressHelper.AddressHelperCallback() {
            @Override
            public void complete(ArrayList<Entity> listEntities) {
                // Only the first returned entity is used as the country; a null or empty result
                // still builds the form with no country selected, so the state and city rows
                // appear as plain text fields.
                if (listEntities != null && listEntities.size() > 0) {
                    Country country = (Country) listEntities.get(0);
                    mSelectedCountry = country;
                    // Billing starts out sharing the very same Country object as shipping.
                    mSelectedCountryBilling = country;
                    if (mSelectedCountry.hasState()) {
                        if (mAddress != null && Utils.validateString(mAddress.getRegionId())) {
                            String regionId = mAddress.getRegionId();
                            ArrayList<Entity> listStates = mSelectedCountry.getListState();
                            // getSelectedState fills mSelectedState and mSelectedStateBilling as a
                            // side effect; an unmatched region ID leaves them null, which ends the
                            // chain at the next check.
                            getSelectedState(regionId, listStates);
                            if (mSelectedState != null && mSelectedState.hasCities()) {
                                if (mAddress != null && Utils.validateString(mAddress.getCityId())) {
                                    String cityID = mAddress.getCityId();
                                    ArrayList<Entity> listCities = mSelectedState.getListCity();
                                    // isBoth=true stores the match in both mSelectedCity and
                                    // mSelectedCityBilling, which is why the callback below can
                                    // set the barangay list on the billing city without a null
                                    // check.
                                    getSelectedCity(cityID,listCities,false,true);
                                    if (mSelectedCity != null) {
                                        mAddressHelper.getListBarangay(cityID, new AddressHelper.AddressHelperCallback() {
                                            @Override
                                            public void complete(ArrayList<Entity> listEntities) {
                                                // Attaches the fetched list to the city objects so
                                                // initRowComponentForCustomer can fill the barangay
                                                // popup from city.getListBarangay().
                                                mSelectedCity.setListBarangay(listEntities);
                                                mSelectedCityBilling.setListBarangay(listEntities);
                                                // Only mode 3 preselects the stored barangay, and
                                                // only for the shipping side;
                                                // mSelectedBarangayBilling stays unset here.
                                                if (mTypeOpen == 3 && mAddress != null) {
                                                    String barangayId = mAddress.getSubDistrictId();
                                                    getSelectedBarangay(barangayId, listEntities);
                                                }
                                                createViewsForForm();
                                            }
                                        }, true);
                                    } else {
                                        createViewsForForm();
                                    }
                                } else {
                                    createViewsForForm();
                                }
                            } else {
                                createViewsForForm();
                            }
                        } else {
                            createViewsForForm();
                        }
                    } else {
                        createViewsForForm();
                    }
                } else {
                    createViewsForForm();
                }
            }
        },true);
    }

    /**
     * Linear search by State id (not by code); the first match sets both the shipping and billing
     * state. An invalid ID or a null list returns without resetting any earlier selection.
     */
    protected void getSelectedState(String regionId, ArrayList<Entity> listStates) {
        if (Utils.validateString(regionId) == false) {
            return;
        }

        if (listStates == null) {
            return;
        }

        for (int i = 0; i < listStates.size(); i++) {
            State state = (State) listStates.get(i);
            if (state.getId().equals(regionId)) {
                mSelectedState = state;
                mSelectedStateBilling = state;
                break;
            }
        }
    }

    /**
     * Matches on getCityId and stops at the first hit; isBoth wins over isBilling. Example:
     * isBilling=true, isBoth=false sets only mSelectedCityBilling, and no match leaves both fields
     * as they were.
     */
    protected void getSelectedCity(String cityId, ArrayList<Entity> listCities, boolean isBilling, boolean isBoth) {
        if (Utils.validateString(cityId) == false) {
            return;
        }

        if (listCities == null) {
            return;
        }

        for (int i = 0; i < listCities.size(); i++) {
            City city = (City) listCities.get(i);
            if (city.getCityId().equals(cityId)) {
                if (isBoth) {
                    mSelectedCity = city;
                    mSelectedCityBilling = city;
                } else if (isBilling) {
                    mSelectedCityBilling = city;
                } else {
                    mSelectedCity = city;
                }
                break;
            }
        }
    }

    /**
     * Compares the ID against each entity's "code" string with barangayId.equals, so a missing
     * code simply fails to match. The loop has no break, so if codes repeat the last match wins;
     * only the shipping barangay is set.
     */
    protected void getSelectedBarangay(String barangayId, ArrayList<Entity> listBarangays) {
        if (Utils.validateString(barangayId) == false) {
            return;
        }
        if (listBarangays == null) {
            return;
        }
        for (int i = 0; i < listBarangays.size(); i++) {
            Entity entity = listBarangays.get(i);
            if (barangayId.equals(entity.getString("code"))) {
                mSelectedBarangay = entity;
            }
        }
    }

    /**
     * Builds the shipping form in llForms, sets the next button per mode, then appends at most one
     * mode checkbox below the form.
     */
    protected void createViewsForForm() {
        RelativeLayout.LayoutParams paramsOfForm = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 22 dp converted to pixels by Utils.dpToPx before being used as the top margin.
        paramsOfForm.topMargin = Utils.dpToPx(22);
        llForms.setLayoutParams(paramsOfForm);
        mAddressComponent = new FormComponent();
        if (mTypeOpen == 2) {
            // Modes 2 and 3 ask for the default billing/shipping checkboxes; all modes build the
            // shipping copy of the rows here (isBilling=false).
            ArrayList<InputComponent> listInputComponents = initRowComponentForCustomer(true, false);
            mAddressComponent.setListComponents(listInputComponents);
            btnNext.setText("ADD ADDRESS");
        } else if (mTypeOpen == 3) {
            ArrayList<InputComponent> listInputComponents = initRowComponentForCustomer(true, false);

            mAddressComponent.setListComponents(listInputComponents);
            btnNext.setText("SUBMIT");
            btnNext.setAlpha(1f);
            btnNext.setBackgroundResource(R.drawable.bg_button_remove);
            // Mode 3 sets the inherited isCompleted flag directly and gives the button its final
            // look, rather than waiting for checkComplete.
            isCompleted = true;
        } else {
            ArrayList<InputComponent> listInputComponents = initRowComponentForCustomer(false, false);
            mAddressComponent.setListComponents(listInputComponents);
        }

        View view = mAddressComponent.createView();
        llForms.addView(view);
        // Runs after createView and addView so the rows exist when their views are refreshed.
        mAddressComponent.updateViewAllInputComponent();

        /** Create checkbox billing */
        if (mTypeOpen == 4) {
            mCheckbox = new CheckboxComponent();
            mCheckbox.setTitle("Same as billing address");
            mCheckbox.setKey("same_as_billing");
            mCheckbox.setCallBack(new InputCallBack() {
                @Override
                public void onChanged(boolean isChecked, Object newData) {
                    // Checked means billing equals shipping, so the billing form is shown only
                    // when the box is unchecked.
                    showBillingForm(!isChecked);
                }
            });
            // Starts checked, so the billing form is not built until the user unchecks the box.
            mCheckbox.setChecked(true);
            View v = mCheckbox.createView();
            llForms.addView(v);
        } else if (mTypeOpen == 1 || mTypeOpen == 5 || mTypeOpen == 6) {
            mCheckbox = new CheckboxComponent();
            mCheckbox.setTitle("Save in address book");
            mCheckbox.setKey("save_in_address_book");
            mCheckbox.setChecked(true);
            View v = mCheckbox.createView();
            llForms.addView(v);
        }
    }

    /**
     * Creates the billing form on its first show and appends it after the views already in
     * llForms; later calls only toggle visibility, so values typed into the billing rows survive
     * hiding and showing.
     */
    protected void showBillingForm(boolean showed) {
        if (showed) {
            if (mBillingForm == null) {
                mBillingForm = new FormComponent();
                ArrayList<InputComponent> listInputComponents = initRowComponentForCustomer(false, true);
                mBillingForm.setListComponents(listInputComponents);

                View v = mBillingForm.createView();
                llForms.addView(v);
            }
            // Refreshed on every show, including the first, after the view has been added.
            mBillingForm.updateViewAllInputComponent();
            mBillingForm.setVisible(true);
        } else {
            if (mBillingForm != null) {
                mBillingForm.setVisible(false);
            }
        }
    }

    /**
     * Builds the ordered list of rows for one side; the "billing_" prefix on IDs lets the change
     * handlers find this side's rows with findComponentById. For each state, city and barangay
     * pair both the popup and the text field are added, and the current selections decide which
     * one starts visible, so the handlers can switch them later without rebuilding the form.
     */
    protected ArrayList<InputComponent> initRowComponentForCustomer(boolean addCheckbox, boolean isBilling) {
        ArrayList<InputComponent> listInputComponents = new ArrayList<>();

        // Empty prefix for shipping, "billing_" for billing.
        String prefixID = getPrefixId(isBilling);

        EdittextComponent edittext;
        // Mode 4 gets no title row; this row has no IDComponent, so no handler ever looks it up.
        if (mTypeOpen != 4) {
            /** Future reference */
            edittext = new EdittextComponent();
            edittext.setKey("future_reference");
            edittext.setTitle("Address title");
            edittext.setPlaceHolder("Enter address title");
            edittext.setCallBack(new InputCallBack() {
                @Override
                public void onChanged(boolean error, Object newData) {
                    checkComplete();
                }
            });
            if (mAddress != null) {
                edittext.setValueSelected(mAddress.getTitle());
            }
            listInputComponents.add(edittext);
        }

        // Name rows exist only when DataLocal.IS_LOGGED_IN is true; without them getData fills
        // firstname and lastname from Customer.getInstance().
        if (DataLocal.IS_LOGGED_IN) {
            /** lastname */
            edittext = new EdittextComponent();
            edittext.setIDComponent(prefixID + "lastname");
            edittext.setPlaceHolder("Enter last name");
            edittext.setTitle("Last name");
            edittext.setKey("lastname");
            edittext.setCallBack(new InputCallBack() {
                @Override
                public void onChanged(boolean error, Object newData) {
                    checkComplete();
                }
            });
            if (mAddress != null) {
                edittext.setValueSelected(mAddress.getLastname());
            }
            listInputComponents.add(edittext);

            /** firstname */
            edittext = new EdittextComponent();
            edittext.setPlaceHolder("Enter first name");
            edittext.setTitle("First name");
            edittext.setKey("firstname");
            edittext.setIDComponent(prefixID + "firstname");
            if (mAddress != null) {
                edittext.setValueSelected(mAddress.getFirstname());
            }
            edittext.setCallBack(new InputCallBack() {
                @Override
                public void onChanged(boolean error, Object newData) {
                    checkComplete();
                }
            });
            listInputComponents.add(edittext);
        }

        /** Popup - Country */
        PopupSelectionComponent popupSelectionComponent = new PopupSelectionComponent();
        // Popup values are the country's "id" and labels its "full_name_english".
        ArrayList<Entity> listEntitiesCountries = Utils.convertCountriesList();
        popupSelectionComponent.setEntities(listEntitiesCountries);
        popupSelectionComponent.setKeyValue("id");
        popupSelectionComponent.setKeyLabel("full_name_english");
        popupSelectionComponent.setKey("country_id");
        popupSelectionComponent.setTitle("Country");
        popupSelectionComponent.setIDComponent(prefixID + "country");
        popupSelectionComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean error, Object newData) {
                String countryID = (String) newData;
                // The callback captures isBilling so the matching form is updated; countryChanged
                // completes in a callback that calls checkComplete again once rows are switched.
                countryChanged(countryID, isBilling);
                checkComplete();
            }
        });
        String countryId = AddressHelper.DEFAULT_COUNTRY_ID;
        if (mAddress != null && Utils.validateString(mAddress.getCountryId())) {
            countryId = mAddress.getCountryId();
        }
        // Preselects the stored or default country ID for both forms; it does not read
        // mSelectedCountryBilling.
        popupSelectionComponent.setValueSelected(countryId);
        listInputComponents.add(popupSelectionComponent);

        /** Address */
        AddressComponent addressComponent = new AddressComponent();
        addressComponent.setKey("street");
        addressComponent.setTitle("Address");
        addressComponent.setIDComponent(prefixID + "street");
        addressComponent.setPlacerHolder1("Street name");
        addressComponent.setPlaceHolder2("Village, Barangay, etc");
        addressComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean error, Object newData) {
                checkComplete();
            }
        });
        if (mAddress != null) {
            addressComponent.setValueSelected(mAddress.getStreetArray());
        }
        listInputComponents.add(addressComponent);

        /** Popup - State */
        popupSelectionComponent = new PopupSelectionComponent();
        popupSelectionComponent.setTitle("State / Province / Region");
        popupSelectionComponent.setPlaceHolder("Select state");
        popupSelectionComponent.setKey("region_code");
        // The popup stores the state's "code" under region_code, and stateChanged matches by code,
        // whereas initForms matched the stored region by id.
        popupSelectionComponent.setKeyValue("code");
        popupSelectionComponent.setKeyLabel("name");
        popupSelectionComponent.setIDComponent(prefixID + "popup_state");
        popupSelectionComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean error, Object newData) {
                String stateCode = (String) newData;
                stateChanged(stateCode, isBilling);
                checkComplete();
            }
        });

        /** Edittext - State */
        edittext = new EdittextComponent();
        edittext.setTitle("State / Province / Region");
        edittext.setPlaceHolder("Enter your state");
        edittext.setKey("region");
        edittext.setIDComponent(prefixID + "edit_state");
        edittext.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean error, Object newData) {
                checkComplete();
            }
        });
        // Exactly one of the two state rows starts visible. Example: a country without states
        // hides the popup and shows the text field prefilled with mAddress.getRegion().
        Country country = isBilling ? mSelectedCountryBilling : mSelectedCountry;
        if (country != null && country.hasState()) {
            popupSelectionComponent.setVisible(true);
            edittext.setVisible(false);

            popupSelectionComponent.setEntities(country.getListState());
            if (mAddress != null) {
                popupSelectionComponent.setValueSelected(mAddress.getRegionCode());
            }
        } else {
            popupSelectionComponent.setVisible(false);
            edittext.setVisible(true);
            if (mAddress != null) {
                edittext.setValueSelected(mAddress.getRegion());
            }
        }

        listInputComponents.add(popupSelectionComponent);
        listInputComponents.add(edittext);

        /** Popup - City */
        popupSelectionComponent = new PopupSelectionComponent();
        popupSelectionComponent.setKey("city_id");
        popupSelectionComponent.setTitle("City");
        popupSelectionComponent.setPlaceHolder("Select city");
        popupSelectionComponent.setKeyLabel("name");
        // The city popup's value is the entity's "city_id", which cityChanged passes to
        // getSelectedCity.
        popupSelectionComponent.setKeyValue("city_id");
        popupSelectionComponent.setIDComponent(prefixID + "popup_city");
        popupSelectionComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean error, Object newData) {
                String cityId = (String) newData;
                cityChanged(cityId, isBilling);
                checkComplete();
            }
        });

        /** Edittext city */
        edittext = new EdittextComponent();
        edittext.setIDComponent(prefixID + "edit_city");
        edittext.setKey("city");
        edittext.setPlaceHolder("Enter city");
        edittext.setTitle("City");
        edittext.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean error, Object newData) {
                checkComplete();
            }
        });
        // Same rule as for states: the city popup is shown only when the selected state for this
        // side has cities.
        State state = isBilling ? mSelectedStateBilling : mSelectedState;
        if (state != null && state.hasCities()) {
            popupSelectionComponent.setEntities(state.getListCity());
            popupSelectionComponent.setVisible(true);
            edittext.setVisible(false);

            if (mAddress != null) {
                popupSelectionComponent.setValueSelected(mAddress.getCityId());
            }
        } else {
            popupSelectionComponent.setVisible(false);
            edittext.setVisible(true);

            if (mAddress != null) {
                edittext.setValueSelected(mAddress.getCity());
            }
        }

        listInputComponents.add(popupSelectionComponent);
        listInputComponents.add(edittext);

        /** Edittext - Barangay */
        edittext = new EdittextComponent();
        edittext.setIDComponent(prefixID + "edit_barangay");
        edittext.setKey("sub_district");
        edittext.setPlaceHolder("Enter Barangay");
        edittext.setTitle("Barangay");
        edittext.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean error, Object newData) {
                checkComplete();
            }
        });
        if (mAddress != null) {
            edittext.setValueSelected(mAddress.getSubDistrict());
        }

        /** Popup - Barangay */
        popupSelectionComponent = new PopupSelectionComponent();
        popupSelectionComponent.setIDComponent(prefixID + "popup_barangay");
        popupSelectionComponent.setTitle("Barangay");
        popupSelectionComponent.setPlaceHolder("Select Barangay");
        popupSelectionComponent.setKeyLabel("name");
        popupSelectionComponent.setKeyValue("code");
        popupSelectionComponent.setKey("sub_district_id");
        popupSelectionComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean error, Object newData) {
                String barangayCode = (String) newData;
                barangayChanged(barangayCode,isBilling);
                checkComplete();
            }
        });
        City city = isBilling ? mSelectedCityBilling : mSelectedCity;
        // Uses countryId from the stored address or the default, not this side's selected country.
        // For the default country the popup is used when the city already has a barangay list,
        // otherwise the text field; other countries hide both rows. The text row is added before
        // the popup here, the opposite of the state and city pairs.
        if (AddressHelper.DEFAULT_COUNTRY_ID.equals(countryId)) {
            popupSelectionComponent.setVisible(true);
            if (city != null && city.hasBarangay()) {
                popupSelectionComponent.setEntities(city.getListBarangay());
                if (mAddress != null) {
                    popupSelectionComponent.setValueSelected(mAddress.getSubDistrictId());
                }
                popupSelectionComponent.setVisible(true);
                edittext.setVisible(false);
            } else {
                edittext.setVisible(true);
                popupSelectionComponent.setVisible(false);
            }
        } else {
            popupSelectionComponent.setVisible(false);
            edittext.setVisible(false);
        }

        listInputComponents.add(edittext);
        listInputComponents.add(popupSelectionComponent);

        /** Zip || Mobile number */
        HorizontalComponent horizontalComponent = new HorizontalComponent();
        // ZIP and mobile share one horizontal row, so handlers reach the postcode in two steps:
        // the "zip_mobile" row ID, then the child ID.
        horizontalComponent.setIDComponent(prefixID + "zip_mobile");
        edittext = new EdittextComponent();
        edittext.setIDComponent(prefixID + "postcode");
        edittext.setTitle("ZIP/Postal code");
        edittext.setPlaceHolder("Enter ZIP code");
        edittext.setKey("postcode");
        edittext.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean error, Object newData) {
                checkComplete();
            }
        });
        if (mAddress != null) {
            edittext.setValueSelected(mAddress.getPostcode());
        }
        // Weights 2f and 3f set the relative widths of the ZIP field and the mobile field in the
        // row.
        edittext.setWeight(2f);

        MobileContactComponent mobileContactComponent = new MobileContactComponent();
        mobileContactComponent.setIDComponent(prefixID + "telephone");
        mobileContactComponent.setTitle("Mobile number");
        mobileContactComponent.setPlaceHolder("Enter mobile number");
        mobileContactComponent.setKey("telephone");
        mobileContactComponent.setInputType(InputType.TYPE_CLASS_PHONE);
        mobileContactComponent.setValidator(new PhoneValidator());
        mobileContactComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean error, Object newData) {
                checkComplete();
            }
        });
        if (mAddress != null) {
            mobileContactComponent.setValueSelected(mAddress.getOriginalTelephone());
        }

        // Flag and phone code come from the shipping country even when building the billing rows.
        if (mSelectedCountry != null) {
            mobileContactComponent.setLinkFlag(mSelectedCountry.getFlag());
            mobileContactComponent.setPhoneCode(mSelectedCountry.getPhoneCode());
        }
        mobileContactComponent.setWeight(3f);

        horizontalComponent.addComponent(edittext);
        horizontalComponent.addComponent(mobileContactComponent);

        listInputComponents.add(horizontalComponent);

        // Both checkboxes start from the stored address's default flags and start unchecked when
        // there is no stored address.
        if (addCheckbox) {
            CheckboxComponent checkboxComponent = new CheckboxComponent();
            checkboxComponent.setCallBack(new InputCallBack() {
                @Override
                public void onChanged(boolean error, Object newData) {
                    checkComplete();
                }
            });
            checkboxComponent.setTitle("Use as my default billing address");
            checkboxComponent.setKey("default_billing");
            if (mAddress != null && mAddress.isDefaultBillingAddress()) {
                checkboxComponent.setChecked(true);
            } else {
                checkboxComponent.setChecked(false);
            }
            listInputComponents.add(checkboxComponent);

            checkboxComponent = new CheckboxComponent();
            checkboxComponent.setCallBack(new InputCallBack() {
                @Override
                public void onChanged(boolean error, Object newData) {
                    checkComplete();
                }
            });
            checkboxComponent.setTitle("Use as my default shipping address");
            checkboxComponent.setKey("default_shipping");
            if (mAddress != null && mAddress.isDefaultShippingAddress()) {
                checkboxComponent.setChecked(true);
            } else {
                checkboxComponent.setChecked(false);
            }
            listInputComponents.add(checkboxComponent);
        }
        return listInputComponents;
    }

    /**
     * Fetches the newly chosen country asynchronously, stores it for the given side, then switches
     * that form's rows: state and city become popups when the country has states and text fields
     * otherwise. Barangay rows and ZIP editability follow the default-country rule, and the form
     * is refreshed and checkComplete called at the end.
     */
    protected void countryChanged(String countryId, boolean isBilling) {
        mAddressHelper.getCountryInfo(countryId, new AddressHelper.AddressHelperCallback() {
            @Override
            public void complete(ArrayList<Entity> listEntities) {
                FormComponent componentForm = mAddressComponent;
                String prefixID = getPrefixId(isBilling);
                Country country = null;
                boolean hasState = false;
                // A null or empty result leaves the stored country unchanged and treats the
                // country as having no states, so the text rows are shown.
                if (listEntities != null && listEntities.size() > 0) {
                    country = (Country) listEntities.get(0);
                    if (isBilling) {
                        mSelectedCountryBilling = country;
                        componentForm = mBillingForm;
                    } else {
                        mSelectedCountry = country;
                    }
                    hasState = country.hasState();
                }

                /** Flag, phone code func */
                InputComponent inputComponent = componentForm.findComponentById(prefixID + "zip_mobile");
                InputComponent zipCodeComponent = null;
                HorizontalComponent horizontalComponent = null;
                if (inputComponent != null && inputComponent instanceof HorizontalComponent) {
                    horizontalComponent = (HorizontalComponent) inputComponent;
                    inputComponent = horizontalComponent.findComponentById(prefixID + "telephone");
                    // The flag and phone code are updated only when a country was fetched;
                    // updateFlag is used because the mobile view already exists.
                    if (country != null && inputComponent != null && inputComponent instanceof MobileContactComponent) {
                        MobileContactComponent mobileContactComponent = (MobileContactComponent) inputComponent;
                        mobileContactComponent.updateFlag(country.getFlag());
                        mobileContactComponent.setPhoneCode(country.getPhoneCode());
                    }
                    zipCodeComponent = horizontalComponent.findComponentById(prefixID + "postcode");
                }

                /** Show/hide state */
                InputComponent stateComponent = componentForm.findComponentById(prefixID + "popup_state");
                InputComponent stateInputComponent = componentForm.findComponentById(prefixID + "edit_state");
                InputComponent cityComponent = componentForm.findComponentById(prefixID + "popup_city");
                InputComponent cityInputComponent = componentForm.findComponentById(prefixID + "edit_city");

                // With states, the city popup is shown too, but its list is only refreshed when a
                // state is picked in stateChanged.
                if (hasState) {
                    if (stateComponent != null && stateComponent instanceof PopupSelectionComponent) {
                        stateComponent.setVisible(true);

                        PopupSelectionComponent popupSelectionComponent = (PopupSelectionComponent) stateComponent;
                        ArrayList<Entity> listStates = country.getListState();
                        popupSelectionComponent.updateEntities(listStates);
                    }

                    if (stateInputComponent != null) {
                        stateInputComponent.setVisible(false);
                    }

                    if (cityComponent != null) {
                        cityComponent.setVisible(true);
                    }

                    if (cityInputComponent != null) {
                        cityInputComponent.setVisible(false);
                    }
                } else {
                    if (stateComponent != null) {
                        stateComponent.setVisible(false);
                    }

                    if (stateInputComponent != null) {
                        stateInputComponent.setVisible(true);
                    }

                    if (cityComponent != null) {
                        cityComponent.setVisible(false);
                    }

                    if (cityInputComponent != null) {
                        cityInputComponent.setVisible(true);
                    }
                }

                InputComponent barangayComponent = componentForm.findComponentById(prefixID + "popup_barangay");
                InputComponent barangayInputComponent = componentForm.findComponentById(prefixID + "edit_barangay");

                // Compares the requested countryId, not the fetched country's ID.
                if (AddressHelper.DEFAULT_COUNTRY_ID.equals(countryId)) {
                    if (hasState) {
                        if (barangayComponent != null) {
                            barangayComponent.setVisible(true);
                        }

                        if (barangayInputComponent != null) {
                            barangayInputComponent.setVisible(false);
                        }

                        // For the default country with states, the ZIP is filled from this side's
                        // already selected barangay "postcode", if any, and locked; every other
                        // case unlocks it.
                        if (zipCodeComponent != null && zipCodeComponent instanceof EdittextComponent) {
                            EdittextComponent edittextComponent = (EdittextComponent) zipCodeComponent;
                            Entity entity = isBilling ? mSelectedBarangayBilling : mSelectedBarangay;
                            if (entity != null) {
                                String zipCode = entity.getString("postcode");
                                edittextComponent.updateValue(zipCode);
                            }
                            if (edittextComponent.isEditable()) {
                                edittextComponent.setEditable(false);
                            }
                        }
                    } else {
                        if (barangayComponent != null) {
                            barangayComponent.setVisible(false);
                        }
                        if (barangayInputComponent != null) {
                            barangayInputComponent.setVisible(true);
                        }

                        if (zipCodeComponent != null && zipCodeComponent instanceof EdittextComponent) {
                            EdittextComponent edittextComponent = (EdittextComponent) zipCodeComponent;
                            if (!edittextComponent.isEditable()) {
                                edittextComponent.setEditable(true);
                            }
                        }
                    }
                } else {
                    if (barangayComponent != null) {
                        barangayComponent.setVisible(false);
                    }
                    if (barangayInputComponent != null) {
                        barangayInputComponent.setVisible(false);
                    }

                    if (zipCodeComponent != null && zipCodeComponent instanceof EdittextComponent) {
                        EdittextComponent edittextComponent = (EdittextComponent) zipCodeComponent;
                        if (!edittextComponent.isEditable()) {
                            edittextComponent.setEditable(true);
                        }
                    }
                }
                if (isBilling) {
                    mBillingForm.updateViewAllInputComponent();
                } else {
                    mAddressComponent.updateViewAllInputComponent();
                }
                checkComplete();
            }
        }, true);
    }

    /**
     * Synchronous. Finds the picked state by code in this side's country list (null when not
     * found) and stores it. A state with cities shows the city popup with its list and a cleared
     * value, and shows the barangay popup cleared and emptied until a city is chosen. Otherwise
     * the city and barangay text fields are shown and the ZIP is unlocked; non-default countries
     * then hide both barangay rows.
     */
    protected void stateChanged(String stateCode, boolean isBilling) {
        Country country = isBilling ? mSelectedCountryBilling : mSelectedCountry;
        // Relies on this side's country having been resolved, since the state popup only receives
        // entities from such a country.
        ArrayList<Entity> listStates = country.getListState();
        State selectedState = null;
        if (listStates != null) {
            for (int i = 0; i < listStates.size(); i++) {
                State state = (State) listStates.get(i);
                if (state.getCode().equals(stateCode)) {
                    selectedState = state;
                    break;
                }
            }
        }
        FormComponent componentForm;
        if (isBilling) {
            mSelectedStateBilling = selectedState;
            componentForm = mBillingForm;
        } else {
            mSelectedState = selectedState;
            componentForm = mAddressComponent;
        }

        String prefixID = getPrefixId(isBilling);
        InputComponent cityComponent = componentForm.findComponentById(prefixID + "popup_city");
        InputComponent cityInputComponent = componentForm.findComponentById(prefixID + "edit_city");
        InputComponent barangayComponent =  componentForm.findComponentById(prefixID + "popup_barangay");
        InputComponent barangayInputComponent =  componentForm.findComponentById(prefixID + "edit_barangay");

        if (selectedState != null && selectedState.hasCities()) {
            // reset city data
            if (cityComponent != null && cityComponent instanceof PopupSelectionComponent) {
                cityComponent.setVisible(true);
                // Clears the old city, which may not belong to the new state.
                cityComponent.setValueSelected(null);
                PopupSelectionComponent popupSelectionComponent = (PopupSelectionComponent) cityComponent;
                ArrayList<Entity> listCities = selectedState.getListCity();
                popupSelectionComponent.updateEntities(listCities);
            }
            if (cityInputComponent != null) {
                cityInputComponent.setVisible(false);
            }
            if (barangayInputComponent != null) {
                barangayInputComponent.setVisible(false);
            }
            // reset barangay data
            if (barangayComponent != null && barangayComponent instanceof PopupSelectionComponent) {
                barangayComponent.setVisible(true);
                barangayComponent.setValueSelected(null);
                PopupSelectionComponent popupSelectionComponent = (PopupSelectionComponent) barangayComponent;
                ArrayList<Entity> listBarangays = null;
                // The barangay list is emptied until cityChanged loads one for the new city.
                popupSelectionComponent.updateEntities(listBarangays);
            }
        } else {
            if (cityComponent != null) {
                cityComponent.setVisible(false);
            }

            if (cityInputComponent != null) {
                cityInputComponent.setVisible(true);
            }

            if (barangayInputComponent != null) {
                barangayInputComponent.setVisible(true);
            }

            if (barangayComponent != null) {
                barangayComponent.setVisible(false);
            }

            // The zip no longer follows a barangay, so it is editable again.
            InputComponent horizontalComponent = componentForm.findComponentById(prefixID + "zip_mobile");
            if (horizontalComponent instanceof HorizontalComponent) {
                InputComponent zipCodeComponent = ((HorizontalComponent) horizontalComponent).findComponentById(prefixID + "postcode");
                if (zipCodeComponent instanceof EdittextComponent) {
                    ((EdittextComponent) zipCodeComponent).setEditable(true);
                }
            }
        }

        // Applies after either branch, so a non-default country never shows barangay rows.
        if (AddressHelper.DEFAULT_COUNTRY_ID.equals(country.getId()) == false) {
            barangayInputComponent.setVisible(false);
            barangayComponent.setVisible(false);
        }

        if (isBilling) {
            mBillingForm.updateViewAllInputComponent();
        } else {
            mAddressComponent.updateViewAllInputComponent();
        }
    }

    /**
     * Records the picked city for this side only (isBoth=false). For the default country it
     * fetches the city's barangays asynchronously, then shows the popup with a cleared value, or
     * the text field with the ZIP unlocked when there are none. Other countries hide both barangay
     * rows and unlock the ZIP.
     */
    protected void cityChanged(String cityId, boolean isBilling) {
        State state = isBilling ? mSelectedStateBilling : mSelectedState;
        // Relies on this side's state being set, since the city popup only has entities when a
        // selected state has cities.
        getSelectedCity(cityId, state.getListCity(), isBilling,false);
        Country country = null;
        FormComponent componentForm = null;
        if (isBilling) {
            country = mSelectedCountryBilling;
            componentForm = mBillingForm;
        } else {
            country = mSelectedCountry;
            componentForm = mAddressComponent;
        }

        String prefixID = getPrefixId(isBilling);
        InputComponent barangayComponent =  componentForm.findComponentById(prefixID + "popup_barangay");
        InputComponent barangayInputComponent =  componentForm.findComponentById(prefixID + "edit_barangay");
        InputComponent horizontalComponent = componentForm.findComponentById(prefixID + "zip_mobile");
        InputComponent zipCodeComponent = null;
        if (horizontalComponent != null && horizontalComponent instanceof HorizontalComponent) {
            zipCodeComponent = ((HorizontalComponent) horizontalComponent).findComponentById(prefixID + "postcode");
        }

        if (country != null && AddressHelper.DEFAULT_COUNTRY_ID.equals(country.getId())) {
            // A separate variable, because Java lets the anonymous class capture only effectively
            // final locals and zipCodeComponent is reassigned above.
            InputComponent finalZipCodeComponent = zipCodeComponent;
            mAddressHelper.getListBarangay(cityId, new AddressHelper.AddressHelperCallback() {
                @Override
                public void complete(ArrayList<Entity> listEntities) {
                    if (isBilling) {
                        // Keeps the list on the selected city so this side's city keeps the
                        // barangays just loaded.
                        mSelectedCityBilling.setListBarangay(listEntities);
                    } else {
                        mSelectedCity.setListBarangay(listEntities);
                    }
                    // Example: an empty or null list hides the popup, shows the text field and
                    // unlocks the ZIP; a non-empty list shows the popup with a cleared value and
                    // hides the text field, leaving the ZIP as it was until barangayChanged locks
                    // it.
                    boolean hasBarangay = listEntities != null && listEntities.size() > 0;
                    if (barangayComponent != null && barangayComponent instanceof PopupSelectionComponent) {
                        if (hasBarangay) {
                            barangayComponent.setValueSelected(null);
                            barangayComponent.setVisible(true);
                            PopupSelectionComponent popupSelectionComponent = (PopupSelectionComponent) barangayComponent;
                            ArrayList<Entity> listBarangays = listEntities;
                            popupSelectionComponent.updateEntities(listBarangays);
                        }
                        else {
                            barangayComponent.setVisible(false);
                            if (finalZipCodeComponent != null && finalZipCodeComponent instanceof EdittextComponent) {
                                EdittextComponent edittextComponent = (EdittextComponent) finalZipCodeComponent;
                                if (!edittextComponent.isEditable()) {
                                    edittextComponent.setEditable(true);
                                }
                            }
                        }
                    }

                    if (barangayInputComponent != null) {
                        if (hasBarangay) {
                            barangayInputComponent.setVisible(false);
                        } else {
                            barangayInputComponent.setVisible(true);
                        }
                    }

                    if (isBilling) {
                        mBillingForm.updateViewAllInputComponent();
                    } else {
                        mAddressComponent.updateViewAllInputComponent();
                    }

                }
            }, true);
        } else {
            // The ZIP is unlocked only when the barangay popup row is found.
            if (barangayComponent != null ) {
                barangayComponent.setVisible(false);
                if (zipCodeComponent != null && zipCodeComponent instanceof EdittextComponent) {
                    EdittextComponent edittextComponent = (EdittextComponent) zipCodeComponent;
                    if (!edittextComponent.isEditable()) {
                        edittextComponent.setEditable(true);
                    }
                }
            }
            if (barangayInputComponent != null) {
                barangayInputComponent.setVisible(false);
            }
            if (isBilling) {
                mBillingForm.updateViewAllInputComponent();
            } else {
                mAddressComponent.updateViewAllInputComponent();
            }
        }
    }

    /**
     * Synchronous. Searches the visible barangay popup's current list for the picked code, stores
     * the match for this side and writes its "postcode" into the ZIP field, which is then locked.
     * Nothing happens when the "zip_mobile" row is missing or the popup is hidden; with no break,
     * repeated codes leave the last match.
     */
    protected void barangayChanged(String barangayCode, boolean isBilling) {
        FormComponent componentForm;
        if (isBilling) {
            componentForm = mBillingForm;
        } else {
            componentForm = mAddressComponent;
        }
        String prefixID = getPrefixId(isBilling);
        InputComponent barangayComponent =  componentForm.findComponentById(prefixID + "popup_barangay");
        InputComponent horizontalComponent = componentForm.findComponentById(prefixID + "zip_mobile");
        InputComponent zipCodeComponent = null;
        if (horizontalComponent != null && horizontalComponent instanceof HorizontalComponent) {
            zipCodeComponent = ((HorizontalComponent) horizontalComponent).findComponentById(prefixID + "postcode");
            // The isVisible check keeps a stale list in a hidden popup from setting the ZIP.
            if (barangayComponent != null && barangayComponent.isVisible() && barangayComponent instanceof PopupSelectionComponent) {
                PopupSelectionComponent popupSelectionComponent = (PopupSelectionComponent) barangayComponent;
                ArrayList<Entity> listBarangay = popupSelectionComponent.getEntities();
                for (Entity entity : listBarangay) {
                    String code = entity.getString("code");
                    if (barangayCode.equals(code)) {
                        if (isBilling) {
                            mSelectedBarangayBilling = entity;
                        } else {
                            mSelectedBarangay = entity;
                        }
                        String zipCode = entity.getString("postcode");
                        if (zipCodeComponent != null && zipCodeComponent instanceof EdittextComponent) {
                            EdittextComponent edittextComponent = (EdittextComponent) zipCodeComponent;
                            edittextComponent.updateValue(zipCode);
                            edittextComponent.setEditable(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the shipping form is validated; the billing form's rows are not checked here.
     */
    @Override
    protected boolean isValidate() {
        boolean isValidate = mAddressComponent.validate();
        return isValidate;
    }

    /**
     * Returns an Address built from the shipping form's JSON, or null when the form data is not a
     * JSONObject. Example: form data with "city_id" and "sub_district_id" plus a selected city and
     * barangay loses both keys; "extension_attributes" gets city_id, sub_district_id and the
     * barangay name, and top-level "city" becomes the city name. A JSONException stops the
     * remaining edits, and the partly edited JSON is still returned.
     */
    public Address getShippingInformation() {
        Object data = mAddressComponent.getData();
        if (data != null && data instanceof JSONObject) {
            JSONObject objData = (JSONObject) data;
            try {
                // The region fields are overwritten from the selected state only when the country
                // has states; otherwise the typed region stays as entered.
                if (mSelectedState != null && mSelectedCountry != null
                        && mSelectedCountry.hasState()) {
                    objData.put("region", mSelectedState.getName());
                    objData.put("region_id", mSelectedState.getId());
                    objData.put("region_code", mSelectedState.getCode());
                }

                /** Barangay, city */
                JSONObject extensionJSON = new JSONObject();

                // When sub_district_id is present but no barangay is selected, that key stays at
                // the top level and only a typed sub_district is moved into the extension.
                if (objData.has("sub_district_id") && mSelectedBarangay != null) {
                    objData.remove("sub_district_id");
                    extensionJSON.put("sub_district_id", mSelectedBarangay.getString("code"));
                    extensionJSON.put("sub_district", mSelectedBarangay.getString("name"));
                } else if (objData.has("sub_district")) {
                    String barangay = objData.getString("sub_district");
                    objData.remove("sub_district");
                    extensionJSON.put("sub_district", barangay);
                }

                // With no selected city, city_id stays at the top level and no city name is
                // written.
                if (objData.has("city_id") && mSelectedCity != null) {
                    objData.remove("city_id");
                    extensionJSON.put("city_id", mSelectedCity.getCityId());
                    objData.put("city", mSelectedCity.getName());
                }
                objData.put("extension_attributes", extensionJSON);

                /** Save this address book */
                objData.put("save_in_address_book", 1);

                /** Check display billing address */
                if (mBillingForm != null && mBillingForm.isVisible()) {
                    // "0" when a separate billing form is visible, "1" otherwise, as strings.
                    objData.put("same_as_billing", "0");
                } else {
                    objData.put("same_as_billing", "1");
                }
            } catch (JSONException ignored) {

            }

            Address address = new Address();
            address.setJSON(objData);

            return address;
        }

        return null;
    }


    /**
     * Applies the same reshaping as getShippingInformation to the billing form, using the billing
     * selections, but only while that form exists and is visible. It writes save_in_address_book
     * only in modes 6 and 4, writes no same_as_billing key, and swallows any Exception. Otherwise
     * it returns the shipping address, so billing then equals shipping.
     */
    public Address getBillingInformation() {
        if (mBillingForm != null && mBillingForm.isVisible()) {
            Object data = mBillingForm.getData();
            if (data != null && data instanceof JSONObject) {
                JSONObject objData = (JSONObject) data;
                try {
                    if (mSelectedStateBilling != null && mSelectedCountryBilling != null
                            && mSelectedCountryBilling.hasState()) {
                        objData.put("region", mSelectedStateBilling.getName());
                        objData.put("region_id", mSelectedStateBilling.getId());
                        objData.put("region_code", mSelectedStateBilling.getCode());
                    }

                    /** Barangay, city */
                    JSONObject extensionJsonObject = new JSONObject();

                    if (objData.has("sub_district_id") && mSelectedBarangayBilling != null) {
                        objData.remove("sub_district_id");
                        extensionJsonObject.put("sub_district_id", mSelectedBarangayBilling.getString("code"));

                        extensionJsonObject.put("sub_district", mSelectedBarangayBilling.getString("name"));
                    } else if (objData.has("sub_district")) {
                        String barangay = objData.getString("sub_district");
                        objData.remove("sub_district");
                        extensionJsonObject.put("sub_district", barangay);
                    }

                    if (objData.has("city_id") && mSelectedCityBilling != null) {
                        objData.remove("city_id");
                        extensionJsonObject.put("city_id", mSelectedCityBilling.getCityId());
                        objData.put("city", mSelectedCityBilling.getName());
                    }

                    /** Save in address book */
                    if (mTypeOpen == 6 || mTypeOpen == 4) {
                        objData.put("save_in_address_book", 1);
                    }
                    objData.put("extension_attributes", extensionJsonObject);

                } catch (Exception ignored) {

                }

                Address address = new Address();
                address.setJSON(objData);
                return address;
            }
        }
        return getShippingInformation();
    }


    /**
     * Reports the mode checkbox, which means "same as billing" in mode 4 and "save in address
     * book" in modes 1, 5 and 6; no other mode creates it.
     */
    public boolean getStateCheckbox() {
        return mCheckbox.isChecked();
    }

    /**
     * Builds a different JSON shape from getShippingInformation. region becomes a nested object,
     * and "extension_attributes" always carries is_valid_address 1. A sub_district_id key is
     * always removed, even with no selection, and missing barangay keys default to 0 and "".
     * Missing names come from Customer, and save_in_address_book follows mCheckbox. Returns null
     * when the form data is not a JSONObject; any Exception stops the remaining edits.
     */
    @Override
    public Object getData() {
        Object data = mAddressComponent.getData();
        if (data != null && data instanceof JSONObject) {
            JSONObject objData = (JSONObject) data;
            try {
                /** Region info */
                if (objData.has("region_code") && mSelectedState != null) {
                    objData.remove("region_code");
                    JSONObject jsonRegion = new JSONObject();
                    jsonRegion.put("region", mSelectedState.getName());
                    jsonRegion.put("region_id", mSelectedState.getId());
                    jsonRegion.put("region_code", mSelectedState.getCode());
                    objData.put("region", jsonRegion);
                } else if (objData.has("region")) {
                    String region = objData.getString("region");
                    JSONObject jsonRegion = new JSONObject();
                    jsonRegion.put("region", region);
                    jsonRegion.put("region_id", 0);
                    jsonRegion.put("region_code", 0);
                    objData.put("region", jsonRegion);
                }

                /** Barangay, city */

                JSONObject extensionJSON = new JSONObject();
                extensionJSON.put("is_valid_address", 1);

                if (objData.has("sub_district_id")) {
                    objData.remove("sub_district_id");
                    if (mSelectedBarangay != null) {
                        extensionJSON.put("sub_district_id", mSelectedBarangay.getString("code"));

                        extensionJSON.put("sub_district", mSelectedBarangay.getString("name"));
                    }
                } else if (objData.has("sub_district")) {
                    String barangay = objData.getString("sub_district");
                    objData.remove("sub_district");
                    extensionJSON.put("sub_district", barangay);
                } else {
                    extensionJSON.put("sub_district_id", 0);

                    extensionJSON.put("sub_district", "");
                }

                if (objData.has("city_id")) {
                    objData.remove("city_id");
                    if (mSelectedCity != null) {
                        extensionJSON.put("city_id", mSelectedCity.getCityId());
                        objData.put("city", mSelectedCity.getName());
                    }
                }
                objData.put("extension_attributes", extensionJSON);


                /** Check first name, last name */
                if (!objData.has("firstname")) {
                    objData.put("firstname", Customer.getInstance().getFirstname());
                }

                if (!objData.has("lastname")) {
                    objData.put("lastname", Customer.getInstance().getLastname());
                }

                /** Save this address book */
                if (mCheckbox.isChecked()) {
                    objData.put("save_in_address_book", 1);
                } else {
                    objData.put("save_in_address_book", 0);
                }
            } catch (Exception ignored) {

            }
            return objData;
        }
        return null;
    }

    /**
     * Read by createViewsForForm, initRowComponentForCustomer and getBillingInformation, so it
     * should be set before the forms are built.
     */
    public void setTypeOpen(int typeOpen) {
        this.mTypeOpen = typeOpen;
    }

    /**
     * Read during initForms and row building to prefill values and pick the starting country,
     * state and city.
     */
    public void setAddress(Address address) {
        this.mAddress = address;
    }

    /**
     * The single source of the billing prefix. Example: the billing postcode row has ID
     * "billing_postcode" and the shipping one "postcode", so lookups in the handlers match the IDs
     * set in initRowComponentForCustomer.
     */
    protected String getPrefixId(boolean isBilling) {
        String prefixID = "";
        if (isBilling) {
            prefixID = "billing_";
        }
        return prefixID;
    }
}
