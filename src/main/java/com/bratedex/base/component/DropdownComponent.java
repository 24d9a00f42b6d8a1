/*
 * Dropdown input that builds one item row per entity, reading each row's label and key from the
 * entity fields named by mKeyLabel and mKeyValue. Tapping the current-value bar opens or closes
 * the item list and rotates the caret. Tapping an item closes the list, marks only that item
 * selected, shows its label and stores its key as the selected value. The callback hears only
 * about real key changes, and validate shows a warning style when the key is missing or empty
 * unless the component is hidden.
 */
package com.bratedex.base.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.network.Entity;
import com.bratedex.common.Utils;

import java.util.ArrayList;

public class DropdownComponent extends InputComponent {
    protected TextView tvTitle;
    /**
     * mTitle, mKey and mPlaceHolder are redeclared, hiding the inherited fields of the same names;
     * the overridden setters and getters below read and write these copies.
     */
    protected String mTitle;
    protected String mKey;
    protected TextView tvCurrentLabel;
    protected String mPlaceHolder;
    protected RelativeLayout rltCurrentValue;
    protected ImageView imgIcon;

    protected String mKeyLabel;
    protected String mKeyValue;

    protected ArrayList<Entity> mEntities;
    protected LinearLayout llSelections;
    protected ArrayList<ItemDropdownComponent> mListItemComponents;
    protected TextView tvWarning;
    protected boolean isSelectDefaultValue = true;

    protected boolean hasFirstChange = false; // set once an item has been picked

    @Override
    public View createView() {
        initView();
        // Items are built only when both field names and the entity list are set; otherwise the
        // list stays empty.
        if (Utils.validateString(mKeyLabel) && Utils.validateString(mKeyValue) && mEntities != null)
            initSelections();
        return rootView;
    }

