/*
 * A vertical form that holds InputComponents in the order they were added. createView stacks each
 * child's view, and validate checks the children in order. getData collects the keyed values of
 * visible children into one JSONObject, reading a HorizontalComponent's children in place of the
 * row itself. Children must be supplied through setListComponents or addComponent before
 * createView. setVisible and isVisible use the container that createView builds.
 */
package com.bratedex.base.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bratedex.common.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FormComponent extends BaseComponent {
    protected ArrayList<InputComponent> mListComponents;

    protected LinearLayout llContainer;

    @Override
    public View createView() {
        llContainer = new LinearLayout(mContext);
        ViewGroup.LayoutParams lpContainer = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llContainer.setLayoutParams(lpContainer);

        llContainer.setOrientation(LinearLayout.VERTICAL);
        // Needs a non-null list; createView does not guard against a null one.
        for (int i = 0; i < mListComponents.size(); i++) {
            InputComponent component = mListComponents.get(i);
            View viewChild = component.createView();
            llContainer.addView(viewChild);
        }

        return llContainer;
    }

    @Override
    public void setVisible(boolean isVisible) {
        if (isVisible) llContainer.setVisibility(View.VISIBLE);
        else llContainer.setVisibility(View.GONE);
    }

    @Override
    public boolean isVisible() {
        return llContainer.getVisibility() == View.VISIBLE;
    }

    public boolean isEmpty() {
        return mListComponents == null || mListComponents.size() <= 0;
    }

    /**
     * An empty form is invalid. The check stops at the first invalid child, so later children's
     * validate calls, and the warnings they show, are skipped.
     */
    public boolean validate() {
        if (isEmpty()) return false;
        for (int i = 0; i < mListComponents.size(); i++) {
            InputComponent component = mListComponents.get(i);
            boolean isValid = component.validate();
            if (!isValid) return false; //Still has invalid component, not completed form
        }

        return true;
    }

    @Override
    public Object getData() {
        JSONObject formData = new JSONObject();
        for (int i = 0; i < mListComponents.size(); i++) {
            InputComponent component = mListComponents.get(i);
            if(!component.isVisible()) continue;
            // For a row, only its children are read; the row's own key and data are not recorded.
            // Each child's visibility is checked again in getDataFromInputComponent.
            if(component instanceof HorizontalComponent) {
                ArrayList<InputComponent> listInput = ((HorizontalComponent)component).getListComponents();
                for(int j = 0; j < listInput.size(); j++) {
                    component = listInput.get(j);
                    formData = getDataFromInputComponent(formData, component);
                }
            } else {
                formData = getDataFromInputComponent(formData, component);
            }
        }
        return formData;
    }

    /**
     * Skips hidden components, blank keys and null values. A JSONObject value is merged into the
     * form rather than stored under the key. Putting a key that already exists replaces it, so
     * with two fields keyed "name" the later one wins. A JSONException is printed and the form
     * built so far is returned.
     */
    protected JSONObject getDataFromInputComponent(JSONObject formData, InputComponent component) {
        String key = component.getKey();
        Object value = component.getData();
        if (component.isVisible() && Utils.validateString(key) && value != null) {
            try {
                if(value instanceof JSONObject) {
                    formData = Utils.mergeJSON(formData, (JSONObject)value);
                } else {
                    formData.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return formData;
    }

    /**
     * Searches only the top-level list and returns the first match; children inside a
     * HorizontalComponent are not searched.
     */
    public InputComponent findComponentById(String idComponent) {
        if(Utils.validateString(idComponent) && mListComponents != null && mListComponents.size() > 0) {
            for(InputComponent component : mListComponents) {
                String id = component.getIDComponent();
                if(idComponent.equals(id)) {
                    return component;
                }
            }
        }
        return null;
    }

    public void updateViewAllInputComponent() {
        if(mListComponents != null && mListComponents.size() > 0) {
            for(InputComponent component : mListComponents) {
                component.updateView();
            }
        }
    }

    public void setListComponents(ArrayList<InputComponent> mListComponents) {
        this.mListComponents = mListComponents;
    }

    public void addComponent(InputComponent component) {
        if(mListComponents == null) mListComponents = new ArrayList<>();
        mListComponents.add(component);
    }
}
