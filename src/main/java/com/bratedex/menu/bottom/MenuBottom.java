/*
 * Shared controller for the bottom navigation bar. It routes tab taps to Manager's page openers,
 * tracks which tab is checked, and keeps two badges: the cart quantity and the unread notification
 * count. init must run with the inflated BottomNavigationView before updateNavigationBarState,
 * enableRecentItem or showQtyNotificationUnRead, because these use its views without a null check.
 * Cart counts live in mCurrentQtyCart, are clamped at zero, and reach the badge through
 * updateViewQtyCart.
 */
package com.bratedex.menu.bottom;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bratedex.R;
import com.bratedex.base.manager.Manager;
import com.bratedex.common.Utils;
import com.bratedex.customer.fragment.MoreFragment;

public class MenuBottom {

    /**
     * Created lazily by getInstance and held in a static field, so the counts and the recent tab
     * carry over between screens.
     */
    private static MenuBottom instance = null;

    protected BottomNavigationView mBottomNavigationView;
    protected int mCurrentQtyCart = 0;
    protected TextView tvQtyCart;
    /**
     * Id of the tab last chosen by a tap or by updateNavigationBarState; it is 0 until one is
     * chosen.
     */
    protected int mRecentItemId = 0;
    protected int mQtyNotificationUnread = 0;
    protected TextView tvQtyNotificationUnRead;

    public static MenuBottom getInstance() {

        if (instance == null) {

            instance = new MenuBottom();

        }

        return instance;

    }

