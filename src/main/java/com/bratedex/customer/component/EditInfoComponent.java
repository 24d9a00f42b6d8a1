/*
 * Shows and edits the logged-in customer's profile: an avatar image plus a form of name, gender,
 * birthday, email and shoe size fields prefilled from Customer. Tapping the change link checks the
 * storage permission and opens the gallery picker with request code RESULT_LOAD_IMG. The picker
 * result does not come back through this class directly: a receiver registered with EventManager
 * under "activity_result_9999" decodes the chosen image, shows it in imgAvatar and keeps a Base64
 * PNG copy for getImageEncoded. Form input changes re-run validation of mEditForm, and getData and
 * isCanUpdate delegate to that form.
 */
package com.bratedex.customer.component;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bratedex.R;
import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.component.DateComponent;
import com.bratedex.base.component.EdittextComponent;
import com.bratedex.base.component.FormComponent;
import com.bratedex.base.component.HorizontalComponent;
import com.bratedex.base.event.EventManager;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.ImageLoader;
import com.bratedex.base.validator.EmailValidator;
import com.bratedex.checkout.revieworder.component.GenderComponent;
import com.bratedex.common.Utils;
import com.bratedex.customer.entity.Customer;
import com.bratedex.customer.helper.CustomerHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class EditInfoComponent extends BaseComponent {
    /**
     * Request code shared by the gallery intent and the event name the receiver listens on, so
     * both must use the same value.
     */
    public static int RESULT_LOAD_IMG = 9999;
    /**
     * Request code passed with the storage permission request.
     */
    public static int EDIT_INFO_READ_EXTERNAL_STORAGE = 888;

    protected ImageView imgAvatar;
    protected LinearLayout llForms;
    protected FormComponent mEditForm;

    /**
     * Base64 PNG of the avatar picked in this session; stays null until an image is decoded
     * successfully.
     */
    protected String mImageEncoded;

    @Override
    public View createView() {
        // Inflates with the current activity from Manager as context rather than a stored context.
        rootView = LayoutInflater.from(Manager.getInstance().getCurrentActivity()).inflate(R.layout.component_edit_info, null, false);

        initAvatarComponent();

        llForms = (LinearLayout)rootView.findViewById(R.id.ll_forms);

        initForms();

        // Unregisters any receiver under "edit_info" before registering a new one with the same
        // name, so building the view again replaces the earlier listener.
        EventManager.getInstance().unregisterEvent("edit_info");
        registerEventActivityResult();

        return rootView;
    }

    /**
     * Listens for the forwarded activity result and turns the picked image URI into both the
     * displayed bitmap and mImageEncoded.
     */
    protected void registerEventActivityResult() {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Expects the broadcast to carry a Bundle "data" holding a BaseData parcelable
                // "event_data", whose map has the original result Intent under "intent_data".
                Bundle bundleData = intent.getBundleExtra("data");
                BaseData eventData = bundleData.getParcelable("event_data");
                if (eventData != null) {
                    HashMap<String, Object> hmData = eventData.getData();
                    if (hmData != null && hmData.containsKey("intent_data")) {
                        Object object = hmData.get("intent_data");
                        if (object != null && object instanceof Intent) {
                            try {
                                Uri imageUri = ((Intent)hmData.get("intent_data")).getData();
                                Bitmap imageBitmap = BitmapFactory
                                    .decodeStream(Manager.getInstance()
                                        .getCurrentActivity()
                                        .getContentResolver()
                                        .openInputStream(imageUri));
                                // A stream that does not decode to a bitmap leaves the avatar and
                                // mImageEncoded unchanged.
                                if (imageBitmap == null) {
                                    return;
                                }

                                ByteArrayOutputStream byteArrayOutputStream =
                                    new ByteArrayOutputStream();

                                // Re-encodes the picked image as PNG whatever its source format,
                                // then Base64-encodes the bytes for upload.
                                imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                                byte[] byteArray = byteArrayOutputStream.toByteArray();
                                mImageEncoded = Base64.encodeToString(byteArray, Base64.DEFAULT);

                                // The preview is updated only after mImageEncoded is set, so the
                                // shown image and the encoded copy match.
                                imgAvatar.setImageBitmap(imageBitmap);

                            } catch (FileNotFoundException e) {

                            }
                        }
                    }
                }
            }
        };

        // With RESULT_LOAD_IMG = 9999 the event name is "activity_result_9999".
        EventManager.getInstance().registerEvent("edit_info","activity_result_" + RESULT_LOAD_IMG, broadcastReceiver);
    }

    /**
     * Loads the existing avatar only when the stored avatar string passes Utils.validateString;
     * the stored value is Base64-encoded and appended to the image path.
     */
    protected void initAvatarComponent() {
        imgAvatar = (ImageView) rootView.findViewById(R.id.img_avatar);

        String avatar = Customer.getInstance().getAvatar();
        if (Utils.validateString(avatar)) {
            ImageLoader imageLoader = new ImageLoader();
            String urlAvatar = "https://www.shop.example/viewfile/avatar/view/image/" + android.util.Base64.encodeToString(avatar.getBytes(),Base64.DEFAULT);

            imageLoader.drawImage(imgAvatar, urlAvatar);
        }

        TextView tvChange = (TextView) rootView.findViewById(R.id.tv_change_avatar);
        // Adds the underline flag while keeping the view's other paint flags.
        tvChange.setPaintFlags(tvChange.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkReadExternalStoragePermission();
            }
        });
    }

    /**
     * When the permission is missing it only sends the request and does not open the picker; when
     * the permission is already granted it opens the picker at once.
     */
    protected void checkReadExternalStoragePermission() {
        if (ActivityCompat.checkSelfPermission(Manager.getInstance().getCurrentActivity(),
            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(Manager.getInstance().getCurrentActivity(),
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                EDIT_INFO_READ_EXTERNAL_STORAGE
            );

        } else {
            selectImageAvatar();
        }
    }

    /**
     * Opens the system picker for any image type; the result comes back to the current activity
     * with RESULT_LOAD_IMG.
     */
    protected void selectImageAvatar() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);

        galleryIntent.setType("image/*");

        Manager.getInstance().getCurrentActivity()
            .startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
    }

    /**
     * initRowComponent must fill mEditForm before createView is called on it, so the rows are part
     * of the form view.
     */
    protected void initForms() {
        mEditForm = new FormComponent();

        initRowComponent();

        llForms.addView(mEditForm.createView());
    }

    /**
     * Adds rows in display order: last name, first name, a gender and birthday pair, email, then
     * shoe size. Each is prefilled from Customer, and each change callback re-runs form
     * validation, ignoring the result.
     */
    protected void initRowComponent() {
        String lastName = Customer.getInstance().getLastname();
        EdittextComponent lastNameComponent = new EdittextComponent();
        lastNameComponent.setValueSelected(lastName);
        lastNameComponent.setPlaceHolder("Enter last name");
        lastNameComponent.setTitle("Last name");
        lastNameComponent.setKey("lastname");
        lastNameComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isValidate, Object data) {
                EditInfoComponent.this.isValidate();
            }
        });
        mEditForm.addComponent(lastNameComponent);

        String firstName = Customer.getInstance().getFirstname();
        EdittextComponent firstNameComponent = new EdittextComponent();
        firstNameComponent.setValueSelected(firstName);
        firstNameComponent.setPlaceHolder("Enter first name");
        firstNameComponent.setTitle("First name");
        firstNameComponent.setKey("firstname");
        firstNameComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isValidate, Object data) {
                EditInfoComponent.this.isValidate();
            }
        });
        mEditForm.addComponent(firstNameComponent);

        String gender = Customer.getInstance().getGender();
        // Gender is not added to the form by itself; it shares one row with the birthday through
        // horizontalComponent below.
        GenderComponent genderComponent = new GenderComponent();
        genderComponent.setValueSelected(gender);
        genderComponent.setKey("gender");
        genderComponent.setTitle("Gender");
        genderComponent.setPlaceHolder("Select gender");
        genderComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isValidate, Object data) {
                EditInfoComponent.this.isValidate();
            }
        });

        String dob = Customer.getInstance().getDob();
        DateComponent dobComponent = new DateComponent();
        dobComponent.setValueSelected(dob);
        dobComponent.setKey("dob");
        dobComponent.setPlaceHolder("dd/mm/yyyy");
        dobComponent.setTitle("Birthday");
        dobComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isValidate, Object data) {
                EditInfoComponent.this.isValidate();
            }
        });
        HorizontalComponent horizontalComponent = new HorizontalComponent();
        horizontalComponent.addComponent(genderComponent);
        horizontalComponent.addComponent(dobComponent);
        mEditForm.addComponent(horizontalComponent);

        String email = Customer.getInstance().getEmail();
        EdittextComponent emailComponent = new EdittextComponent();
        emailComponent.setValueSelected(email);
        // text email address input type
        emailComponent.setInputType(33);
        emailComponent.setPlaceHolder("Enter email");
        emailComponent.setTitle("Email");
        emailComponent.setKey("email");
        emailComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isValidate, Object data) {
                EditInfoComponent.this.isValidate();
            }
        });
        // Email is the only row here with an explicit validator.
        emailComponent.setValidator(new EmailValidator());
        mEditForm.addComponent(emailComponent);

        ShoeSizeComponent shoeSizeComponent = new ShoeSizeComponent();
        // Shoe-size options come from CustomerHelper; each entry is read through its "label" and
        // "value" keys set below.
        shoeSizeComponent.setEntities(new CustomerHelper(null,null).getListShoeSize());
        Log.e("EditInfoComponent", "shoe size customer " + Customer.getInstance().getShoeSize());
        shoeSizeComponent.setValueSelected(Customer.getInstance().getShoeSize());
        shoeSizeComponent.setKeyLabel("label");
        shoeSizeComponent.setKeyValue("value");
        shoeSizeComponent.setKey("shoesize");
        shoeSizeComponent.setTitle("Shoe size");
        shoeSizeComponent.setPlaceHolder("Select shoe size");
        shoeSizeComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isValidate, Object data) {
                EditInfoComponent.this.isValidate();
            }
        });
        // Weight 1 inside a weight sum of 2 makes the shoe-size field take half the row width.
        shoeSizeComponent.setWeight(1.0f);
        HorizontalComponent shoeComponent = new HorizontalComponent();
        shoeComponent.setWeightSum(2.0f);
        shoeComponent.addComponent(shoeSizeComponent);
        mEditForm.addComponent(shoeComponent);
    }

    @Override
    public Object getData() {
        // Returns the form's data for the rows added in initRowComponent; the avatar is read
        // separately through getImageEncoded.
        return mEditForm.getData();
    }

    public String getImageEncoded() {
        return mImageEncoded;
    }

    protected boolean isValidate() {
        return mEditForm.validate();
    }

    /**
     * Public access to the protected form validation, used to decide whether the profile can be
     * submitted.
     */
    public boolean isCanUpdate() {
        return isValidate();
    }
}
