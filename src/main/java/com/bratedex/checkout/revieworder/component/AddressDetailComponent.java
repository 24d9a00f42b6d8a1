/*
 * Shows one address as a card with a title, name, address text and telephone, plus an underlined
 * change link. createView inflates the layout, binds the views and fills them from the address set
 * earlier, and updateView refills them later. The type chooses shipping or billing wording. It is
 * also passed to the callback when the change link is tapped, so the owner knows which address to
 * replace. With no address set, nothing is filled in.
 */
package com.bratedex.checkout.revieworder.component;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.checkout.revieworder.callback.AddressDetailCallback;
import com.bratedex.common.Utils;
import com.bratedex.customer.entity.Address;
import com.bratedex.customer.helper.AddressHelper;

public class AddressDetailComponent extends BaseComponent {
    protected TextView tvTitle, tvName, tvAddress, tvTelephone, tvChange;
    protected AddressDetailCallback mCallback;

    protected int mType;
    protected Address mAddress;

    @Override
    public View createView() {
        // The address and type should be set before this call, because updateView fills the text
        // immediately. The callback is read only when the link is tapped.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_address_detail, null, false);
        initView();
        updateView();
        return rootView;
    }

    protected void initView() {
        tvTitle = rootView.findViewById(R.id.tv_title);
        tvChange = rootView.findViewById(R.id.tv_change);
        // The underline flag is added to the existing paint flags, so the other text styling is
        // kept.
        tvChange.setPaintFlags(tvChange.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAddressAction();
            }
        });
        tvName = rootView.findViewById(R.id.tv_name);
        tvAddress = rootView.findViewById(R.id.tv_address);
        tvTelephone = rootView.findViewById(R.id.tv_telephone);
    }

    @Override
    public void updateView() {
        if (mAddress != null) {
            tvTitle.setText(getTitle());
            tvName.setText(getName());
            tvAddress.setText(getAddress());
            // An empty telephone skips setText, which leaves whatever the view already showed.
            if (Utils.validateString(mAddress.getTelephone())) {
                tvTelephone.setText(mAddress.getTelephone());
            }
        }
    }

    @Override
    public void setVisible(boolean isVisible) {
        // This needs createView to have run, because rootView is set there.
        if (isVisible) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    protected String getTitle() {
        StringBuilder builder = new StringBuilder();

        // Any type other than SHIPPING_ADDRESS gets billing wording, including an unset type of 0.
        if (mType == Type.SHIPPING_ADDRESS) {
            builder.append("SHIPPING TO: ");
            // Example: a non-default shipping address titled "Office" gives "SHIPPING TO: Office".
            // With no title, only the prefix remains.
            if (mAddress.isDefaultShippingAddress()) {
                builder.append("DEFAULT SHIPPING ADDRESS");
            } else if (Utils.validateString(mAddress.getTitle())) {
                builder.append(mAddress.getTitle());
            }
        } else {
            builder.append("BILL TO: ");
            if (mAddress.isDefaultBillingAddress()) {
                builder.append("DEFAULT BILLING ADDRESS");
            } else if (Utils.validateString(mAddress.getTitle())) {
                builder.append(mAddress.getTitle());
            }
        }
        return builder.toString();
    }

    protected void changeAddressAction() {
        if (mCallback != null) {
            // Passing the Type constant lets one callback serve both the shipping and the billing
            // card.
            mCallback.changeAddress(mType);
        }
    }

    protected String getName() {
        return mAddress.getFirstname() + " " + mAddress.getLastname();
    }

    protected String getAddress() {
        // Each present part up to the region is followed by ", ", the postcode is not, and the
        // country name gets its own ", " in front. Example: street "12 Main St", city
        // "Springfield" and postcode "12345" give "12 Main St, Springfield, 12345", then ", " and
        // the country name if one is found.
        StringBuilder builder = new StringBuilder();
        if (Utils.validateString(mAddress.getStreet())) {
            builder.append(mAddress.getStreet());
            builder.append(", ");
        }

        if (Utils.validateString(mAddress.getSubDistrict())) {
            builder.append(mAddress.getSubDistrict());
            builder.append(", ");
        }

        if (Utils.validateString(mAddress.getCity())) {
            builder.append(mAddress.getCity());
            builder.append(", ");
        }

        if (Utils.validateString(mAddress.getRegion())) {
            builder.append(mAddress.getRegion());
            builder.append(", ");
        }

        if (Utils.validateString(mAddress.getPostcode())) {
            builder.append(mAddress.getPostcode());
        }

        // AddressHelper turns the country id into a display name, and when no name comes back the
        // country part is left out.
        AddressHelper addressHelper = new AddressHelper();
        String countryName = addressHelper.getCountryNameByCountryId(mAddress.getCountryId());
        if (Utils.validateString(countryName)) {
            builder.append(", ");
            builder.append(countryName);
        }

        return builder.toString();
    }

    public void setAddress(Address address) {
        mAddress = address;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setCallback(AddressDetailCallback callback) {
        mCallback = callback;
    }

    /**
     * These are the values passed to setType and forwarded to AddressDetailCallback.changeAddress.
     */
    public interface Type {
        int SHIPPING_ADDRESS = 1;
        int BILLING_ADDRESS = 2;
    }
}
