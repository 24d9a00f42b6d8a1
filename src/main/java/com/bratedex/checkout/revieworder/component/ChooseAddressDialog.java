/*
 * Shows a dialog listing the customer's saved addresses followed by temporary local ones, with
 * mValueSelected preselected. "Use another address" and "Change" forward to ChooseAddressCallback
 * and then dismiss. The setters must be called before the dialog is shown, because onCreate reads
 * mValueSelected when it builds the list.
 */
package com.bratedex.checkout.revieworder.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.network.Entity;
import com.bratedex.checkout.revieworder.callback.ChooseAddressCallback;
import com.bratedex.common.DataLocal;
import com.bratedex.customer.entity.Address;
import com.bratedex.customer.entity.Customer;

import java.util.ArrayList;

public class ChooseAddressDialog extends Dialog {

    protected int mType;
    protected String mValueSelected;

    protected AddressDropdownComponent mListAddressComponent;
    protected ChooseAddressCallback mCallback;

    public ChooseAddressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires the window feature to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_address);

        ImageView imgClose = findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        LinearLayout llListAddress = findViewById(R.id.ll_addresses);

        mListAddressComponent = new AddressDropdownComponent();
        mListAddressComponent.setTitle("Address name");
        // Rows are labelled from the "title" data that processListAddress writes and keyed by the
        // address "id".
        mListAddressComponent.setKeyLabel("title");
        mListAddressComponent.setKeyValue("id");
        mListAddressComponent.setEntities(processListAddress());
        // A null value lets the dropdown fall back to selecting its first address.
        mListAddressComponent.setValueSelected(mValueSelected);

        llListAddress.addView(mListAddressComponent.createView());

        TextView tvAddNew = findViewById(R.id.tv_use_another_address);
        // OR-ing the flag adds an underline while keeping the view's other paint flags.
        tvAddNew.setPaintFlags(tvAddNew.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tvAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useAnotherAddress();
            }
        });

        Button btnChangeAddress = findViewById(R.id.btn_change);
        btnChangeAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeAddress();
            }
        });
    }

    /**
     * Lists server addresses first, then temporary local ones. For example, 2 saved plus 1 local
     * address give 3 rows, with the local one last. Each Address object is changed in place by
     * writing its title into its "title" data.
     */
    protected ArrayList<Entity> processListAddress() {
        ArrayList<Entity> listAddresses = new ArrayList<>();
        ArrayList<Address> addressFromServer = Customer.getInstance().getAddresses();
        if (addressFromServer != null) {
            for (int i = 0; i < addressFromServer.size(); i++) {
                Address address = addressFromServer.get(i);
                address.addData("title", address.getTitle());
                listAddresses.add(address);
            }
        }

        // Assumes DataLocal.TEMP_LIST_ADDRESS is never null, since size() is called on it
        // directly.
        int totalLocal = DataLocal.TEMP_LIST_ADDRESS.size();
        if (totalLocal > 0) {
            for (int i = 0; i < totalLocal; i++) {
                Address address = DataLocal.TEMP_LIST_ADDRESS.get(i);
                address.addData("title", address.getTitle());
                listAddresses.add(address);
            }
        }

        return listAddresses;
    }

    /**
     * The callback runs before dismiss, and the dialog closes even when no callback is set.
     */
    protected void useAnotherAddress() {
        if (mCallback != null) {
            mCallback.useAnotherAddress();
        }

        dismiss();
    }

    protected void changeAddress() {
        // The selected value is the address id and is cast to String. With nothing selected the
        // dialog just closes.
        Object value = mListAddressComponent.getValueSelected();
        if (value != null && mCallback != null) {
            mCallback.changeAddress((String) value);
        }

        dismiss();
    }

    public void setCallback(ChooseAddressCallback callback) {
        mCallback = callback;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setValueSelected(String valueSelected) {
        mValueSelected = valueSelected;
    }
}
