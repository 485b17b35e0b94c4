/*
 * Shows one coupon, read as a Serializable from the launching intent under the key "coupon".
 * onCreate reads the coupon before it builds the views, because every field shown comes from it.
 * The validity range and the expiry check both use the start time plus the effective duration. The
 * use button ends up used, overdue, or unused and clickable.
 */
package com.torterio.android.treeknow.ui.mine.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.mine.model.Coupon;
import com.torterio.android.treeknow.ui.mine.view.ICouponDetailView;
import com.torterio.android.treeknow.utils.DatetimeUtils;

/**
 * 优惠券详情Activity
 */
public class CouponDetailActivity extends BaseActivity implements ICouponDetailView {

    private Coupon mCoupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_coupon_detail);

        // initData must run first: initViews dereferences mCoupon for every field.
        initData();
        initViews();

    }

    private void initData() {
        // A missing extra gives null here, which initViews would then dereference.
        mCoupon = (Coupon) getIntent().getSerializableExtra("coupon");
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_coupon_detail_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.coupon_detail_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final String preText = getString(R.string.usage_prefix);
        TextView briefView = (TextView) findViewById(R.id.activity_coupon_detail_use_brief);
        // usage_prefix is a format string whose placeholder receives the coupon's short usage
        // text.
        briefView.setText(String.format(preText,mCoupon.getUse_desc()));

        TextView moneyView = (TextView) findViewById(R.id.activity_coupon_detail_money);
        // Concatenation turns the balance into a String, so setText takes it as text, not as a
        // resource id.
        moneyView.setText(mCoupon.getBalance() + "");

        TextView nameView = (TextView) findViewById(R.id.activity_coupon_detail_name);
        nameView.setText(mCoupon.getName());

        TextView deadlineView = (TextView) findViewById(R.id.activity_coupon_detail_deadline);
        String start = DatetimeUtils.timeStamp2Date(mCoupon.getStart_datetime(),"yyyy-MM-dd HH:mm:ss");
        // The end time is start plus effective duration; the same sum is compared with
        // System.currentTimeMillis below, so both values are treated as milliseconds.
        String end = DatetimeUtils.timeStamp2Date(mCoupon.getStart_datetime() + mCoupon.getEffective_duration(),"yyyy-MM-dd HH:mm:ss");
        String date = start + "--" + end;
        deadlineView.setText(date);

        TextView descView = (TextView) findViewById(R.id.activity_coupon_detail_use_desc);
        descView.setText(mCoupon.getUse_detail());

        Button useBtn = (Button) findViewById(R.id.activity_coupon_detail_use);
        //判断是否已使用过
        if(mCoupon.getUsed()){
            // A used coupon is disabled whatever its dates are, so used takes precedence over
            // overdue.
            useBtn.setEnabled(false);
            useBtn.setText(R.string.status_used);
        }else {
            long currentTimeMillis = System.currentTimeMillis();
            //判断是否已过期
            if(currentTimeMillis > (mCoupon.getStart_datetime() + mCoupon.getEffective_duration())){
                // The check is strict: at exactly start plus duration the coupon still counts as
                // usable.
                useBtn.setEnabled(false);
                useBtn.setText(R.string.status_overdue);
            }else {
                useBtn.setEnabled(true);
                useBtn.setText(R.string.status_unused);
                useBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //TODO 立即使用点击事件
                    }
                });
            }
        }


    }

    @Override
    public void showCouponDetailView(Coupon coupon) {

    }

    @Override
    public void showRequestCouponsError(BusinessException exception) {

    }

    @Override
    public void showNoNetworkViews() {

    }
}
