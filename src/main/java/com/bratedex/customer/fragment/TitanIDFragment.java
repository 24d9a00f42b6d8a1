/*
 * Shows the customer's first and last name in upper case, together with a QR code image fetched
 * from a REST endpoint. Volley sends the request, authorised with the stored customer access token
 * as a bearer header. On first load the global loading overlay covers the request. Pull-to-refresh
 * reruns the same request and finishes with refreshPageComplete instead of the overlay. The image
 * arrives asynchronously, so the name is shown before the code appears.
 */
package com.bratedex.customer.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.bratedex.R;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;
import com.bratedex.customer.entity.Customer;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;

import java.util.HashMap;
import java.util.Map;

public class TitanIDFragment extends BaseFragment {

    public static TitanIDFragment newInstance(BaseData data) {
        TitanIDFragment fragment = new TitanIDFragment();

        // Arguments are attached only for non-null data, so a null argument leaves getArguments()
        // null.
        if (data != null) {
            Bundle args = new Bundle();
            args.putParcelable("data", data);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_titan_id;
    }

    @Override
    protected String getPageName() {
        return "TitanID";
    }

    @Override
    protected void initController() {

    }

    @Override
    protected void initView() {
        getQrCode(false);

        String firstName = Customer.getInstance().getFirstname();
        // For "Ana" and "Lee" the name reads "ANA LEE". With only a last name the text is " LEE",
        // and with neither it is empty.
        String lastName = Customer.getInstance().getLastname();

        ((TextView) rootView.findViewById(R.id.tv_user_name)).setText((Utils.validateString(firstName) ? firstName.toUpperCase() : "") + (Utils.validateString(lastName) ? (" " + lastName.toUpperCase()) : ""));
    }

    @Override
    protected void refreshPage() {
        getQrCode(true);
    }

    protected void getQrCode(boolean isRefresh) {
        // The same flag decides, in both callbacks, whether to stop the overlay or end the
        // refresh. Each call stops only the indicator it started.
        if (!isRefresh) {
            GlobalLoading.getInstance().showLoading(true);
        }
        final ImageView imgQrCode = rootView.findViewById(R.id.img_qr_code);

        // Max width and height of 0 mean Volley decodes the bitmap at full size. RGB_565 stores 2
        // bytes per pixel and has no alpha.
        ImageRequest imageRequest = new ImageRequest("https://www.shop.example/rest/default/V1/customers/QrCode", new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (isRefresh) {
                    refreshPageComplete();
                } else {
                    GlobalLoading.getInstance().showLoading(false);
                }
                imgQrCode.setImageBitmap(bitmap);
            }
        }, 0, 0, null, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isRefresh) {
                    refreshPageComplete();
                } else {
                    GlobalLoading.getInstance().showLoading(false);
                }
                String message = error.getMessage();
                Utils.showToast(!Utils.validateString(message) ? "Something went wrong" : message);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("authorization", "Bearer " + DataLocal.CUSTOMER_ACCESS_TOKEN);
                return headers;
            }
        };
        // The request runs on the app-wide queue owned by Manager.
        Manager.getInstance().getQueue().add(imageRequest);
    }

    @Override
    protected void setupMenu() {
        // Unlike TitanAccess, this page does not reset the top menu first; it only sets the title,
        // back button and close action.
        MenuTop.getInstance().setTitlePage("TITAN ID");
        MenuTop.getInstance().enableBackButton(true);
        MenuBottom.getInstance().showMenu(false);
        MenuTop.getInstance().setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Manager.getInstance().backToPreviousPage();
            }
        });
    }
}
