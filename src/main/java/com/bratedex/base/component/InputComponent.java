/*
 * Holds the state every form input shares: its key and labels, the last value, whether the input
 * counts as complete, the checker and change listener, and its width share in a row. Subclasses
 * build the view and keep these fields current; the base only stores and returns them.
 */
package com.bratedex.base.component;

import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.validator.Validator;

/**
 * Base for form inputs. mKey names the value in the form data (FormComponent.getData), mTitle and
 * mPlaceHolder are shown by the subclass's view, and isCompleted holds whether the current input
 * is valid. Subclasses report changes through mCallBack and check input with mValidator.
 */
public class InputComponent extends BaseComponent {
    protected String mKey;
    protected String mTitle;
    protected String mPlaceHolder;
    /**
     * Returned by getValue; nothing here sets it, so it stays null unless a subclass writes it.
     */
    protected String mValue;
    /**
     * Starts false, so a subclass that never sets it fails validate.
     */
    protected boolean isCompleted = false;
    protected Validator mValidator;
    protected InputCallBack mCallBack;
    /**
     * Share of the row width inside a HorizontalComponent; inputs without one get equal shares.
     */
    protected float mWeight = 1;

    /**
     * Subclasses override this to check their input and show a warning; here the stored state is
     * returned.
     */
    public boolean validate() {
        return isCompleted;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Set before createView, which shows it.
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setPlaceHolder(String placeHolder) {
        this.mPlaceHolder = placeHolder;
    }

    public String getValue() {
        return mValue;
    }

    public void setValidator(Validator validator) {
        this.mValidator = validator;
    }

    public void setCallBack(InputCallBack callBack) {
        this.mCallBack = callBack;
    }

    public float getWeight() {
        return mWeight;
    }

    public void setWeight(float weight) {
        this.mWeight = weight;
    }
}
