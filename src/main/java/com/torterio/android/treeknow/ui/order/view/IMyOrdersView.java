/*
 * Declares a view contract for the my-orders screen that has no methods.
 */
package com.torterio.android.treeknow.ui.order.view;

public interface IMyOrdersView {
}
