/*
 * Base for one checkout step. It inflates a layout with a form container and a Next button, runs
 * initForms and then initAction, and starts hidden. Subclasses fill initForms and override
 * isValidate. checkComplete compares validity with isCompleted and calls setCompleteStep only when
 * it changes. setCompleteStep reports the new state and mPosition to StepCallback and restyles
 * Next. The base isValidate returns false, so a step that does not override it never completes.
 */
package com.bratedex.checkout.revieworder.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bratedex.R;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.checkout.revieworder.callback.StepCallback;

/**
 * Base step component
 */
public class StepComponent extends BaseComponent {

	protected LinearLayout llForms;
	protected Button btnNext;
	protected StepCallback mCallback;
	protected boolean isCompleted = false;

	@Override
	public View createView() {
		rootView = LayoutInflater.from(mContext).inflate(R.layout.component_step,
				null, false);
		llForms = (LinearLayout)rootView.findViewById(R.id.ll_forms);
		btnNext = (Button)rootView.findViewById(R.id.btn_next);
		// Both hooks run after the container and button are found, so subclasses can use llForms
		// and btnNext.
		initForms();
		initAction();
		// Hidden until the parent calls setVisible(true).
		rootView.setVisibility(View.GONE);

		return rootView;
	}

	protected void initForms() {
		// Init forms
	}

	protected void initAction() {
		this.btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isValidate()) {
					// After a valid tap, Next stops responding until setCompleteStep(true) or
					// setClickable(true) makes it clickable again.
					btnNext.setClickable(false);
					nextAction();
				}
			}
		});
	}

	/**
	 * Raise to method nextAction of callback
	 */
	protected void nextAction() {
		if (mCallback != null) {
			mCallback.nextAction();
		}
	}

	/**
	 * Method validate data of component
	 * @return Return true if component was inputted completed
	 */
	protected boolean isValidate() {
		return false;
	}

	/**
	 * Check completed for checking to active button
	 */
	protected void checkComplete() {
		boolean isValidate = isValidate();
		// Only changes are reported. For example, the first valid input moves false to true and
		// sends inputComplete(true, mPosition) once. Later edits that stay valid send nothing.
		if (isCompleted != isValidate) {
			isCompleted = isValidate;
			setCompleteStep(isCompleted);
		}
	}

	protected void setCompleteStep(boolean complete) {
		// Send status complete of this step to parent component
		if (mCallback != null) {
			mCallback.inputComplete(complete, mPosition);
		}
		if (complete) {
			// Update view button
			btnNext.setAlpha(1.0f);
			btnNext.setBackgroundResource(R.drawable.bg_button_remove);

			// Marking the step complete also makes Next clickable again after an earlier tap
			// disabled it.
			if (!btnNext.isClickable()) {
				btnNext.setClickable(true);
			}
		} else {
			// Going incomplete only swaps the background. Alpha and clickability are left as they
			// were.
			btnNext.setBackgroundResource(R.drawable.bg_button_next_register_inactive);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			rootView.setVisibility(View.VISIBLE);
		} else {
			rootView.setVisibility(View.GONE);
		}
	}

	public void setCallback(StepCallback callback) {
		mCallback = callback;
	}

	/**
	 * Does nothing before createView sets btnNext. The active style is applied only when the step
	 * is already completed.
	 */
	public void setClickable(boolean enable) {
		if (btnNext != null) {
			btnNext.setClickable(enable);

			if (isCompleted) {
				// Update view button
				btnNext.setAlpha(1.0f);
				btnNext.setBackgroundResource(R.drawable.bg_button_remove);
			}
		}
	}
}
