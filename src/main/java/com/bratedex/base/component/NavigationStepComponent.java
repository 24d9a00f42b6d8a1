/*
 * Builds a horizontal row of step items from a list of titles, one ItemNavigationComponent per
 * title, marking the current step selected and the final one as last. A click on a completed step
 * selects it here and forwards the position to the outer callback. Completion is pushed in from
 * outside through notifyDataChanged.
 */
package com.bratedex.base.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bratedex.base.callback.NavigationStepCallback;

import java.util.ArrayList;

public class NavigationStepComponent extends BaseComponent {

    /**
     * mMaxStep is fixed from the title count in createView; mCurrentStep only affects which item
     * starts selected.
     */
    protected int mMaxStep, mCurrentStep = 0;
    protected ArrayList<ItemNavigationComponent> mListComponents;
    protected ArrayList<String> mListTitleStep;
    protected NavigationStepCallback mCallback;

    public NavigationStepComponent(ArrayList<String> listTitleStep) {
        mListTitleStep = listTitleStep;
    }

    @Override
    public View createView() {

        if (mListTitleStep == null) {
            // Without titles there is no view, and mListComponents stays null.
            return null;
        }

        LinearLayout linearLayout = new LinearLayout(mContext);
        ViewGroup.LayoutParams layoutParamsInput = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParamsInput);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        mMaxStep = mListTitleStep.size();

        mListComponents = new ArrayList<>();

        int maxIndex = mMaxStep - 1;

        for (int index = 0; index < mMaxStep; index++) {
            String title = mListTitleStep.get(index);
            ItemNavigationComponent itemNavigationComponent = new ItemNavigationComponent();
            itemNavigationComponent.setPosition(index);
            itemNavigationComponent.setTitle(title);

            if (index == mCurrentStep) {
                // Set before the item's view exists; the item draws this state when its createView
                // runs.
                itemNavigationComponent.setSelected(true);
            }

            itemNavigationComponent.setItemNavigationCallback(new NavigationStepCallback() {
                @Override
                public void selectItem(int positionSelected) {
                    selectItemAction(positionSelected);
                }
            });
            if (index == maxIndex) {
                itemNavigationComponent.setLastItem(true);
            }
            mListComponents.add(itemNavigationComponent);
            linearLayout.addView(itemNavigationComponent.createView());
        }

        return linearLayout;
    }

    /**
     * Updates the highlight locally before notifying the outer callback.
     */
    protected void selectItemAction(int position) {
        setItemSelected(position);

        if(mCallback != null){
            mCallback.selectItem(position);

        }
    }

    /**
     * Selects the item whose position matches and deselects all others, so at most one step is
     * highlighted; it needs createView to have run.
     */
    public void setItemSelected(int position) {

        for (int index = 0; index < mListComponents.size(); index++) {
            ItemNavigationComponent itemNavigationComponent = mListComponents.get(index);

            if (itemNavigationComponent.getPosition() == position) {
                itemNavigationComponent.setSelected(true);
            } else {
                itemNavigationComponent.setSelected(false);
            }
        }
    }

    public void notifyDataChanged(boolean isCompleted, int position) {

        // Calls before createView, or with a position at or beyond the step count, are ignored.
        if (position < mMaxStep && mListComponents != null) {
            ItemNavigationComponent item = mListComponents.get(position);
            if (item != null) {
                item.setCompleted(isCompleted);
            }

        }

    }

    /**
     * Takes effect only if called before createView.
     */
    public void setCurrentStep(int currentStep) {
        mCurrentStep = currentStep;
    }

    public void setCallback(NavigationStepCallback callback) {
        mCallback = callback;
    }
}
