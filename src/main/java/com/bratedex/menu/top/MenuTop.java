/*
 * Drives one shared toolbar. After init binds its child views, screens call the setters to show or
 * hide the back arrow, titles, action icon, done, close and search controls, and resetToDefault
 * returns them to a baseline. setTitlePage centres the title, then after layout switches it to
 * start alignment if it would collide with the start action area. The search panel must be
 * attached with setLlInputSearchArea before the search icon is tapped, because showSearchInputArea
 * and the text watcher use views bound there. Typing more than two characters requests suggestions
 * through SearchModel, and submitting a keyword or tapping a suggestion row navigates through
 * Manager.
 */
package com.bratedex.menu.top;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bratedex.R;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.common.Utils;
import com.bratedex.search.model.SearchModel;

import java.util.ArrayList;

public class MenuTop {

    /**
     * Created on the first getInstance call, without synchronization, so every caller shares one
     * set of bound views and listeners.
     */
    private static MenuTop instance;

    /**
     * Optional override for the back arrow; when null the arrow falls back to
     * Manager.backToPreviousPage.
     */
    protected MenuTopBackCallback mBackCallback;

    protected Toolbar mToolbar;

    /**
     * Bound from the toolbar in initView; imgClose, tvDone and tvTitlePageSmall are null-checked
     * in places because the toolbar layout may not contain them.
     */
    protected ImageView imgBack, imgSearch, imgClose, imgAction;
    protected TextView tvTitlePage, tvTitlePageSmall, tvDone, tvPreTitle;
    /**
     * Supplied by callers through setters and null until then, which is why resetToDefault and
     * toggleExtendView check them first.
     */
    protected LinearLayout llExtend, llParentExtend;
    /**
     * Bound only by setLlInputSearchArea and initSearchAreaView, so search methods fail if called
     * before that.
     */
    protected LinearLayout llInputSearchArea, llSuggestionSearch;

    protected ImageView imgInputSearch;
    protected EditText edtInputSearch;

    /**
     * Containers on either side of the title; their edges serve as anchors and overlap limits when
     * the title and action icon are repositioned.
     */
    protected RelativeLayout rltActionStart, rltActionEnd;

    public static MenuTop getInstance() {
        if (instance == null) {
            instance = new MenuTop();
        }
        return instance;
    }

    /**
     * Must run before any other instance method, since the setters dereference the views initView
     * binds; calling it again rebinds every toolbar field to the new toolbar.
     */
    public void init(Toolbar menuToop) {
        mToolbar = menuToop;
        initView();
    }

    /**
     * Restores the baseline look: a white 24sp title on a black bar, hidden back, action,
     * pre-title, close, done and small title, an emptied extend area and a closed search panel.
     */
    public void resetToDefault() {
        tvTitlePage.setVisibility(View.VISIBLE);
        tvTitlePage.setTextColor(Color.WHITE);
        tvTitlePage.setTextSize(24);

        // INVISIBLE rather than GONE keeps the arrow's space, so the start area keeps its width
        // and the title layout does not shift.
        imgBack.setVisibility(View.INVISIBLE);
        imgBack.setImageResource(R.drawable.ic_back);

        tvPreTitle.setVisibility(View.GONE);
        tvPreTitle.setTextColor(Color.WHITE);

        imgAction.setVisibility(View.GONE);

        mToolbar.setBackgroundColor(Color.BLACK);

        imgSearch.setVisibility(View.VISIBLE);
        imgSearch.setImageResource(R.drawable.ic_search_top);

        if (tvTitlePageSmall != null)
            tvTitlePageSmall.setVisibility(View.GONE);

        if (tvDone != null)
            tvDone.setVisibility(View.GONE);

        if (imgClose != null) {
            imgClose.setVisibility(View.INVISIBLE);
            imgClose.setImageResource(R.drawable.icon_close);
        }
        if (llExtend != null)
            llExtend.removeAllViews();

        if (llParentExtend != null)
            llParentExtend.setVisibility(View.GONE);

        if (llInputSearchArea != null)
            llInputSearchArea.setVisibility(View.GONE);

        // This overrides the VISIBLE set above, so after a reset the search icon stays hidden
        // until enableSearch(true) is called.
        imgSearch.setVisibility(View.GONE);

        // Passing null only clears the click handlers; neither call re-shows its view when the
        // listener is null.
        setListenerActionButton(null);
        setListenerTitlePage(null);

    }

