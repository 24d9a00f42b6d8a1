/*
 * Payment row for PayPal. On top of the base row setup, it shows the icon and an underlined guide
 * text that opens a PayPal explanation page in the browser. updateView redraws the icon as
 * black-tinted when the row is selected and plain otherwise.
 */
package com.bratedex.checkout.revieworder.component;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.braintreepayments.api.BraintreeFragment;
import com.bratedex.R;
import com.bratedex.base.manager.Manager;

public class PaypalComponent extends PaymentMethodComponent {

	protected BraintreeFragment mBraintreeFragment;
	protected String mNonce;

	@Override
	protected void initData() {
		super.initData();
		imgIcon.setVisibility(View.VISIBLE);
		tvGuide.setVisibility(View.VISIBLE);
		// OR-ing keeps the paint flags the text already has and adds only the underline.
		tvGuide.setPaintFlags(tvGuide.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tvGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openGuidePaypal();
			}
		});
	}

	protected void openGuidePaypal() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.paypal.com/ms/webapps/mpp/what-is-paypal"));
		// The browser is launched from the activity that Manager reports as current, not from a
		// context held by this row.
		Manager.getInstance().getCurrentActivity().startActivity(browserIntent);
	}

	@Override
	public void updateView() {
		// The base row updates its selection display first, then this method replaces the icon
		// image.
		super.updateView();
		if (isSelected) {
			Drawable drawable = Manager.getInstance().getCurrentActivity().getDrawable(R.drawable.ic_paypal);
			// SRC_ATOP keeps the icon's shape (its alpha) and paints it in solid black.
			drawable.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
			imgIcon.setImageDrawable(drawable);
		} else {
			imgIcon.setImageResource(R.drawable.ic_paypal);
		}
	}
}
