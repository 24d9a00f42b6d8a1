/*
 * Builds a row of size choices from one option entity, creating one ValueSizeOptionComponent per
 * value and highlighting the child whose value matches the chosen one. A tap goes through
 * selectValue, which recolors every child and notifies the SizeOptionCallBack. The tap is then
 * broadcast through EventManager so other instances mirror the highlight without firing their own
 * callbacks. A second event lets outside code select a value, which both highlights it and
 * notifies the callback. getData and isSelectedOption read the selection back from the children's
 * flags, so nothing counts as selected until a tap or an event arrives.
 */
package com.bratedex.catalog.product.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bratedex.R;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.event.EventManager;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.catalog.product.callback.SizeOptionCallBack;
import com.bratedex.catalog.product.entity.OptionEntity;
import com.bratedex.catalog.product.entity.ValueOptionEntity;
import com.bratedex.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class SizeOptionsComponent  extends BaseComponent {

    protected OptionEntity mSizeOption;
    protected LinearLayout llSizeOptions;

    /**
     * Stays null when the option has no values; updateStateItemComponent, getData and
     * isSelectedOption check for that before iterating.
     */
    protected ArrayList<ValueSizeOptionComponent> mListComponents;
    protected SizeOptionCallBack mSizeOptionCallBack;

    public SizeOptionsComponent(OptionEntity sizeOption) {
        mSizeOption = sizeOption;
    }

    @Override
    public View createView() {
        rootView = LayoutInflater.from(mContext)
                .inflate(R.layout.component_size_options, null,false);

        llSizeOptions = (LinearLayout) rootView.findViewById(R.id.ll_size_options);

        // create sub component
        ArrayList<ValueOptionEntity> listValues = mSizeOption.getValues();
        if (listValues != null && listValues.size() > 0) {
            mListComponents = new ArrayList<>();
            for (int i = 0; i < listValues.size(); i++) {
                ValueOptionEntity valueOptionEntity = listValues.get(i);
                ValueSizeOptionComponent valueComponent = new ValueSizeOptionComponent(valueOptionEntity);
                // Each child's tap is first applied locally, highlighting it and notifying the
                // callback, then broadcast to sibling instances.
                valueComponent.setCallBack(new ValueSizeOptionCallBack() {
                    @Override
                    public void onChange(ValueOptionEntity valueOptionEntity) {
                        selectValue(valueOptionEntity);
                        dispatchEvent(valueOptionEntity);
                    }
                });
                mListComponents.add(valueComponent);

                // Children are added in the order of the option's values; calling createView here
                // assigns each child's label view, which setState later recolors.
                llSizeOptions.addView(valueComponent.createView());
            }
        }

        // listen for a size option selected from outside
        registerSelectOptionEvent();

        // listen for selections made by other size option components
        registerSelectOptionEventComponent();

        return rootView;
    }

    // notify for other size option component
    protected void dispatchEvent(ValueOptionEntity valueOptionEntity) {
        // The sender's id travels with the value so that receivers can ignore their own broadcast.
        HashMap<String, Object> options = new HashMap<>();
        options.put("value_option_entity", valueOptionEntity);
        options.put("id_component", mIDComponent);

        EventManager eventManager = EventManager.getInstance();
        eventManager.dispatchEvent("select_size_option_component", options);
    }

    protected void registerSelectOptionEventComponent() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both receivers expect the payload as a BaseData parcelable under event_data
                // inside the data bundle; a missing BaseData or map ends handling without effect.
                Bundle extras = intent.getBundleExtra("data");
                BaseData baseData = extras.getParcelable("event_data");
                if (baseData == null) {
                    return;
                }

                HashMap<String, Object> options = baseData.getData();
                if (options == null) {
                    return;
                }

                if (options.containsKey("value_option_entity") && options.containsKey("id_component")) {

                    String idComponent = (String)options.get("id_component");

                    // Events without a usable id, or sent by this same instance, are dropped; this
                    // instance already applied its own selection in selectValue before
                    // dispatching.
                    if (!Utils.validateString(idComponent) || idComponent.equals(mIDComponent))
                        return;

                    ValueOptionEntity valueOptionEntity = (ValueOptionEntity) options.get("value_option_entity");
                    // Only the highlight is mirrored here and the callback is not called, so a
                    // single tap notifies only the instance that was tapped.
                    updateStateItemComponent(valueOptionEntity);
                }
            }
        };

        EventManager eventManager = EventManager.getInstance();
        eventManager.registerEvent("option_component", "select_size_option_component", receiver);
    }


    protected void registerSelectOptionEvent() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getBundleExtra("data");
                BaseData baseData = extras.getParcelable("event_data");
                if (baseData == null) {
                    return;
                }

                HashMap<String, Object> options = baseData.getData();
                if (options == null) {
                    return;
                }

                // Outside selections carry no sender id, so this receiver applies them without a
                // sender check and also notifies the callback through selectValue.
                if (options.containsKey("value_option_entity")) {
                    ValueOptionEntity valueOption = (ValueOptionEntity) options.get("value_option_entity");
                    selectValue(valueOption);
                }

            }
        };

        EventManager eventManager = EventManager.getInstance();
        eventManager.registerEvent("option_component", "select_size_option", receiver);
    }

    protected void selectValue(ValueOptionEntity valueOptionEntity) {
        updateStateItemComponent(valueOptionEntity);


        // notify callback
        if (mSizeOptionCallBack != null)
            mSizeOptionCallBack.selectSize(valueOptionEntity);
    }

    /**
     * Matches children by value string and sets every child's state, so the previous highlight is
     * cleared: with values S, M and L and M chosen, M is set true while S and L are set false.
     */
    protected void updateStateItemComponent(ValueOptionEntity currentValueSelected) {
        if (mListComponents == null)
            return;
        for (int i =0; i< mListComponents.size(); i++) {
            ValueSizeOptionComponent valueComponent = mListComponents.get(i);

            String valueID = currentValueSelected.getValue();
            if (valueComponent.getIDComponent().equals(valueID)) {
                valueComponent.setState(true);
            } else
                valueComponent.setState(false);
        }
    }

    @Override
    public Object getData() {
        // Returns the entity of the first child whose flag is set, or null when none is selected
        // or there are no children.
        if (mListComponents != null && mListComponents.size() > 0) {
            for (int i = 0; i < mListComponents.size(); i++) {
                ValueSizeOptionComponent valueSizeOptionComponent = mListComponents.get(i);
                if (valueSizeOptionComponent.isSelected())
                    return valueSizeOptionComponent.getData();
            }
        }

        return null;
    }

    public boolean isSelectedOption() {
        if (mListComponents != null && mListComponents.size() > 0) {
            for (int i = 0; i < mListComponents.size(); i++) {
                if (mListComponents.get(i).isSelected())
                    return true;
            }
        }

        return false;
    }

    public OptionEntity getSizeOption() {
        return mSizeOption;
    }

    @Override
    public String getIDComponent() {
        return mSizeOption.getAttributeID();
    }

    public void setSizeOptionCallBack(SizeOptionCallBack sizeOptionCallBack) {
        mSizeOptionCallBack = sizeOptionCallBack;
    }
}
