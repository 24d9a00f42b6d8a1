/*
 * Renders one numbered step of a step indicator: a number badge, a check image, a title and a
 * connector line, styled by whether the step is selected and whether it is completed. Callers set
 * the position, title, last-item flag and callback, then call createView. After that, setSelected
 * and setCompleted recompute the state and redraw only when it changes. A click on any of the
 * three views reaches the callback only when the step is completed but not currently selected.
 */
package com.bratedex.base.component;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.callback.NavigationStepCallback;
import com.bratedex.common.Utils;

public class ItemNavigationComponent extends BaseComponent {

    protected NavigationStepCallback mItemNavigationCallback;
    protected ImageView imgStep;
    protected TextView tvStep, tvTitleStep;
    protected boolean isCompleted = false, isSelected = false, isLastItem = false;
    protected String mTitle;
    protected View vLine;
    /**
     * Last state drawn; notifyStateChanged compares against it so unchanged flags cause no redraw.
     */
    protected int mState = State.NOT_SELECTED_INCOMPLETED;

    public ItemNavigationComponent() {

    }

    @Override
    public View createView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_item_navigation_step, null, false);
        tvStep = (TextView) rootView.findViewById(R.id.tv_step);
        imgStep = (ImageView) rootView.findViewById(R.id.img_step);
        vLine = rootView.findViewById(R.id.line_complete);
        tvTitleStep = (TextView) rootView.findViewById(R.id.tv_title_step);

        if (Utils.validateString(mTitle)) {

            tvTitleStep.setText(mTitle);

        }

        // Badge numbers are one-based: position 0 shows "1".
        tvStep.setText(String.valueOf(mPosition + 1));

        // The title, image and badge all route clicks through the same selectAction check.
        tvTitleStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectAction();
            }
        });
        imgStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAction();
            }
        });
        tvStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAction();
            }
        });
        // Recomputed here because setSelected or setCompleted may have run before rootView
        // existed, when updateView returned early and the new state was not drawn.
        mState = updateState();

        updateView();

        return rootView;
    }

    /**
     * Clicking the current step or a step not yet completed does nothing; only a finished,
     * unselected step asks to be navigated to.
     */
    protected void selectAction() {
        if (mItemNavigationCallback != null && mState == State.NOT_SELECTED_COMPLETED) {
            mItemNavigationCallback.selectItem(mPosition);
        }
    }

    /**
     * Redraws only when the flags map to a different state than the one last drawn.
     */
    public void notifyStateChanged() {
        int curState = updateState();
        if (curState != mState) {
            mState = curState;
            updateView();
        }
    }

    /**
     * Combines the two flags into one of four states; for example selected and not completed gives
     * SELECTED_INCOMPLETED (1), completed and not selected gives NOT_SELECTED_COMPLETED (2).
     */
    public int updateState() {
        if (isSelected) {
            if (isCompleted) {
                return State.SELECTED_COMPLETED;
            }

            return State.SELECTED_INCOMPLETED;
        }

        if (isCompleted) {
            return State.NOT_SELECTED_COMPLETED;
        }

        return State.NOT_SELECTED_INCOMPLETED;
    }

    @Override
    public void updateView() {

        // Before createView there are no child views; the pending state is drawn when createView
        // runs.
        if (rootView == null)
            return;

        // Each branch sets the badge, check image, title colour and connector line together, so a
        // state change overwrites what the previous state showed.
        if (mState == State.NOT_SELECTED_INCOMPLETED) {

            tvStep.setTextColor(Color.parseColor("#9A9A9A"));
            tvStep.setVisibility(View.VISIBLE);
            tvStep.setBackgroundResource(R.drawable.bg_circle_border);
            tvStep.setText(String.valueOf(mPosition + 1));
            vLine.setVisibility(View.INVISIBLE);
            tvTitleStep.setTextColor(Color.parseColor("#B7B7B7"));
            imgStep.setVisibility(View.GONE);

        } else if (mState == State.NOT_SELECTED_COMPLETED) {

            imgStep.setVisibility(View.VISIBLE);
            vLine.setVisibility(View.VISIBLE);
            tvTitleStep.setVisibility(View.VISIBLE);
            tvTitleStep.setTextColor(Color.parseColor("#B7B7B7"));
            tvStep.setVisibility(View.GONE);

        } else if (mState == State.SELECTED_INCOMPLETED) {

            tvStep.setVisibility(View.VISIBLE);
            tvStep.setBackgroundResource(R.drawable.bg_circle_dark);
            tvStep.setText(String.valueOf(mPosition + 1));
            tvStep.setTextColor(Color.parseColor("#FFFFFF"));
            imgStep.setVisibility(View.GONE);

            tvTitleStep.setVisibility(View.VISIBLE);
            tvTitleStep.setTextColor(Color.parseColor("#000000"));
            vLine.setVisibility(View.INVISIBLE);
        } else if (mState == State.SELECTED_COMPLETED) {

            imgStep.setVisibility(View.GONE);
            tvStep.setBackgroundResource(R.drawable.bg_circle_dark);
            tvStep.setText(String.valueOf(mPosition + 1));
            tvStep.setTextColor(Color.parseColor("#FFFFFF"));
            tvStep.setVisibility(View.VISIBLE);
            vLine.setVisibility(View.VISIBLE);

            tvTitleStep.setVisibility(View.VISIBLE);
            tvTitleStep.setTextColor(Color.parseColor("#000000"));
        }

        // The final step never shows a connector line, whatever its state.
        if (isLastItem) {
            vLine.setVisibility(View.INVISIBLE);
        }

    }


    public boolean isCompleted() {
        return isCompleted;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;

        notifyStateChanged();
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;

        notifyStateChanged();
    }

    public void setItemNavigationCallback(NavigationStepCallback itemNavigationCallback) {
        mItemNavigationCallback = itemNavigationCallback;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Read by updateView but does not trigger a redraw itself, so set it before createView.
     */
    public void setLastItem(boolean lastItem) {
        isLastItem = lastItem;
    }

    /**
     * States are plain int constants so they can be stored in mState and compared with ==.
     */
    public interface State {

        int NOT_SELECTED_INCOMPLETED = 0;
        int SELECTED_INCOMPLETED = 1;
        int NOT_SELECTED_COMPLETED = 2;
        int SELECTED_COMPLETED = 3;
    }
}