    protected void initView() {
        imgBack = mToolbar.findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBackCallback != null) {
                    mBackCallback.backAction();
                } else
                    Manager.getInstance().backToPreviousPage();
            }
        });

        tvPreTitle = mToolbar.findViewById(R.id.tv_pre_title);

        tvPreTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pre-title always navigates back through Manager and ignores any
                // mBackCallback set for the arrow.
                Manager.getInstance().backToPreviousPage();
            }
        });

        tvTitlePage = mToolbar.findViewById(R.id.tv_title_page);

        imgAction = mToolbar.findViewById(R.id.img_action);

        imgSearch = mToolbar.findViewById(R.id.img_search_top);

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchInputArea();
            }
        });

        tvDone = mToolbar.findViewById(R.id.tv_done);

        imgClose = mToolbar.findViewById(R.id.img_close_menu_top);

        tvTitlePageSmall = mToolbar.findViewById(R.id.tv_title_page_small);

        // The search icon starts hidden; screens opt in with enableSearch.
        imgSearch.setVisibility(View.GONE);

        rltActionStart = mToolbar.findViewById(R.id.rlt_action_start);

        rltActionEnd = mToolbar.findViewById(R.id.rlt_action_end);

    }

    /**
     * Focus is requested before showSoftInput because the keyboard attaches to the focused view;
     * this needs setLlInputSearchArea to have run first.
     */
    protected void showSearchInputArea() {
        llInputSearchArea.setVisibility(View.VISIBLE);
        edtInputSearch.requestFocus();
        InputMethodManager imm = (InputMethodManager) Manager.getInstance().getCurrentActivity().
                getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edtInputSearch, InputMethodManager.SHOW_IMPLICIT);

    }

    protected void hideSearchInputArea() {
        llInputSearchArea.setVisibility(View.GONE);
    }

    public void enableBackButton(boolean value) {
        if (value)
            imgBack.setVisibility(View.VISIBLE);
        else
            imgBack.setVisibility(View.INVISIBLE);
    }

    /**
     * A string that fails Utils.validateString hides the pre-title instead of showing empty text.
     */
    public void setPreTitle(String title) {
        if (Utils.validateString(title)) {
            if (tvPreTitle.getVisibility() != View.VISIBLE)
                tvPreTitle.setVisibility(View.VISIBLE);
            tvPreTitle.setText(title);
        } else
            tvPreTitle.setVisibility(View.GONE);

    }

    /**
     * The text is trimmed and upper-cased, e.g. " shoes " becomes "SHOES"; the title is first
     * centred, and a one-shot layout listener then checks it for overlap.
     */
    public void setTitlePage(String title) {
        if (Utils.validateString(title)) {
            tvTitlePage.setVisibility(View.VISIBLE);
            tvTitlePage.setText(title.trim().toUpperCase());

            setTitlePageParam(true);

            ViewTreeObserver vto = tvTitlePage.getViewTreeObserver();

            // once laid out, fall back to start alignment if the centered title overlaps the start actions
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes the check run once per setTitlePage call;
                    // otherwise each later layout pass would rerun it and listeners would pile up
                    // on repeated calls.
                    tvTitlePage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Log.e("MenTop", "tvTitlePage LayoutChange");
                    // getLeft is the title's left x coordinate, not a width. With the title's left
                    // edge at 40px and the start area's right edge at 56px, 40 < 56, so the title
                    // switches to start alignment.
                    int wTitlePage = tvTitlePage.getLeft();
                    if (rltActionStart != null) {
                        int wStartOfActionStart = rltActionStart.getRight();
                        if (wTitlePage < wStartOfActionStart) {
                            setTitlePageParam(false);
                        }
                    }
                }
            });

        }
        else {
            tvTitlePage.setVisibility(View.GONE);
        }
    }

    /**
     * Builds fresh LayoutParams each time, so earlier rules are dropped entirely. true centres the
     * title on both axes and re-anchors the 24dp action icon just after it; false anchors the
     * title after the start area with an end ellipsis and leaves the icon's params alone.
     */
    protected void setTitlePageParam(boolean align) {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (align) {
            param.addRule(RelativeLayout.CENTER_HORIZONTAL);
            param.addRule(RelativeLayout.CENTER_VERTICAL);
            tvTitlePage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            int width = Utils.dpToPx(24);
            RelativeLayout.LayoutParams paramActionButton = new RelativeLayout.LayoutParams(width, width);
            paramActionButton.addRule(RelativeLayout.END_OF, tvTitlePage.getId());
            paramActionButton.addRule(RelativeLayout.CENTER_VERTICAL);
            imgAction.setLayoutParams(paramActionButton);
        } else {
            // Needs rltActionStart bound; the false branch is reached only from the overlap check,
            // which has already tested it for null.
            param.addRule(RelativeLayout.END_OF, rltActionStart.getId());
            param.addRule(RelativeLayout.CENTER_VERTICAL);
            tvTitlePage.setEllipsize(TextUtils.TruncateAt.END);
            tvTitlePage.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        Log.e("MenTop", "tvTitlePage setLayoutParam");
        tvTitlePage.setLayoutParams(param);
        tvTitlePage.invalidate();
    }

    /**
     * One-shot check after the next layout. If the visible action icon's right edge passes the end
     * area's left edge, it pins the icon just before the end area and squeezes the title between
     * the start area and the icon, ellipsized.
     */
    protected void addImgActionLayoutChange() {
        if (imgAction != null) {
            ViewTreeObserver vto = imgAction.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    imgAction.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Log.e("MenTop", "imgAction LayoutChange");
                    if (imgAction.getVisibility() == View.VISIBLE) {
                        if (rltActionEnd != null) {
                            int xEndImageAction = imgAction.getRight();
                            int sStartOfActionEnd = rltActionEnd.getLeft();
                            Log.e("MenTop", "imgAction visible xEndImageAction " + xEndImageAction + " sStartOfActionEnd " + sStartOfActionEnd);
                            // Example: icon right at 300px and end area left at 280px gives 300 >
                            // 280, so both views are re-anchored; equal edges are left as they
                            // are.
                            if (xEndImageAction > sStartOfActionEnd) {
                                Log.e("MenTop", "imgAction set param");
                                int width = Utils.dpToPx(24);
                                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, width);
                                param.addRule(RelativeLayout.START_OF, rltActionEnd.getId());
                                param.addRule(RelativeLayout.CENTER_VERTICAL);
                                imgAction.setLayoutParams(param);

                                RelativeLayout.LayoutParams paramTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                paramTitle.addRule(RelativeLayout.START_OF, imgAction.getId());
                                paramTitle.addRule(RelativeLayout.END_OF, rltActionStart.getId());
                                paramTitle.addRule(RelativeLayout.CENTER_VERTICAL);

                                tvTitlePage.setEllipsize(TextUtils.TruncateAt.END);
                                tvTitlePage.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                                tvTitlePage.setLayoutParams(paramTitle);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Always hides the large title, even when pageName is invalid, so at most one of the two
     * titles is shown.
     */
    public void setTitlePageSmall(String pageName) {
        tvTitlePage.setVisibility(View.GONE);
        if (Utils.validateString(pageName)) {
            tvTitlePageSmall.setVisibility(View.VISIBLE);
            tvTitlePageSmall.setText(pageName);
        } else {
            tvTitlePageSmall.setVisibility(View.GONE);
        }
    }

    /**
     * Enabling also resets the icon to the vertical drawable, undoing any swap made by
     * animationImageCaret.
     */
    public void enableActionButton(boolean value) {
        if (value) {
            imgAction.setVisibility(View.VISIBLE);
            imgAction.setImageResource(R.drawable.ic_action_top_vertical);
        } else
            imgAction.setVisibility(View.GONE);
    }

    /**
     * A non-null listener also shows the action icon; null removes the handler but leaves its
     * visibility as it is.
     */
    public void setListenerActionButton(View.OnClickListener listener) {

        if (listener != null) {
            enableActionButton(true);
        }
        imgAction.setOnClickListener(listener);
    }

    /**
     * A non-null listener forces the title visible so it can be tapped; null leaves visibility
     * unchanged.
     */
    public void setListenerTitlePage(View.OnClickListener listener) {

        if (tvTitlePage != null) {
            if (listener != null) {
                if (tvTitlePage.getVisibility() != View.VISIBLE)
                    tvTitlePage.setVisibility(View.VISIBLE);
            }
        }

        tvTitlePage.setOnClickListener(listener);
    }

    public void setExtendView(LinearLayout extendView) {
        llExtend = extendView;
    }

    public LinearLayout getExtendView() {
        return llExtend;
    }

    public void setLlParentExtend(LinearLayout mLlParentExtend) {
        llParentExtend = mLlParentExtend;
    }

    /**
     * Chooses expand or collapse from the parent's current visibility and rotates the action icon
     * in the matching direction at the same time.
     */
    public void toggleExtendView() {
        if (llParentExtend != null) {
            if (llParentExtend.getVisibility() != View.VISIBLE) {
                animationImageCaret(true);
                Utils.expandExtendView(llParentExtend);
            } else {
                animationImageCaret(false);
                Utils.collapseExtendView(llParentExtend);
            }

        }
    }

    /**
     * Rotates the action icon about its centre, -90 degrees when opening and +90 when closing,
     * over 300 ms at a constant rate. The animation does not keep its end transform, so the view
     * snaps back when it finishes, and the drawable swap in onAnimationEnd supplies the final
     * orientation.
     */
    protected void animationImageCaret(final boolean isShow) {
        RotateAnimation anim = null;
        if (isShow)
            anim = new RotateAnimation(0, -90,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        else
            anim = new RotateAnimation(0, 90,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isShow)
                    imgAction.setImageResource(R.drawable.ic_action_top);
                else
                    imgAction.setImageResource(R.drawable.ic_action_top_vertical);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        anim.setDuration(300);
        anim.setInterpolator(new LinearInterpolator());
        imgAction.startAnimation(anim);

    }

    /**
     * Switches to a white bar with black text and dark back, search and close icons; the action
     * icon and small title are not restyled, and resetToDefault restores the dark scheme.
     */
    public void changeToTransparent() {

        mToolbar.setBackgroundColor(Color.WHITE);
        tvTitlePage.setTextColor(Color.BLACK);
        imgBack.setImageResource(R.drawable.ic_back_top_dark);
        imgSearch.setImageResource(R.drawable.ic_search_dark);
        tvPreTitle.setTextColor(Color.BLACK);

        if (imgClose != null) {
            imgClose.setImageResource(R.drawable.icon_close_black);
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Returns the shown text, which is the upper-cased form when it was set through setTitlePage.
     */
    public String getTitlePage() {
        return tvTitlePage.getText().toString();
    }

    public String getPreTitlePage() {
        return tvPreTitle.getText().toString();
    }

    public void enableSearch(boolean value) {
        if (value)
            imgSearch.setVisibility(View.VISIBLE);
        else
            imgSearch.setVisibility(View.GONE);
    }

    public void enableTitlePage(boolean value) {
        if (value)
            tvTitlePage.setVisibility(View.VISIBLE);
        else
            tvTitlePage.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE keeps the toolbar's space in the layout, so content below it does not move up.
     */
    public void showMenu(boolean value) {
        if (value) {
            mToolbar.setVisibility(View.VISIBLE);
        } else
            mToolbar.setVisibility(View.INVISIBLE);
    }

    /**
     * A null listener hides Done but does not clear its previous handler.
     */
    public void setDoneListener(View.OnClickListener listener) {

        if (listener != null) {
            tvDone.setVisibility(View.VISIBLE);
            tvDone.setOnClickListener(listener);
        } else
            tvDone.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the layout has no close icon. A non-null listener also hides search, since
     * the X takes its place; null does not bring search back.
     */
    public void setCloseListener(View.OnClickListener listener) {
        if (imgClose != null) {
            if (listener != null) {
                imgClose.setVisibility(View.VISIBLE);
                imgClose.setOnClickListener(listener);
                // WE WILL USE THIS X FOR CLOSE
                // DONOT NEED SEARCH
                imgSearch.setVisibility(View.GONE);
            } else
                imgClose.setVisibility(View.INVISIBLE);
        }
    }

    public void setBackCallback(MenuTopBackCallback callback) {
        mBackCallback = callback;
    }

    /**
     * Tapping the panel's background hides the keyboard and closes the panel. The header has its
     * own listener, which only logs, so taps on the header are consumed there and do not close the
     * panel.
     */
    public void setLlInputSearchArea(LinearLayout llInputSearchArea) {
        this.llInputSearchArea = llInputSearchArea;

        LinearLayout llHeader = llInputSearchArea.findViewById(R.id.ll_header_search_input);

        llHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("MenuTop", "click on search header");
            }
        });

        llInputSearchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard();
                hideSearchInputArea();
            }
        });

        initSearchAreaView();
    }

    /**
     * Wires the search icon and the keyboard's search action to searchAction, and the text watcher
     * to suggestion requests.
     */
    protected void initSearchAreaView() {
        imgInputSearch = llInputSearchArea.findViewById(R.id.img_search_input);

        imgInputSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchAction();
            }
        });

        edtInputSearch = llInputSearchArea.findViewById(R.id.edt_search_input);
        edtInputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only text longer than two characters is sent: "abc" requests suggestions, "ab"
                // does not. Each qualifying change starts its own request, and each response
                // renders the rows for the keyword it was sent with.
                if (s != null && s.length() > 2) {
                    getSuggestion(s.toString());
                }
            }
        });


        edtInputSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action so the keyboard does not handle it
                // further; other actions fall through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchAction();
                    return true;
                }
                return false;
            }
        });

        llSuggestionSearch = llInputSearchArea.findViewById(R.id.ll_suggestion_search);
    }

    /**
     * A keyword that fails validation does nothing and leaves the panel open; a valid one closes
     * the keyboard and panel before the search screen opens.
     */
    protected void searchAction() {
        String keyWord = edtInputSearch.getText().toString();
        if (Utils.validateString(keyWord)) {
            Utils.hideKeyboard();

            hideSearchInputArea();

            Manager.getInstance().openSearchFragment(keyWord);
        }
    }

    /**
     * Sends a GET with the text as the "search" parameter. On success it reads the "result"
     * collection, and a missing collection leaves the current rows untouched; on failure the list
     * is cleared and hidden.
     */
    protected void getSuggestion(String keyWord) {
        SearchModel model = new SearchModel();
        model.setMethod(Model.Method.GET);
        model.addDataParameter("search", keyWord);
        model.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                Collection collection = model.getCollection("result");
                if (collection != null) {
                    showSuggestion(collection.getListEntities(), keyWord);
                }
            }
        });


        model.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                showSuggestion(null, keyWord);
            }
        });

        model.request();
    }

    /**
     * Rebuilds the list from scratch each time; a null or empty list clears it and hides the
     * container.
     */
    protected void showSuggestion(ArrayList<Entity> suggestions, String keyWord) {
        if (suggestions != null && suggestions.size() > 0) {
            llSuggestionSearch.removeAllViews();
            llSuggestionSearch.setVisibility(View.VISIBLE);
            for (int i = 0; i < suggestions.size(); i++) {
                Entity entity = suggestions.get(i);
                String title = entity.getString("title");
                String sku = entity.getString("sku");
                View view = createItemSuggestion(highLightSuggestion(title, keyWord), sku,
                        entity.getBoolean("is_rsvp"), entity.getBoolean("is_online_raffle"));
                llSuggestionSearch.addView(view);
            }
        } else {
            llSuggestionSearch.removeAllViews();
            llSuggestionSearch.setVisibility(View.GONE);
        }
    }

    /**
     * The row is inflated without a parent, and the text is parsed as HTML so the strong tags from
     * highLightSuggestion show as bold. On tap, the online-raffle flag is checked before RSVP, and
     * rows with neither flag open the product page.
     */
    protected View createItemSuggestion(String suggestion, String sku, boolean isRsvp, boolean isOnlineRaffle) {
        View view = LayoutInflater.from(Manager.getInstance().getCurrentActivity())
                .inflate(R.layout.view_item_suggestion_search, null, false);

        TextView tvSuggestion = view.findViewById(R.id.tv_item_suggestion);

        tvSuggestion.setText(Html.fromHtml(suggestion));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard();
                hideSearchInputArea();
                if (isOnlineRaffle) {
                    Manager.getInstance().openRSVPFragment(sku, "Back", true);
                } else if (isRsvp) {
                    Manager.getInstance().openRSVPFragment(sku, "Back");
                } else {
                    Manager.getInstance().openProduct(sku, "Back", false);
                }
            }
        });

        return view;
    }

    /**
     * Bolds only the first case-sensitive match. "Air Max 90" with "Max" becomes "Air
     * <strong>Max</strong> 90"; with "max" it is returned unchanged, as are strings that fail
     * validation.
     */
    protected String highLightSuggestion(String suggestion, String keyWord) {
        if (Utils.validateString(suggestion)) {
            if (suggestion.contains(keyWord)) {
                int start = suggestion.indexOf(keyWord);
                int end = start + keyWord.length();
                String firstPart = suggestion.substring(0, start);
                String lastPart = suggestion.substring(end, suggestion.length());
                suggestion = firstPart + "<strong>" + keyWord + "</strong>" + lastPart;
            }
        }
        return suggestion;
    }
}