    public void init(BottomNavigationView navigation) {

        mBottomNavigationView = navigation;

        mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                // Returning true shows the tapped item as selected; an unlisted id returns false
                // and leaves the selection unchanged. The More case leaves mRecentItemId alone and
                // shows MoreFragment only when a current activity exists and is not finishing.
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        mRecentItemId = R.id.navigation_home;
                        Manager.getInstance().openHomePage();
                        return true;
                    case R.id.navigation_shop:
                        mRecentItemId = R.id.navigation_shop;
                        Manager.getInstance().openCategoryPage();
                        return true;
                    case R.id.navigation_cart:
                        mRecentItemId = R.id.navigation_cart;
                        Manager.getInstance().openCart();
                        return true;
                    case R.id.navigation_profile:
                        mRecentItemId = R.id.navigation_profile;
                        Manager.getInstance().openMyProfileFragment();
                        return true;
                    case R.id.navigation_more:
                        if (Manager.getInstance().getCurrentActivity() != null && !Manager.getInstance().getCurrentActivity().isFinishing()) {

                            MoreFragment fragment = MoreFragment.newInstance();
                            fragment.show(Manager.getInstance().getFragmentManager(), "more_fragment");

                        }
                        return true;
                }
                return false;

            }
        });

        // Items 2 and 4 are taken as cart and more purely by position, so the badge layouts follow
        // the menu order.
        BottomNavigationMenuView bottomMenuView = (BottomNavigationMenuView) mBottomNavigationView.getChildAt(0);
        BottomNavigationItemView cartItemView = (BottomNavigationItemView) bottomMenuView.getChildAt(2);
        View cartView = LayoutInflater.from(Manager.getInstance().getCurrentActivity())
                .inflate(R.layout.custom_navigation_cart_layout, mBottomNavigationView, false);
        cartItemView.addView(cartView);
        // The badge is found by searching the whole navigation view, so its id must be unique
        // within it.
        tvQtyCart = mBottomNavigationView.findViewById(R.id.tv_cart_badge);

        BottomNavigationItemView moreItemView = (BottomNavigationItemView) bottomMenuView.getChildAt(4);
        View moreView = LayoutInflater.from(Manager.getInstance().getCurrentActivity())
                .inflate(R.layout.custom_navigation_more_layout, mBottomNavigationView, false);
        moreItemView.addView(moreView);
        tvQtyNotificationUnRead = mBottomNavigationView.findViewById(R.id.tv_more_badge);

    }

    /**
     * Re-checks the stored tab, for example after More was tapped, since that case leaves
     * mRecentItemId unchanged.
     */
    public void enableRecentItem() {

        updateNavigationBarState(mRecentItemId);

    }

    public void updateNavigationBarState(int itemIdSelected) {

        // An id that is not in the menu is ignored, leaving both the checked item and
        // mRecentItemId unchanged.
        MenuItem menuItem = mBottomNavigationView.getMenu().findItem(itemIdSelected);

        if (menuItem != null) {

            mRecentItemId = itemIdSelected;

            Log.e("MenuBottom", "updateNavigationBarState " + menuItem.getTitle());

            menuItem.setChecked(true);

        }
    }

    public void showMenu(boolean isShow) {

        if (mBottomNavigationView != null) {

            if (isShow) {

                mBottomNavigationView.setVisibility(View.VISIBLE);

            } else {

                if (mBottomNavigationView.getVisibility() == View.VISIBLE) {

                    mBottomNavigationView.setVisibility(View.GONE);

                }
            }
        }
    }

    /**
     * An amount of 0 or less, including unparseable text, leaves the count unchanged, but the
     * badge is still refreshed. Example: count 2, qty "5", isIncrease false gives -3, which is
     * clamped to 0, so the badge hides.
     */
    public void increaseQtyCart(String qty, boolean isIncrease) {

        int itemQty = convertToInt(qty);

        if (itemQty > 0) {

            if (isIncrease) {

                mCurrentQtyCart += itemQty;

            } else {

                mCurrentQtyCart -= itemQty;

            }
        }

        if (mCurrentQtyCart < 0) {

            mCurrentQtyCart = 0;

        }

        updateViewQtyCart();

    }

    /**
     * Replaces the count outright; a zero, negative or invalid string sets it to 0.
     */
    public void updateQtyCart(String cartQty) {

        int cartQtyValue = convertToInt(cartQty);

        if (cartQtyValue > 0) {

            mCurrentQtyCart = cartQtyValue;

        } else {

            mCurrentQtyCart = 0;

        }
        updateViewQtyCart();

    }

    public void updateQtyCart(boolean isIncrease) {

        if (isIncrease) {

            mCurrentQtyCart++;

        } else {

            mCurrentQtyCart--;

        }

        if (mCurrentQtyCart < 0) {

            mCurrentQtyCart = 0;

        }

        updateViewQtyCart();

    }

    /**
     * Does nothing before init creates tvQtyCart; a count of 0 hides the badge instead of showing
     * "0".
     */
    protected void updateViewQtyCart() {

        if (tvQtyCart != null) {

            if (mCurrentQtyCart > 0) {

                if (tvQtyCart.getVisibility() != View.VISIBLE) {

                    tvQtyCart.setVisibility(View.VISIBLE);

                }

                tvQtyCart.setText(String.valueOf(mCurrentQtyCart));

            } else {

                tvQtyCart.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Changes only the stored count; the badge shows the new value on the next updateViewQtyCart
     * call, which this method does not make.
     */
    public void setCurrentQtyCart(int qtyCart) {

        mCurrentQtyCart = qtyCart;

    }

    /**
     * The count is stored even when the badge ends up hidden; a value of 0 or less hides the
     * badge.
     */
    public void showQtyNotificationUnRead(int qty) {

        mQtyNotificationUnread = qty;

        if (qty > 0) {

            if (tvQtyNotificationUnRead.getVisibility() == View.GONE) {

                tvQtyNotificationUnRead.setVisibility(View.VISIBLE);

            }

            tvQtyNotificationUnRead.setText(String.valueOf(qty));

        } else {

            tvQtyNotificationUnRead.setVisibility(View.GONE);

        }
    }

    /**
     * Convert string to integer
     * @param value the integer string
     * @return Integer value, or 0 if the string is not valid
     */
    protected int convertToInt(String value) {

        if (Utils.validateString(value)) {

            try {

                return Integer.parseInt(value);

            } catch (Exception e) {

                return 0;

            }
        }

        return 0;

    }

    public int getQtyNotificationUnread() {

        return mQtyNotificationUnread;

    }

}
