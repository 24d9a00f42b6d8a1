/*
 * Callback through which HomeController passes the built home components to its view.
 */
package com.bratedex.home.delegate;

import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.delegate.Delegate;

import java.util.ArrayList;

public interface HomeDelegate extends Delegate {

    void addComponents(ArrayList<BaseComponent> list);

}
