/*
 * Loads the coupons belonging to a user from Bmob, ordered by descending id, in one request with
 * no paging. requestMyCoupons reports a missing network at once. Otherwise it filters by uid, and
 * while the screen is still active it posts the failure, the non-empty list or a no-data notice
 * through runOnUIThread. Unlike the article and collection lists, no cursor or page size is kept
 * here and no setLimit call is made.
 */
package com.torterio.android.treeknow.ui.mine.data;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.mine.model.Coupon;
import com.torterio.android.treeknow.utils.AppUtils;

import java.util.List;

public class MyCouponData extends BaseData {
    private MyCouponDataCallback mCallback;
    private ActivityFragmentActive mActive;

    public MyCouponData(MyCouponDataCallback callback, ActivityFragmentActive active) {
        this.mCallback = callback;
        this.mActive = active;
    }

    public void requestMyCoupons(int userId) {
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted();
            return;
        }

        BmobQuery<Coupon> bmobQuery = new BmobQuery<>();
        // uid is matched against the int userId passed in, not against a Bmob objectId.
        bmobQuery.addWhereEqualTo("uid", userId);
        bmobQuery.order("-id");
        bmobQuery.findObjects(new FindListener<Coupon>() {
            @Override
            public void done(final List<Coupon> coupons, final BmobException e) {
                if (!mActive.isActive()) return;

                if (e != null) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onRequestFailure(new BusinessException(e));
                        }
                    });
                } else {
                    final int len = coupons.size();
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // A successful query with zero coupons is reported as no data rather
                            // than as an empty success.
                            if (coupons != null && len != 0) {
                                mCallback.onRequestSuccess(coupons);
                            } else {
                                mCallback.onRequestNoData();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Each request ends in at most one of these calls; none is made if the screen is inactive when
     * the reply arrives.
     */
    public interface MyCouponDataCallback {
        void onNetworkLosted();

        void onRequestSuccess(List<Coupon> coupons);

        void onRequestNoData();

        void onRequestFailure(BusinessException exception);
    }
}
