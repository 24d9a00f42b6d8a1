package com.bratedex.base.controller;

/**
 * Logic behind one page. The page's fragment creates it, sets its delegate and calls start; the
 * fragment's BaseFragment.mController keeps it, so on the page's return the fragment calls resume
 * instead, and a pull to refresh calls refresh.
 */
public abstract class BaseController {

    /**
     * First load of the page's data.
     */
    public abstract void start();

    /**
     * The page is going away: stop what start left running.
     */
    public abstract void stop();

    /**
     * Shows the page again from what was loaded before. Does nothing unless overridden.
     */
    public void resume() {

    }

    /**
     * Loads the page's data again for a pull to refresh. Does nothing unless overridden.
     */
    public void refresh() {

    }
}
