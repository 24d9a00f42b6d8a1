/*
 * Base for view components, holding the activity context taken at construction, a root view, an
 * ordering position, a visibility flag, an id string and a selected value. Subclasses override
 * createView to build rootView and getData to return their value; the base versions just return
 * the stored view and null. updateView turns the visibility flag into the root view's visibility,
 * and compareTo orders components by position.
 */
package com.bratedex.base.component;

import android.content.Context;
import android.view.View;

import com.bratedex.base.manager.Manager;

public class BaseComponent implements Comparable<BaseComponent> {

    protected Context mContext;
    protected View rootView;
    protected int mPosition;
    protected boolean isVisible = true;
    protected String mIDComponent;
    protected Object mValueSelected;

    /**
     * The context is whatever the manager reports as the current activity at the moment of
     * construction.
     */
    public BaseComponent() {
        this.mContext = Manager.getInstance().getCurrentActivity();
    }

    public View createView() {
        return rootView;
    }

    public Object getValueSelected() {
        return mValueSelected;
    }

    public void setValueSelected(Object mValueSelected) {
        this.mValueSelected = mValueSelected;
    }

    public String getIDComponent() {
        return mIDComponent;
    }

    public void setIDComponent(String mIDComponent) {
        this.mIDComponent = mIDComponent;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        this.isVisible = visible;
    }

    @Override
    public int compareTo(BaseComponent component) {
        // Subtracts this position from the other's, so sorting gives descending position: this at
        // 1 and other at 3 gives 3 - 1 = 2 > 0, placing 3 first; a null argument compares as
        // equal.
        if (component != null)
            return component.getPosition() - this.getPosition();
        else
            return 0;
    }

    /**
     * Uses GONE, not INVISIBLE, so a hidden component takes no layout space; nothing happens
     * before rootView is set.
     */
    public void updateView() {
        if (rootView != null) {
            if (isVisible)
                rootView.setVisibility(View.VISIBLE);
            else
                rootView.setVisibility(View.GONE);
        }
    }

    public View getRootView() {
        return rootView;
    }

    public Object getData() {
        return null;
    }

    public void removeAllView() {

    }

}
