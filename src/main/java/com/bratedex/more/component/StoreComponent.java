/*
 * Renders one store entity as a collapsible card with a map image, name, opening hours, address,
 * phones, email, and call and directions actions, and fills in the distance from the user
 * asynchronously. createView inflates the layout and initView binds every field and listener, so
 * setEntity must come before createView, and showMoreInfor or hideMoreDetail only after it. The
 * show-more arrow first notifies the StoreCallback, which lets the owning list collapse other
 * cards, and then expands this card. Calls, email and directions start from Manager's current
 * activity, and the phone permission result comes back through an EventManager broadcast.
 */
package com.bratedex.more.component;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bratedex.R;
import com.bratedex.base.callback.ConfirmCallback;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.component.ConfirmDialog;
import com.bratedex.base.event.EventManager;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.ImageLoader;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;
import com.bratedex.more.callback.StoreCallback;
import com.bratedex.more.fragment.StoreLocatorFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreComponent extends BaseComponent
{
    /**
     * Source of every displayed field; it is read again later by makeACall and by the confirmation
     * dialog.
     */
    protected Entity mEntity;
    protected ImageView imgShowMore;
    protected TextView tvDistance;
    /**
     * Tracks whether the map and details are visible; showMoreInfor and hideMoreDetail keep it in
     * step with the views.
     */
    protected boolean isShowing = false;
    protected StoreCallback mCallback;
    protected LinearLayout llDetailInfo;
    protected ImageView mImgMaps;

    @Override
    public View createView()
    {
        // Without an entity nothing is inflated and null is returned, leaving rootView and the
        // view fields unset.
        if (mEntity != null)
        {
            rootView = LayoutInflater.from(mContext).inflate(R.layout.component_store, null, false);
            initView();
            // The component ID comes from the entity's "id", so the list callback can tell which
            // card was expanded.
            mIDComponent = mEntity.getString("id");
            return rootView;
        }
        
        return null;
    }

    protected void initView()
    {
        final String latitude = mEntity.getString("latitude");
        final String longitude = mEntity.getString("longitude");

        mImgMaps = rootView.findViewById(R.id.img_maps);

        // The map is given a height of half the screen width at full width, so a 1080 px wide
        // screen gets a 540 px tall image.
        int h = Utils.getScreenWidth() / 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);

        mImgMaps.setLayoutParams(params);

        String image = mEntity.getString("image");

        Log.e(StoreComponent.class.getSimpleName(), image);
        new ImageLoader().drawImage(mImgMaps, image);

        // Tapping the map opens directions straight away, whereas the directions button asks for
        // confirmation first.
        mImgMaps.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getDirections(latitude, longitude);
            }
        });

        imgShowMore = rootView.findViewById(R.id.img_show_more);
        imgShowMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showMoreDetail();
            }
        });

        llDetailInfo = rootView.findViewById(R.id.ll_detail_info);

        TextView tvStoreName = rootView.findViewById(R.id.tv_store_name);
        String title = mEntity.getString("title");
        if (Utils.validateString(title))
        {
            tvStoreName.setText(title.toUpperCase());
        }

        String timeInfo = mEntity.getString("time_info");
        // Hours arrive as segments joined by "||", and each separator becomes a blank line, so
        // "Mon-Fri 9-5||Sat 10-2" shows as two lines with an empty line between them.
        timeInfo = timeInfo.replace("||", "\n\n");
        ((TextView) rootView.findViewById(R.id.time_info)).setText(timeInfo);

        String addressInfo = mEntity.getString("address_info");
        ((TextView) rootView.findViewById(R.id.tv_address)).setText(addressInfo);

        String phoneInfo = mEntity.getString("phone_info");
        ((TextView) rootView.findViewById(R.id.tv_phones)).setText(phoneInfo);

        final String email_info = mEntity.getString("email_info");
        TextView tvEmail = rootView.findViewById(R.id.tv_email);
        // OR-ing in the underline flag keeps the paint flags already set on the view.
        tvEmail.setPaintFlags(tvEmail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvEmail.setText(email_info);
        tvEmail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                sendEmail(email_info);
            }
        });

        // The number is read once at bind time and captured for the click listener; makeACall
        // reads it again from the entity.
        final String phone_of_store = mEntity.getString("phone_of_store");
        rootView.findViewById(R.id.btn_call_store).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                callStore(phone_of_store);
            }
        });

        rootView.findViewById(R.id.btn_get_directions).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showOpenWazeConfirm(latitude, longitude);
            }
        });

        tvDistance = rootView.findViewById(R.id.tv_distance);
        // tvDistance is assigned before calDistance runs because the asynchronous response writes
        // into it.
        calDistance(latitude, longitude);
    }

    protected void sendEmail(String email)
    {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to email apps, and the address goes into
        // EXTRA_EMAIL as a one-element array.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});

        try
        {
            Manager.getInstance().getCurrentActivity().startActivity(Intent.createChooser(i, "Choice an email app"));
        }
        catch (android.content.ActivityNotFoundException ex)
        {

        }
    }

    protected void callStore(String phone)
    {
        // A phone number that Utils.validateString rejects makes the button do nothing.
        if (Utils.validateString(phone))
        {
            // ACTION_CALL dials without further user input and needs CALL_PHONE at runtime, so the
            // permission is checked before placing the call.
            if (ActivityCompat.checkSelfPermission(Manager.getInstance().getCurrentActivity(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
            {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phone));
                Manager.getInstance().getCurrentActivity().startActivity(callIntent);
            }
            else
            {
                // The listener is registered before the permission request so that it is already
                // in place when the result event is sent; the call itself is then placed by
                // makeACall.
                registerRequestPermissionResult();
                ActivityCompat.requestPermissions(Manager.getInstance().getCurrentActivity(), new String[]{android.Manifest.permission.CALL_PHONE}, StoreLocatorFragment.REQUEST_CODE_PERMISSION_CALL);
            }
        }
    }

    protected void registerRequestPermissionResult()
    {
        // The event carries a Bundle under "data" holding a BaseData parcelable "event_data",
        // whose map has "grantResults" as an int array; only one permission was requested, so
        // index 0 decides.
        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Bundle b = intent.getBundleExtra("data");
                BaseData fragmentObserverData = b.getParcelable("event_data");
                if (fragmentObserverData != null)
                {
                    HashMap<String, Object> hash = fragmentObserverData.getData();
                    if (hash.containsKey("grantResults"))
                    {
                        int[] grantResults = (int[])hash.get("grantResults");
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        {
                            makeACall();
                        }
                    }
                }
            }
        };
        // The event name joins "request_permission_result" with the call request code, so this
        // listener matches only results for that request code.
        EventManager.getInstance().registerEvent("store_locator", "request_permission_result" + StoreLocatorFragment.REQUEST_CODE_PERMISSION_CALL, receiver);
    }

    protected void makeACall()
    {
        // The permission is checked again and the number is re-read from mEntity, because this
        // runs later from the broadcast and has no access to callStore's argument.
        if (ActivityCompat.checkSelfPermission(Manager.getInstance().getCurrentActivity(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
        {
            String phone_of_store = mEntity.getString("phone_of_store");
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phone_of_store));
            Manager.getInstance().getCurrentActivity().startActivity(callIntent);
        }
    }

    protected void showOpenWazeConfirm(final String lat, final String lng)
    {
        ConfirmDialog dialog = new ConfirmDialog(mContext);
        dialog.setTitle("YOU ARE ABOUT TO OPEN ANOTHER WINDOW. DO YOU WANT TO CONTINUE?");
        dialog.setMessage("Opening ‘Waze’ on browser for directions to " + mEntity.getString("title"));
        dialog.setNegativeButtonTitle("CANCEL");
        dialog.setPositiveButtonTitle("CONTINUE");
        // Only CONTINUE leads to directions; the CANCEL action does nothing here.
        dialog.setCallback(new ConfirmCallback()
        {
            @Override
            public void positiveAction()
            {
                getDirections(lat, lng);
            }

            @Override
            public void negativeAction()
            {

            }
        });
        dialog.show();
        // The window is adjusted after show(), centring the dialog and stretching it to full width
        // with height fitting its content.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected void getDirections(String latitude, String longitude)
    {
        try
        {
            // Builds a Waze link that puts the store's coordinates in the ll parameter with zoom
            // level 10.
            String url = "https://waze.com/ul?ll=" + latitude + "," + longitude + "&z=10";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Manager.getInstance().getCurrentActivity().startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            // When no installed app can open the link, the Waze listing in the app market is
            // opened instead; a failure of this second attempt is not caught.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.waze"));
            Manager.getInstance().getCurrentActivity().startActivity(intent);
        }
    }

    protected void calDistance(String latitude, String longitude)
    {
        // Asks the Distance Matrix service for the distance from the user's stored DataLocal
        // coordinates, as origin, to this store, as destination.
        String url = "https://maps.googleapis.com/maps/api/distancematrix/json?origins=" + DataLocal.USER_LATITUDE + "," + DataLocal.USER_LONGITUDE + "&destinations=" + latitude + "," + longitude + "&key=YOUR_GOOGLE_MAPS_API_KEY";
        StringRequest request = new StringRequest(url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String s)
            {
                // Walks status, rows[0], elements[0] and distance.text, and stops without changes
                // at any missing level or at a status other than "OK"; a distance text of "3.4 km"
                // makes the label read "3.4 km away".
                JSONObject jsonObject = Utils.convertToJSON(s);
                if (jsonObject != null && jsonObject.has("status"))
                {
                    try
                    {
                        String status = jsonObject.getString("status");
                        if (Utils.validateString(status) && status.equals("OK") && jsonObject.has("rows"))
                        {
                            JSONArray rows = jsonObject.getJSONArray("rows");
                            if (rows != null && rows.length() > 0)
                            {
                                JSONObject row = rows.getJSONObject(0);
                                if (row != null && row.has("elements"))
                                {
                                    JSONArray elements = row.getJSONArray("elements");
                                    if (elements != null && elements.length() > 0)
                                    {
                                        JSONObject el = elements.getJSONObject(0);
                                        if (el != null && el.has("distance"))
                                        {
                                            JSONObject distance = el.getJSONObject("distance");
                                            if (distance != null && distance.has("text"))
                                            {
                                                String value = distance.getString("text");
                                                tvDistance.setText(value + " away");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        // Malformed JSON is only logged, and the distance label keeps whatever
                        // text it already had.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // Request failures are only logged; the label is left unchanged.
                Log.e("calDistance", "error " + volleyError.getMessage());
            }
        });

        // Sent through Manager's shared Volley queue; Volley delivers responses on the main
        // thread, so the listener can set tvDistance directly.
        Manager.getInstance().getQueue().add(request);
    }

    protected String getImageMap(String latitude, String longitude)
    {
        String link = "http://maps.google.com/maps/api/staticmap?center=%s,%s&zoom=20&size=800x400&sensor=false&key=YOUR_GOOGLE_MAPS_API_KEY&format=png&markers=size:mid%%7Ccolor:red%%7C14.551808,121.050675&style=feature:road%%7Ccolor:0xE4E4E4&style=feature:road%%7Celement:labels.text.fill%%7Ccolor:0x7D7D7D%%7Cinvert_lightness:true&style=feature:road%%7Celement:labels.icon%%7Cvisibility:off&style=feature:landscape%%7Ccolor:0xF9F9F9&style=feature:landscape%%7Celement:labels.text.fill%%7Ccolor:0xBCBCBC%%7Cinvert_lightness:true&style=feature:administrative%%7Ccolor:0x7D7D7D&style=feature:administrative%%7Celement:labels.text.fill%%7Ccolor:0xBCBCBC&style=feature:poi%%7Ccolor:0x7D7D7D&style=feature:poi%%7Celement:labels.text.fill%%7Ccolor:0xBCBCBC%%7Cinvert_lightness:true&style=feature:transit%%7Ccolor:grey&style=feature:transit%%7Celement:labels.text.fill%%7Ccolor:0xBCBCBC%%7Cinvert_lightness:true&style=feature:transit%%7Celement:labels.icon%%7Ccolor:0xBCBCBC&style=feature:water%%7Ccolor:0x7D7D7C&style=feature:water%%7Celement:labels.text.fill%%7Ccolor:0xBCBCBC%%7Cinvert_lightness:true";
        // Only the two %s placeholders take the arguments, as centre latitude and longitude; each
        // doubled percent sign comes out of String.format as a single % sign.
        link = String.format(link, latitude, longitude);

        return link;
    }

    protected void showMoreDetail()
    {
        // The callback runs before this card expands, so the list collapses other cards first;
        // without a callback the card simply expands.
        if (mCallback != null)
        {
            mCallback.showMoreDetail(mIDComponent);
        }
        showMoreInfor();
    }

    public void showMoreInfor()
    {
        isShowing = true;
        // The arrow is hidden while the card is open and brought back by hideMoreDetail.
        imgShowMore.setVisibility(View.GONE);
        mImgMaps.setVisibility(View.VISIBLE);
        llDetailInfo.setVisibility(View.VISIBLE);
        rootView.requestFocus();
    }

    public void hideMoreDetail()
    {
        // No control in this card calls this; the owning list calls it when another card is
        // expanded.
        isShowing = false;
        imgShowMore.setVisibility(View.VISIBLE);
        mImgMaps.setVisibility(View.GONE);
        llDetailInfo.setVisibility(View.GONE);
    }

    public boolean isShowing()
    {
        return isShowing;
    }

    public void setEntity(Entity entity)
    {
        mEntity = entity;
    }

    public void setCallback(StoreCallback callback)
    {
        mCallback = callback;
    }
}
