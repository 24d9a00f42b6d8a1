/*
 * Checkout step that collects email, last name and first name in a FormComponent inside the base
 * step layout. Each field's change callback calls checkComplete, so StepComponent checks the form
 * again and restyles the Next button. Next moves on only when the form validates, and getData
 * hands back the form's data.
 */
package com.bratedex.checkout.revieworder.component;

import android.text.InputType;
import android.view.View;
import android.widget.RelativeLayout;

import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.component.EdittextComponent;
import com.bratedex.base.component.FormComponent;
import com.bratedex.base.validator.EmailValidator;
import com.bratedex.common.Utils;

/**
 * Personal details component
 */
public class PersonalDetailComponent extends StepComponent {

	protected FormComponent mPersonalForm;

	@Override
	protected void initForms() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)llForms.getLayoutParams();
		// Adds a 30dp top margin. The cast requires llForms' parent in the step layout to be a
		// RelativeLayout.
		layoutParams.topMargin = Utils.dpToPx(30);
		llForms.setLayoutParams(layoutParams);
		mPersonalForm = new FormComponent();
		initRowComponent();
		llForms.addView(mPersonalForm.createView());
	}

	@Override
	protected void initAction() {
		// Replaces the base click handler. Unlike the base, it does not make Next non-clickable
		// after a valid tap, so each valid tap calls nextAction again.
		this.btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isValidate()) {
					nextAction();
				}
			}
		});
	}

	/**
	 * Init rows for form
	 */
	protected void initRowComponent() {
		EdittextComponent emailComponent = new EdittextComponent();
		// Both flags are combined so the keyboard is a text keyboard with the email variation.
		emailComponent.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
		emailComponent.setPlaceHolder("Enter email");
		emailComponent.setTitle("Email");
		emailComponent.setKey("email");
		emailComponent.setCallBack(new InputCallBack() {
			@Override
			public void onChanged(boolean status, Object value) {
				checkComplete();
			}
		});
		// Only the email field gets a validator here. The two name fields have none set in this
		// method.
		emailComponent.setValidator(new EmailValidator());
		mPersonalForm.addComponent(emailComponent);

		EdittextComponent lastNameComponent = new EdittextComponent();
		lastNameComponent.setPlaceHolder("Enter last name");
		lastNameComponent.setTitle("Last name");
		lastNameComponent.setKey("lastname");
		lastNameComponent.setCallBack(new InputCallBack() {
			@Override
			public void onChanged(boolean status, Object value) {
				checkComplete();
			}
		});
		mPersonalForm.addComponent(lastNameComponent);

		EdittextComponent firstNameComponent = new EdittextComponent();
		firstNameComponent.setPlaceHolder("Enter first name");
		firstNameComponent.setTitle("First name");
		firstNameComponent.setKey("firstname");
		firstNameComponent.setCallBack(new InputCallBack() {
			@Override
			public void onChanged(boolean status, Object value) {
				checkComplete();
			}
		});
		mPersonalForm.addComponent(firstNameComponent);
	}

	@Override
	protected boolean isValidate() {
		// Both checkComplete and the Next handler depend on this result, so the form's validation
		// decides whether the step is complete.
		return mPersonalForm.validate();
	}

	@Override
	public Object getData() {
		return mPersonalForm.getData();
	}
}
