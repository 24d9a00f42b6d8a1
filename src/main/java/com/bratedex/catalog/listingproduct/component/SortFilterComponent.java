/*
 * Renders one sort or filter control in a product listing: a label, a title that sums up the
 * chosen options, and a caret that opens a SortFilterPopup of the attribute's options. Selections
 * are kept in mValueSelected as a list of string keys, where a sort option's key is its value
 * followed by its direction. The title, the popup's preselection and getData all use that same key
 * scheme. setAttribute and setType must run before createView. A pick in the popup flows back
 * through PopupCallback into selectedValueChanged and then on to the host's SortFilterCallback.
 */
package com.bratedex.catalog.listingproduct.component;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.FilterGroup;
import com.bratedex.base.network.SortItem;
import com.bratedex.catalog.listingproduct.entity.Attribute;
import com.bratedex.common.Utils;

import java.util.ArrayList;

public class SortFilterComponent extends BaseComponent {

    /**
     * mType takes one of these; SORT_COMPONENT makes every option key value+dir, while
     * FILTER_COMPONENT uses the value alone.
     */
    public interface Type{
        int SORT_COMPONENT = 1;
        int FILTER_COMPONENT = 2;
    }

    protected TextView tvPreTitle,tvTitle;
    protected ImageView imgCaret;
    /**
     * When false, taps on the view are ignored; see setActive.
     */
    protected boolean isActive = true;
    protected int mCaretDown = R.drawable.icon_caret_down;
    protected int mCaretUp = R.drawable.icon_caret_up;

    protected SortFilterPopup mPopup;

    protected SortFilterCallback mCallback;

    /**
     * Passed to the popup inside createView, so a later setType does not change how the popup
     * builds its keys.
     */
    protected int mType = SortFilterComponent.Type.FILTER_COMPONENT;

    protected Attribute mAttribute;

    public SortFilterComponent() {
    }

