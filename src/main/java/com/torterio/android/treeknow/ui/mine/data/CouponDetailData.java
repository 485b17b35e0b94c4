/*
 * Fetches a single coupon by its Bmob object id and reports the outcome through
 * CouponDetailDataCallback. requestCouponDetail checks connectivity first and calls
 * onNetworkLosted at once when offline. Otherwise the Bmob query completes asynchronously. If the
 * host screen is no longer active, the reply is dropped. If it is still active, the reply goes
 * through runOnUIThread, and the callback receives either the coupon or a BusinessException
 * wrapping the Bmob error.
 */
package com.torterio.android.treeknow.ui.mine.data;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.mine.model.Coupon;
import com.torterio.android.treeknow.utils.AppUtils;

public class CouponDetailData extends BaseData {
    private CouponDetailDataCallback mCallback;
    private ActivityFragmentActive mActive;

    public CouponDetailData(CouponDetailDataCallback callback, ActivityFragmentActive active) {
        this.mCallback = callback;
        this.mActive = active;
    }

    /**
     * couponId is the Bmob objectId passed to getObject, not a numeric field of the coupon.
     */
    public void requestCouponDetail(String couponId) {
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted();
            return;
        }

        BmobQuery<Coupon> bmobQuery = new BmobQuery<>();
        bmobQuery.getObject(couponId, new QueryListener<Coupon>() {
            @Override
            public void done(final Coupon coupon, final BmobException e) {
                // Checked before any UI work, so a screen that has gone away receives neither the
                // success nor the failure callback.
                if (!mActive.isActive()) return;

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            mCallback.onRequestSuccess(coupon);
                        } else {
                            mCallback.onRequestFailure(new BusinessException(e));
                        }
                    }
                });
            }
        });
    }

    /**
     * Each request ends in at most one of these calls; none is made when the screen is inactive
     * when the reply arrives.
     */
    public interface CouponDetailDataCallback {
        void onNetworkLosted();

        void onRequestSuccess(Coupon coupon);

        void onRequestFailure(BusinessException exception);
    }
}
