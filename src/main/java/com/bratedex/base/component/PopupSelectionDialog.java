/*
 * Dialog that lists dropdown item views with a close button. The caller sets the item list, then
 * calls show, which rebuilds the list views from the items each time.
 */
package com.bratedex.base.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratedex.R;

import java.util.ArrayList;

public class PopupSelectionDialog extends Dialog {

    protected ArrayList<ItemDropdownComponent> mListItemComponents;
    protected LinearLayout llSelections;

    public PopupSelectionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no items, the content view is not set and llSelections stays null, so updateView
        // draws nothing.
        if (mListItemComponents == null || mListItemComponents.size() <= 0) {
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_state);

        ImageView imgClose = (ImageView) findViewById(R.id.img_close);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        llSelections = (LinearLayout) findViewById(R.id.ll_states);
    }

    @Override
    public void show() {
        super.show();

        // Runs after super.show because onCreate, which finds llSelections, runs during the first
        // show.
        updateView();
    }

    protected void updateView() {
        if (llSelections == null) {
            return;
        }
        // Old views are removed and each item's createView is called again, so every opening
        // builds new item views.
        llSelections.removeAllViews();
        for (int index = 0; index < mListItemComponents.size(); index++) {
            ItemDropdownComponent item = mListItemComponents.get(index);

            llSelections.addView(item.createView());
        }
    }


    public void setListItemComponents(ArrayList<ItemDropdownComponent> listItemComponents) {
        mListItemComponents = listItemComponents;
    }
}