    protected void initView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_dropdown, null, false);
        rltCurrentValue = (RelativeLayout) rootView.findViewById(R.id.rlt_current_value);
        rltCurrentValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection();
            }
        });
        imgIcon = (ImageView) rootView.findViewById(R.id.img_icon);

        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        if (Utils.validateString(mTitle)) {
            tvTitle.setText(mTitle);
        }

        tvCurrentLabel = (TextView) rootView.findViewById(R.id.tv_current_label);
        tvCurrentLabel.setEnabled(false);
        if (Utils.validateString(mPlaceHolder)) {
            tvCurrentLabel.setHint(mPlaceHolder);
        }
        tvWarning = (TextView) rootView.findViewById(R.id.tv_warning);

        llSelections = (LinearLayout) rootView.findViewById(R.id.ll_selections);
    }

    protected void initSelections() {
        // An empty entity list builds no items and leaves the list container as inflated.
        if (mEntities != null && mEntities.size() > 0) {
            mListItemComponents = new ArrayList<>();
            for (int i = 0; i < mEntities.size(); i++) {
                Entity entity = mEntities.get(i);
                String label = entity.getString(mKeyLabel);
                String key = entity.getString(mKeyValue);
                ItemDropdownComponent component = new ItemDropdownComponent();
                component.setKey(key);
                component.setTitle(label);
                // With no preset, the first entity is selected and its key stored without calling
                // the callback, unless setSelectDefaultValue(false) was called. With a preset,
                // each entity whose key equals it is marked, so duplicate keys mark several and
                // the label ends on the last; no match leaves the placeholder.
                if (mValueSelected == null && i == 0) {
                    if(isSelectDefaultValue) {
                        tvCurrentLabel.setText(label);
                        component.setSelected(true);
                        mValueSelected = key;
                    }
                } else if (checkItemSelected(key)) {
                    tvCurrentLabel.setText(label);
                    component.setSelected(true);
                }
                component.setCallBack(new InputCallBack() {
                    @Override
                    public void onChanged(boolean isValid, Object data) {
                        // Item rows report their key as a String; the list is closed before the
                        // selection is applied.
                        if (data != null && data instanceof String) {
                            toggleSelection();
                            selectItem((String) data);
                        }
                    }
                });
                mListItemComponents.add(component);
                llSelections.addView(component.createView());
            }
            // The list starts hidden until toggleSelection opens it.
            llSelections.setVisibility(View.GONE);
        }
    }

    protected boolean checkItemSelected(String key) {
        if (mValueSelected == null || !(mValueSelected instanceof String)) return false;
        return ((String) mValueSelected).equals(key);
    }

    protected void selectItem(String key) {
        hasFirstChange = true;
        if (mListItemComponents != null) {
            if (Utils.validateString(key)) {
                // An invalid key skips this loop and leaves the items as they were; checkChange
                // then shows the warning. Every item whose key matches is marked.
                for (int i = 0; i < mListItemComponents.size(); i++) {
                    ItemDropdownComponent component = mListItemComponents.get(i);
                    if (component.getKey().equals(key)) {
                        component.setSelected(true);
                        tvCurrentLabel.setText(component.getTitle());
                    } else {
                        component.setSelected(false);
                    }
                    component.updateView();
                }
            }
        }

        checkChange(key);
    }

    /**
     * An invalid key shows the warning and notifies false while keeping the old value. A valid key
     * is stored and notified only when it differs, so picking the current item again notifies no
     * one, but the warning is still cleared.
     */
    protected void checkChange(String key) {
        if (!Utils.validateString(key)) {
            showWarning();
            notifyChange(false);
            return;
        }

        if (mValueSelected == null || !(mValueSelected instanceof String)) {
            mValueSelected = key;
            notifyChange(true);
        } else {
            if (!mValueSelected.equals(key)) {
                mValueSelected = key;
                notifyChange(true);
            }
        }

        if (mValueSelected != null) {
            tvWarning.setVisibility(View.INVISIBLE);
            rltCurrentValue.setBackgroundResource(R.drawable.bg_input);
        }
    }

    /**
     * Sends the stored value, which on the invalid path is still the previous key.
     */
    protected void notifyChange(boolean isValid) {
        if (mCallBack != null) {
            mCallBack.onChanged(isValid, mValueSelected);
        }
    }

    protected void showWarning() {
        tvWarning.setVisibility(View.VISIBLE);
        rltCurrentValue.setBackgroundResource(R.drawable.bg_input_warning);

    }

    /**
     * Any state other than VISIBLE counts as closed, so both GONE and INVISIBLE open the list.
     */
    protected void toggleSelection() {
        if (llSelections.getVisibility() != View.VISIBLE) {
            animationImageCaret(true);
            llSelections.setVisibility(View.VISIBLE);
        } else {
            animationImageCaret(false);
            llSelections.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean validate() {
        // A hidden dropdown always passes, whatever its value.
        if (!isVisible()) return true;
        if (mValueSelected == null || !(mValueSelected instanceof String)) {
            showWarning();
            return false;
        } else {
            boolean isValid = Utils.validateString((String) mValueSelected);
            if (!isValid) {
                showWarning();
            }
            return isValid;
        }
    }

    /**
     * Rotates the caret -90 degrees when opening and +90 when closing, around its center over 300
     * ms, then swaps in the up or down arrow when the animation ends. The rotation is not kept
     * afterwards, so the swapped image gives the final look.
     */
    protected void animationImageCaret(final boolean isShow) {
        RotateAnimation mAnimationRotate;
        if (isShow) {
            mAnimationRotate = new RotateAnimation(0, -90,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
        } else {
            mAnimationRotate = new RotateAnimation(0, 90,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
        }
        mAnimationRotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isShow) {
                    imgIcon.setImageResource(R.drawable.ic_arrow_up);
                } else {
                    imgIcon.setImageResource(R.drawable.ic_arrow_down);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mAnimationRotate.setDuration(300);
        mAnimationRotate.setInterpolator(new LinearInterpolator());
        imgIcon.startAnimation(mAnimationRotate);
    }

    @Override
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public void setPlaceHolder(String mPlaceHolder) {
        this.mPlaceHolder = mPlaceHolder;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public void setKey(String mKey) {
        this.mKey = mKey;
    }

    public void setKeyLabel(String keyLabel) {
        this.mKeyLabel = keyLabel;
    }

    public void setKeyValue(String valueKey) {
        this.mKeyValue = valueKey;
    }

    /**
     * Read only during createView, so setting entities later does not rebuild the items.
     */
    public void setEntities(ArrayList<Entity> entities) {
        this.mEntities = entities;
    }

    public ArrayList<Entity> getEntities() {
        return mEntities;
    }

    /**
     * Must be set before createView, because the default choice is made only while the items are
     * built.
     */
    public void setSelectDefaultValue(boolean selectDefaultValue) {
        isSelectDefaultValue = selectDefaultValue;
    }

    @Override
    public Object getData() {
        return mValueSelected;
    }
}
