/*
 * Declares a component type that adds nothing to BaseComponent.
 */
package com.bratedex.catalog.listingproduct.component;

import com.bratedex.base.component.BaseComponent;

public class SortComponent extends BaseComponent {
}
