/*
 * Single callback carrying the outcome of a sign change.
 */
package com.torterio.android.treeknow.ui.mine.view;

import com.torterio.android.treeknow.exception.BusinessException;

public interface IEditSignView {

    void showSignChangedResultViews(BusinessException exception);

}
