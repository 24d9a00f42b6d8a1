/*
 * Lays child InputComponents side by side in a horizontal LinearLayout, and each child gets a
 * share of the width set by its weight. createView returns null when there are no children.
 * Validation passes to each child in order, and FormComponent reads getListComponents to gather
 * each child's data.
 */
package com.bratedex.base.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bratedex.common.Utils;

import java.util.ArrayList;

public class HorizontalComponent extends InputComponent {
    protected float mWeightSum = 0;
    protected ArrayList<InputComponent> mListComponents;

    @Override
    public View createView() {
        if (mListComponents != null && mListComponents.size() > 0) {
            LinearLayout linearLayout = new LinearLayout(mContext);
            ViewGroup.LayoutParams lpLinearLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(lpLinearLayout);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            // A sum of zero means it is computed from the children. Example: weights 1, 2 and 1
            // give 4, so the widths are 25%, 50% and 25%. The computed sum is stored and reused on
            // later calls.
            if (mWeightSum == 0) mWeightSum = calWeightSum();
            linearLayout.setWeightSum(mWeightSum);

            for (int i = 0; i < mListComponents.size(); i++) {
                InputComponent component = mListComponents.get(i);
                View viewChild = component.createView();
                // A width of 0 lets the LinearLayout share out the width purely by weight.
                LinearLayout.LayoutParams lpChild = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, component.getWeight());
                linearLayout.addView(viewChild, lpChild);
            }

            return linearLayout;
        }

        return null;
    }

    protected float calWeightSum() {
        float sum = 0;
        for (int i = 0; i < mListComponents.size(); i++) {
            InputComponent component = mListComponents.get(i);
            sum += component.getWeight();
        }

        return sum;
    }

    public void addComponent(InputComponent inputComponent) {
        if (mListComponents == null) mListComponents = new ArrayList<>();
        // Null children are ignored, so every stored entry can be dereferenced.
        if (inputComponent != null) mListComponents.add(inputComponent);
    }

    public InputComponent findComponentById(String idComponent) {
        if (Utils.validateString(idComponent) && mListComponents != null && mListComponents.size() > 0) {
            for (InputComponent component : mListComponents) {
                String id = component.getIDComponent();
                if (idComponent.equals(id)) {
                    return component;
                }
            }
        }
        return null;
    }

    @Override
    public boolean validate() {
        // A row with no list passes; otherwise the check stops at the first invalid child.
        if(mListComponents == null) return true;

        for (int i = 0; i < mListComponents.size(); i++) {
            boolean isValid = mListComponents.get(i).validate();
            if (!isValid) return false; //Still has invalid component, not completed form
        }

        return true;
    }

    public ArrayList<InputComponent> getListComponents() {
        return mListComponents;
    }

    public void setWeightSum(float mWeightSum) {
        this.mWeightSum = mWeightSum;
    }
}
