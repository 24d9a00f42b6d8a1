/*
 * Builds one registration step for a product: a column of option spinners, an embedded captcha and
 * a next button. createView reads mProduct and the raffle flag, so setProduct and setOnlineRaffle
 * must be called first. Button status 1 or 2 keeps the form active; any other status hides the
 * spinners and captcha, disables the button and shows notice lines. Choosing an option narrows the
 * spinners after it to that option's product ids. The button proceeds only when isValidate passes,
 * and getRSVPProductId later derives one product id from the chosen options. The root view starts
 * hidden until setVisible(true).
 */
package com.bratedex.catalog.rsvp.component;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.component.HorizontalComponent;
import com.bratedex.base.component.SpinnerComponent;
import com.bratedex.base.manager.Manager;
import com.bratedex.catalog.product.entity.Product;
import com.bratedex.catalog.rsvp.entity.RSVPAttributeEntity;
import com.bratedex.catalog.rsvp.entity.RSVPAttributeOptionEntity;
import com.bratedex.catalog.rsvp.helper.RSVPHelper;
import com.bratedex.checkout.revieworder.callback.StepCallback;
import com.bratedex.checkout.revieworder.component.StepComponent;
import com.bratedex.common.DataLocal;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RSVPComponent extends StepComponent {

    protected LinearLayout llForms;
    protected ArrayList<RSVPAttributeEntity> mListAttributes;
    /**
     * Holds spinners only for attributes that have options, so an index here can differ from the
     * attribute's index in mListAttributes.
     */
    protected ArrayList<SpinnerComponent> mListComponent;
    protected Button btnNext;

    /**
     * Last completeness reported through setCompleteStep, used to report only changes.
     */
    protected boolean isCompleted = false;

    protected CaptchaComponent mCaptchaComponent;
    protected LinearLayout llCaptcha;
    protected StepCallback mCallback;
    protected Product mProduct;
    protected TextView tvTerm;

    protected boolean isOnlineRaffle = false;

    @Override
    public View createView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        rootView = inflater.inflate(R.layout.component_rsvp, null, false);

        llForms = (LinearLayout) rootView.findViewById(R.id.ll_forms);
        btnNext = (Button) rootView.findViewById(R.id.btn_next);
        llCaptcha = (LinearLayout) rootView.findViewById(R.id.ll_captcha);

        tvTerm = (TextView) rootView.findViewById(R.id.tv_term);
        // ORing the underline flag into the current flags keeps the flags already set.
        tvTerm.setPaintFlags(tvTerm.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTerm();
            }
        });

        // initForms writes the button label and initAction attaches its listener, so btnNext must
        // be found before these calls.
        initForms();
        initCaptchaComponent();
        initAction();
        rootView.setVisibility(View.GONE);

        // Only statuses 1 and 2 keep the button usable; status 2 is also one of the pre-order
        // cases in isPreOrder.
        int rsvpButtonStatus = mProduct.getRSVPButtonStatus();
        if (rsvpButtonStatus == 1 || rsvpButtonStatus == 2) {
            btnNext.setClickable(true);

        } else {
            // disable
            btnNext.setBackgroundResource(R.drawable.bg_button_next_register_inactive);
            // This must come after initAction, because setOnClickListener makes a view clickable
            // again.
            btnNext.setClickable(false);
            llForms.setVisibility(View.GONE);
            llCaptcha.setVisibility(View.GONE);

            TextView tvNotice = (TextView) rootView.findViewById(R.id.tv_notice);
            JSONArray notice = mProduct.getButtonDescription();
            if (notice != null && notice.length() > 0) {
                tvNotice.setVisibility(View.VISIBLE);
                StringBuilder noticeText = new StringBuilder();
                // Lines are joined with "\n" and no trailing break, so ["A","B"] becomes "A\nB";
                // an entry that cannot be read as a string is skipped.
                for (int i = 0; i < notice.length(); i++) {
                    try {
                        String item = notice.getString(i);
                        noticeText.append(item);

                        if (i < notice.length() - 1) {
                            noticeText.append("\n");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                tvNotice.setText(noticeText.toString());
            }
        }

        return rootView;
    }

    /**
     * The dialog is built on the manager's current activity, and its window is widened to full
     * width only after show().
     */
    protected void showTerm() {
        String term = mProduct.getTermCondition();

        final TermDialog termDialog = new TermDialog(Manager.getInstance().getCurrentActivity());
        termDialog.setContent(term);
        termDialog.show();
        termDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A raffle is never a pre-order. Otherwise status 2 is always a pre-order, status 0 is one
     * only when the SKU is in DataLocal.LIST_SKU_PREORDER, and every other status is not.
     */
    protected boolean isPreOrder() {
        int rsvpButtonStatus = mProduct.getRSVPButtonStatus();

        if (isOnlineRaffle) {
            return false;
        } else {
            if (rsvpButtonStatus == 2) {
                return true;
            } else if (rsvpButtonStatus == 0) {
                String sku = mProduct.getSku();
                if (DataLocal.LIST_SKU_PREORDER != null && DataLocal.LIST_SKU_PREORDER.contains(sku)) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * If extension_attributes lacks button_message, getString throws, the error is logged and the
     * layout's label stays.
     */
    @Override
    protected void initForms() {
        /**
         * Extension Attribute for Text Button
         */
        JSONObject extensionAttribute = mProduct.getJSONWithKey("extension_attributes");
        if (extensionAttribute != null) {
            try {
                String buttonLabel = extensionAttribute.getString("button_message");
                btnNext.setText(buttonLabel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        RSVPHelper helper = new RSVPHelper();
        mListAttributes = helper.getRSVPAttributesList(mProduct);
        createListComponent();
    }

    /**
     * Attributes without options are skipped. With attributes A (no options), B and C, B gets
     * position 0 and C gets position 1. The first spinner added is placed directly and marked
     * selectable; each later one sits in a two-weight row taking weight 1.
     */
    protected void createListComponent() {
        if (mListAttributes != null && mListAttributes.size() > 0) {
            mListComponent = new ArrayList<SpinnerComponent>();
            for (int i = 0; i < mListAttributes.size(); i++) {
                final RSVPAttributeEntity attribute = mListAttributes.get(i);

                final String id = attribute.getID();
                String title = attribute.getLabel();
                String key = attribute.getCode();
                ArrayList<RSVPAttributeOptionEntity> options = attribute.getOptions();
                if (options == null || options.size() == 0) {
                    continue;
                }

                final SpinnerComponent spinner = new SpinnerComponent();
                // The position is the spinner's index in mListComponent.
                spinner.setPosition(mListComponent.size());
                spinner.setKey(key);
                spinner.setIDComponent(id);
                spinner.setTitle(title);
                spinner.setKeyLabel("label");
                spinner.setKeyValue("id");
                spinner.setOriginOptions(options);
                spinner.setPlaceHolder("Select a " + title.toLowerCase());
                spinner.setCallBack(new InputCallBack() {
                    @Override
                    public void onChanged(boolean isValidate, Object value) {
                        notifyOptionChanged(spinner);
                    }
                });

                mListComponent.add(spinner);
                if (mListComponent.size() == 1) {
                    spinner.setCanChoice(true);
                    View view = spinner.createView();
                    llForms.addView(view);
                } else {
                    HorizontalComponent horizontalComponent = new HorizontalComponent();
                    horizontalComponent.setWeightSum(2);
                    spinner.setWeight(1);
                    horizontalComponent.addComponent(spinner);
                    llForms.addView(horizontalComponent.createView());
                }
            }
        }
    }

    /**
     * When the chosen data is not an option entity, productIds stays null and no spinner changes.
     * Choosing in the last spinner also changes nothing.
     */
    protected void notifyOptionChanged(SpinnerComponent spinner) {
        int position = spinner.getPosition();
        String idOfSpinnerComponent = spinner.getIDComponent();

        int totalComponent = mListComponent.size();
        ArrayList<String> productIds = null;
        Object chosen = spinner.getData();
        if (chosen != null && chosen instanceof RSVPAttributeOptionEntity) {
            RSVPAttributeOptionEntity optionEntity = (RSVPAttributeOptionEntity) chosen;
            if (optionEntity != null) {
                productIds = optionEntity.getListProductId();
            }
        }

        // Narrow the options of the following spinners to the chosen option's products
        if (position < totalComponent - 1 && productIds != null) {
            for (int i = position + 1; i < totalComponent; i++) {
                SpinnerComponent currentSpinner = mListComponent.get(i);
                String id = currentSpinner.getIDComponent();

                // Later spinners that share this spinner's component id are not narrowed.
                if (!id.equals(idOfSpinnerComponent)) {
                    currentSpinner.updateDataOptions(productIds);
                }
            }
        }
    }

    /**
     * The raffle flag is passed before createView, because createView sends the first captcha
     * request at once.
     */
    protected void initCaptchaComponent() {
        mCaptchaComponent = new CaptchaComponent();
        mCaptchaComponent.setTitle("Captcha");
        mCaptchaComponent.setPlaceHolder("Enter characters above");
        mCaptchaComponent.setKey("captcha");
        mCaptchaComponent.setOnlineRaffle(isOnlineRaffle);
        View view = mCaptchaComponent.createView();
        llCaptcha.addView(view);
    }

    /**
     * Does nothing before createView has made the captcha.
     */
    public void refreshCaptcha() {
        if (mCaptchaComponent != null) {
            mCaptchaComponent.refreshCaptcha();
        }
    }

    @Override
    protected void initAction() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidate()) {
                    nextAction();
                }
            }
        });
    }

    /**
     * Spinners are checked in order and the first failure returns at once, so later spinners and
     * the captcha are not validated. The captcha is checked only after every spinner passes. With
     * no spinners the step never validates.
     */
    @Override
    protected boolean isValidate() {
        if (mListComponent != null && mListComponent.size() > 0) {
            for (int i = 0; i < mListComponent.size(); i++) {
                SpinnerComponent component = mListComponent.get(i);
                if (!component.validate()) {
                    return false;
                }
            }

            boolean isValidCaptcha = mCaptchaComponent.validate();
            return isValidCaptcha;
        }

        return false;
    }

    /**
     * Returns the captcha text untrimmed.
     */
    public String getCaptcha() {
        return mCaptchaComponent.getValue();
    }

    /**
     * Adds one {label, value} object for each spinner with a chosen option: the spinner title
     * becomes the label and the option label becomes the value. Spinners with no choice are left
     * out, and a failed put is ignored.
     */
    public JSONArray getDataForSuccessPage() {
        JSONArray result = new JSONArray();

        for (int i = 0; i < mListComponent.size(); i++) {
            SpinnerComponent spinner = mListComponent.get(i);
            Object chosen = spinner.getData();

            if (chosen != null && chosen instanceof RSVPAttributeOptionEntity) {
                RSVPAttributeOptionEntity optionEntity = (RSVPAttributeOptionEntity) chosen;

                String value = optionEntity.getLabel();
                String label = spinner.getTitle();

                JSONObject obj = new JSONObject();
                try {
                    obj.put("label", label);
                    obj.put("value", value);
                    result.put(obj);
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * Each later chosen option is compared only with the first, and ids they share are collected
     * in order. For first [p1,p2] and second [p2,p3], commonId is [p2] and "p2" is returned. A
     * single chosen option leaves commonId empty, so the result is null.
     */
    public String getRSVPProductId() {
        if (mListComponent != null && mListComponent.size() > 0) {
            ArrayList<RSVPAttributeOptionEntity> chosenArray = new ArrayList<RSVPAttributeOptionEntity>();
            for (int i = 0; i < mListComponent.size(); i++) {
                SpinnerComponent component = mListComponent.get(i);
                Object data = component.getData();
                if (data != null && data instanceof RSVPAttributeOptionEntity) {
                    RSVPAttributeOptionEntity optionEntity = (RSVPAttributeOptionEntity) data;

                    if (optionEntity != null) {
                        chosenArray.add(optionEntity);
                    }
                }
            }

            if (chosenArray.size() > 0) {
                RSVPAttributeOptionEntity firstChosen = chosenArray.get(0);
                ArrayList<String> productIdsComparable = firstChosen.getListProductId();

                ArrayList<String> commonId = new ArrayList<String>();
                for (int i = 1; i < chosenArray.size(); i++) {
                    RSVPAttributeOptionEntity data = chosenArray.get(i);
                    ArrayList<String> currentProductIdsArray = data.getListProductId();

                    if (currentProductIdsArray != null && currentProductIdsArray.size() > 0) {
                        for (String pId : currentProductIdsArray) {
                            if (productIdsComparable.contains(pId)) {
                                commonId.add(pId);
                            }
                        }
                    }
                }

                if (commonId.size() > 0) {
                    String RSVPPid = commonId.get(0);
                    return RSVPPid;
                }
            }
        }
        return null;
    }

    @Override
    protected void nextAction() {
        if (mCallback != null) {
            mCallback.nextAction();
        }
    }

    /**
     * isValidate calls validate() on the spinners and on the captcha, and an incomplete captcha
     * shows its warning. The step callback fires only when the result differs from the last one.
     */
    @Override
    protected void checkComplete() {
        boolean isValid = isValidate();
        if (isCompleted != isValid) {
            isCompleted = isValid;
            setCompleteStep(isCompleted);
        }
    }

    /**
     * Reports the state with this step's mPosition. The complete state restores full alpha and the
     * active background; the incomplete state swaps only the background and leaves alpha as it
     * was.
     */
    @Override
    protected void setCompleteStep(boolean isComplete) {
        if (mCallback != null) {
            mCallback.inputComplete(isComplete, mPosition);
        }

        if (isComplete) {
            btnNext.setAlpha(1);
            btnNext.setBackgroundResource(R.drawable.bg_button_remove);
        } else {
            btnNext.setBackgroundResource(R.drawable.bg_button_next_register_inactive);
        }
    }

    @Override
    public void setVisible(boolean isShow) {
        if (isShow) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setCallback(StepCallback callback) {
        mCallback = callback;
    }

    public void setProduct(Product product) {
        this.mProduct = product;
    }

    public void setOnlineRaffle(boolean onlineRaffle) {
        isOnlineRaffle = onlineRaffle;
    }
}