    @Override
    public View createView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_sort_filter,null,false);

        tvPreTitle = rootView.findViewById(R.id.tv_pre_title);
        imgCaret = (ImageView) rootView.findViewById(R.id.img_caret);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);

        createTitle();

        // mValueSelected reaches the popup for preselection only when it is an ArrayList;
        // otherwise the popup starts with nothing checked.
        ArrayList<String> mListSelectedOptions = null;
        if(this.mValueSelected != null && mValueSelected instanceof ArrayList){
            mListSelectedOptions = (ArrayList<String>) mValueSelected;
        }

        // Throws if setAttribute was not called first; the popup loops over this list, so it must
        // not be null.
        ArrayList<Entity> mListAttributeOptions = mAttribute.getListAttributeOptions();
        mPopup = new SortFilterPopup(mContext,mListAttributeOptions,mListSelectedOptions,mType);
        // When an option is picked, the popup calls dismiss before onChanged, so the host sees
        // onShowPopup(false) before onSelected.
        mPopup.setCallback(new PopupCallback() {
            @Override
            public void dismiss() {
                animationImageCaret(false);
                if(mCallback !=null){
                    mCallback.onShowPopup(false,mIDComponent);
                }
            }

            @Override
            public void onChanged(boolean isSelected, Entity data) {
                animationImageCaret(false);

                if(mCallback !=null){
                    // The pick is recorded only when a host callback is set, and the title is not
                    // redrawn here; it changes only when updateView runs createTitle again.
                    selectedValueChanged(isSelected,data);
                    mCallback.onSelected();
                }
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles the popup: an open popup is closed through stop(), which fires the
                // dismiss callback above; opening notifies the host first and then shows the
                // popup.
                if(isActive){
                    if(mPopup.isShowing()){
                        stop();
                    } else {
                        if(mCallback!= null){
                            mCallback.onShowPopup(true,mIDComponent);
                        }

                        showSortPopup(v);
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Builds the header text from mAttribute and mValueSelected; updateView reruns it after the
     * selection changes.
     */
    protected void createTitle(){
        String label = mAttribute.getLabel();
        // If the label is not valid, the pre-title keeps whatever text it already had.
        if(Utils.validateString(label)){
            tvPreTitle.setText(label + ": ");
        }

        ArrayList<Entity> listAttributeOptions = mAttribute.getListAttributeOptions();
        String title = initTitle(listAttributeOptions);

        // ALL is shown when there is no usable title, for example when initTitle returns null
        // because mValueSelected is null.
        if(!Utils.validateString(title)){
            tvTitle.setText("ALL");
            return;
        }

        tvTitle.setText(title);
    }

    /**
     * Joins the labels of selected options in the attribute's own order, not in the order they
     * were picked. Example: filter options red/Red, green/Green and blue/Blue with mValueSelected
     * [blue, red] build Red,Blue, and then the trailing comma is dropped to give Red,Blue.
     */
    protected String initTitle(ArrayList<Entity> listAttributeOptions){
        if(mValueSelected == null || listAttributeOptions == null){
            return null;
        }

        StringBuilder sb = new StringBuilder();

        int length = listAttributeOptions.size();
        for (int i = 0; i < length; i++) {
            Entity option = listAttributeOptions.get(i);
            String value = option.getString("value");
            // A sort key is value followed by dir, for example price and asc give priceasc, which
            // matches what selectedValueChanged stores.
            if(mType == SortFilterComponent.Type.SORT_COMPONENT){
                String dir = option.getString("dir");
                value = value+dir;
            }

            if(Utils.validateString(value)){
                if(isInSelectedValues(value)){
                    sb.append(option.getString("label"));
                    sb.append(",");
                }
            }
        }

        String title = sb.toString();

        title = removeLastCharacterTitle(title);

        return title;
    }

    /**
     * Strips only a single trailing comma; a title that does not end in a comma is returned
     * unchanged.
     */
    protected String removeLastCharacterTitle(String title){
        if(Utils.validateString(title)){
            int lengthTitle = title.length();
            char lastCharacter =title.charAt(lengthTitle - 1);
            if(lastCharacter == ','){
                title = title.substring(0,lengthTitle-1);
            }
        }

        return title;
    }

    /**
     * Applies one popup pick to mValueSelected, using the same key as initTitle.
     */
    protected void selectedValueChanged(boolean isSelected,Entity option){
        if(mValueSelected == null){
            mValueSelected = new ArrayList<String>();
        }

        String value = option.getString("value");

        if(mType == SortFilterComponent.Type.SORT_COMPONENT){
            String dir = option.getString("dir");
            value +=dir;
        }

        // For single-select attributes the old list is replaced, so a pick leaves only the new key
        // and an unpick leaves an empty list.
        if(!mAttribute.isMultiSelect()){
            mValueSelected = new ArrayList<String>();
        }

        if(isSelected){

            ((ArrayList)mValueSelected).add(value);
        } else {
            // ArrayList.remove(Object) drops only the first equal entry.
            if(isInSelectedValues(value)){
                ((ArrayList)mValueSelected).remove(value);
            }
        }
    }

    /**
     * Casts mValueSelected to ArrayList without a check, so any non-null value must be a list; a
     * null selection or an invalid key gives false.
     */
    protected boolean isInSelectedValues(String value){

        if(Utils.validateString(value) && mValueSelected != null){
            return ((ArrayList) mValueSelected).contains(value);
        }

        return false;
    }

    protected void showSortPopup(View anchor){
        animationImageCaret(true);

        // Set height popup sort filter
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            //calculate the available space on the screen
            Rect anchorRect = new Rect();
            anchor.getGlobalVisibleRect(anchorRect);
            // On API 25 and above, the popup height is cut to the space below the anchor. With a
            // 1920 px display, an anchor top of 300 and a height of 120, the height is 1920 - 420
            // = 1500. Below API 25 it stays MATCH_PARENT from the popup's constructor.
            int topOfDropDown = anchorRect.top + anchor.getHeight();

            // Needs a current activity from Manager; the display height comes from that activity's
            // window manager.
            WindowManager wm = (WindowManager) Manager.getInstance().getCurrentActivity().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int heightDisplay = display.getHeight();
            mPopup.setHeight(heightDisplay - topOfDropDown);
        }

        mPopup.showAsDropDown(anchor);
    }

    /**
     * Turns the caret a quarter turn about its centre over 300 ms, counterclockwise on open and
     * clockwise on close. No fill-after is set, so the rotation is undone at the end, and the
     * drawable swap in onAnimationEnd gives the lasting up or down caret.
     */
    protected void animationImageCaret(boolean isShow){
        final RotateAnimation rotateAnimation;
        if(isShow){
            rotateAnimation = new RotateAnimation(0, -90f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }else {
            rotateAnimation = new RotateAnimation(0,90f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF,0.5f);
        }

        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(isShow){
                    imgCaret.setImageResource(mCaretUp);
                } else {
                    imgCaret.setImageResource(mCaretDown);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        rotateAnimation.setDuration(300);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        imgCaret.startAnimation(rotateAnimation);
    }

    /**
     * Call after createView, since it changes rootView's alpha; inactive views are dimmed to 0.8
     * and ignore taps.
     */
    public void setActive(boolean active) {
        isActive = active;
        if(isActive){
            rootView.setAlpha(1f);
        } else {
            rootView.setAlpha(0.8f);
        }
    }

    public void setCallback(SortFilterCallback callback){
        mCallback = callback;
    }

    /**
     * Needs createView first for mPopup, and returns null when no popup row is checked. For sort,
     * it builds one SortItem from the value and dir of each checked option. For filter, it builds
     * a FilterGroup with one eq item per key in mValueSelected, under the attribute code, so that
     * result follows mValueSelected rather than the checked rows.
     */
    @Override
    public Object getData() {
        ArrayList<Entity> options = (ArrayList<Entity>) mPopup.getData();

        if(options != null && options.size() > 0){
            if(mType == SortFilterComponent.Type.SORT_COMPONENT){
                ArrayList<SortItem> listSortItems = new ArrayList<SortItem>();
                for (int i = 0; i < options.size(); i++) {
                    Entity option  = options.get(i);
                    String value = option.getString("value");
                    String dir = option.getString("dir");

                    SortItem sortItem = new SortItem(value,dir);
                    listSortItems.add(sortItem);
                }

                return listSortItems;
            } else {
                FilterGroup filterGroup = new FilterGroup();
                String code = mAttribute.getCode();
                ArrayList<String> listValues = new ArrayList<String>();
                if (mValueSelected != null && mValueSelected instanceof ArrayList){
                    listValues = (ArrayList<String>) mValueSelected;
                }
                for (int i = 0; i < listValues.size(); i++){
                    String value = listValues.get(i);
                    filterGroup.addFilterItem(code,value,"eq");
                }

                return filterGroup;
            }
        }

        return null;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setAttribute(Attribute attribute) {
        this.mAttribute = attribute;
    }

    /**
     * Throws if setAttribute was never called.
     */
    public String getAttributeCode(){
        return mAttribute.getCode();
    }

    /**
     * Dismissing runs the popup's dismiss callback, so the caret resets and the host gets
     * onShowPopup(false).
     */
    public void stop(){

        if(mPopup!= null && mPopup.isShowing()){
            mPopup.dismiss();
        }
    }

    /**
     * Rebuilds only the title; the popup's checkboxes are left as they are.
     */
    @Override
    public void updateView() {
        createTitle();
    }
}
