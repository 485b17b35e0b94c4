/*
 * Shows an order confirmation screen built from an Order passed in the intent extra "order". It
 * displays the receiver address, the goods image, title, description, unit price and amount, and
 * the order total. initData must run before initViews, because the views read mOrder directly.
 * Tapping the pay type row opens an ActionSheet, whose choice is written into mOrder and shown in
 * mPayTypeView. The coupon is always shown as zero.
 */
package com.torterio.android.treeknow.ui.order.view.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.order.model.Order;
import com.torterio.android.treeknow.views.ActionSheet;
import com.torterio.android.treeknow.views.NetworkImageView;

/**
 * create purchase order.fill in default address, order info.
 */
public class CreateOrderActivity extends BaseActivity{
    /**
     * Read as a Serializable extra; the pay name chosen on this screen is stored on this instance.
     */
    private Order mOrder;
    private TextView mPayTypeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_order);
        // initData runs first because initViews dereferences mOrder.
        initData();
        initViews();
    }

    private void initData(){
        mOrder = (Order) getIntent().getSerializableExtra("order");
    }

    private void initViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_create_order_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.create_order);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //address===================================
        TextView nameView = (TextView) findViewById(R.id.activity_create_order_name);
        nameView.setText(mOrder.getReceiver_name());
        TextView phoneView = (TextView) findViewById(R.id.activity_create_order_phone);
        phoneView.setText(mOrder.getReceiver_phone());
        TextView addrView = (TextView) findViewById(R.id.activity_create_order_addr);
        addrView.setText(mOrder.getReceiver_address());
        TextView signView = (TextView) findViewById(R.id.activity_create_order_default_sign);
        // The default-address sign is hidden for the address shown from the order.
        signView.setVisibility(View.GONE);

        //good=====================================
        NetworkImageView imageView = (NetworkImageView) findViewById(R.id.activity_create_order_img);
        imageView.setImageUrl(mOrder.getImg());
        TextView titleView = (TextView) findViewById(R.id.activity_create_order_title);
        titleView.setText(mOrder.getName());
        TextView descView = (TextView) findViewById(R.id.activity_create_order_desc);
        descView.setText(mOrder.getDesc());
        TextView priceView = (TextView) findViewById(R.id.activity_create_order_price);
        // Values are concatenated as they are, so a goods price of 12.5 shows as "￥12.5", and an
        // amount of 2 shows as "X2" below.
        priceView.setText("￥"+mOrder.getGoods_price());
        TextView amountView = (TextView) findViewById(R.id.activity_create_order_amount);
        amountView.setText("X"+mOrder.getAmount());

        //order======================================
        TextView orderView = (TextView) findViewById(R.id.activity_create_order_balance);
        // The total shown comes from getPrice and is not computed here from the goods price and
        // amount.
        orderView.setText("￥"+mOrder.getPrice());
        TextView couponView = (TextView) findViewById(R.id.activity_create_order_coupon);
        couponView.setText("￥0");//TODO: coupon price real value

        //pay type===========================================
        mPayTypeView = (TextView) findViewById(R.id.activity_create_order_pay_type);
    }

    /**
     * Takes a View, matching the signature of an android:onClick handler.
     */
    public void onChangeAddressClicked(View view){
        //TODO: show address dialogfragment..
    }

    /**
     * Cancel, or a touch outside the sheet, closes it without changing the pay type.
     */
    public void onPayTypeClicked(View view){
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.permission_cancel)
                .setOtherButtonTitles(getString(R.string.alipay),
                        getString(R.string.wechat_pay))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // The index follows the order of setOtherButtonTitles: 0 is the Alipay
                        // title and 1 the WeChat Pay title. The pay name is stored as the
                        // localized string, and any other index changes nothing.
                        switch (index){
                            case 0:
                                mOrder.setPay_name(getString(R.string.alipay));
                                mPayTypeView.setText(mOrder.getPay_name());
                                break;
                            case 1:
                                mOrder.setPay_name(getString(R.string.wechat_pay));
                                mPayTypeView.setText(mOrder.getPay_name());
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }

    private void alipay(){

    }

    private void wechatPay(){

    }

}
