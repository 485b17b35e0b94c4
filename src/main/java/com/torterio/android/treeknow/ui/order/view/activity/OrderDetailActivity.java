/*
 * Shows one order's details, loaded by its id, and offers the actions that fit its status.
 * onCreate reads the id, builds the presenter and asks it for the order. The presenter answers
 * through the IOrderDetailView callbacks. Failures put mLoadView into an error or no-data state,
 * and its reload button repeats the same request. On success showOrderViews fills the address,
 * goods, amount and order-info sections. It then labels the status and up to three buttons
 * according to the order's status code.
 */
package com.torterio.android.treeknow.ui.order.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.order.model.Order;
import com.torterio.android.treeknow.ui.order.presenter.OrderDetailPresenter;
import com.torterio.android.treeknow.ui.order.view.IOrderDetailView;
import com.torterio.android.treeknow.utils.DatetimeUtils;
import com.torterio.android.treeknow.views.LoadView;
import com.torterio.android.treeknow.views.NetworkImageView;

public class OrderDetailActivity extends BaseActivity implements IOrderDetailView {

    /**
     * Order id taken from the launching intent; -1 when the intent has no "id" extra. It is passed
     * to the presenter unchanged on every request.
     */
    private int mId;
    private LoadView mLoadView;

    /**
     * Last order delivered to showOrderViews; null until the first successful load. goToPay reads
     * it, so the pay button only works after a load has succeeded.
     */
    private Order mOrder;

    private OrderDetailPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_order_detail);
        // initData must run first because initViews ends by calling
        // mPresenter.getOrderDetail(mId), which needs both the presenter and the id already set.
        initData();
        initViews();
    }

    private void initData() {
        mId = getIntent().getIntExtra("id", -1);
        mPresenter = new OrderDetailPresenter(this, mActive);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_order_detail_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.order_detail);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLoadView = (LoadView) findViewById(R.id.activity_order_detail_load);
        // Reload repeats the first request with the same id, so a failed load can be retried
        // without recreating the activity.
        mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener() {
            @Override
            public void onReloadClicked() {
                mPresenter.getOrderDetail(mId);
            }
        });

        // First fetch; the presenter reports back through one of the show* callbacks below.
        mPresenter.getOrderDetail(mId);
    }

    @Override
    public void showNoNetworkViews() {
        // No connection: the full-screen load view shows its network-error state in place of the
        // content.
        mLoadView.setStatus(LoadView.LoadStatus.Network_Error);
    }

    @Override
    public void showRequestErrorViews(BusinessException e) {
        // The exception's message is passed on as the text shown in the request-failure state.
        mLoadView.setStatus(LoadView.LoadStatus.Request_Failure, e.getMessage());
    }

    @Override
    public void showRequestNoOrderViews() {
        // The request worked but no order came back, so the load view shows its empty state.
        mLoadView.setStatus(LoadView.LoadStatus.No_Data);
    }

    @Override
    public void showOrderViews(Order order) {
        // Kept so that button handlers such as goToPay can forward the whole order later.
        mOrder = order;
        mLoadView.setStatus(LoadView.LoadStatus.Normal);

        // The button bar and content are made visible here, once a loaded order can fill them.
        findViewById(R.id.activity_order_detail_btns).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_order_detail_content).setVisibility(View.VISIBLE);
        // 收货地址
        ((TextView) findViewById(R.id.activity_order_detail_name)).setText(mOrder.getReceiver_name());
        ((TextView) findViewById(R.id.activity_order_detail_phone)).setText(mOrder.getReceiver_phone());
        ((TextView) findViewById(R.id.activity_order_detail_address)).setText(mOrder.getReceiver_address());
        // 商品
        ((NetworkImageView) findViewById(R.id.activity_order_detail_img)).setImageUrl(mOrder.getImg());
        ((TextView) findViewById(R.id.activity_order_detail_title)).setText(mOrder.getName());
        ((TextView) findViewById(R.id.activity_order_detail_desc)).setText(mOrder.getDesc());
        ((TextView) findViewById(R.id.activity_order_detail_price)).setText("￥" + mOrder.getGoods_price());
        ((TextView) findViewById(R.id.activity_order_detail_amount)).setText("X" + mOrder.getAmount());
        // 订单金额
        ((TextView) findViewById(R.id.activity_order_detail_total_price)).setText("￥" + mOrder.getPrice());
        ((TextView) findViewById(R.id.activity_order_detail_goods_total_price))
                .setText("￥" + mOrder.getGoods_price() * mOrder.getAmount());
        ((TextView) findViewById(R.id.activity_order_detail_preferential_price))
                .setText("￥" + mOrder.getPreferential_price());
        // 订单信息
        ((TextView) findViewById(R.id.activity_order_detail_no)).setText(mOrder.getNo());
        ((TextView) findViewById(R.id.activity_order_detail_pay_type)).setText(mOrder.getPay_name());
        ((TextView) findViewById(R.id.activity_order_detail_pay_sno_lab))
                .setText(String.format(getString(R.string.good_pay_sno), mOrder.getPay_name()));
        ((TextView) findViewById(R.id.activity_order_detail_pay_sno)).setText(mOrder.getPay_serial_number());
        ((TextView) findViewById(R.id.activity_order_detail_datetime))
                .setText(DatetimeUtils.getFuzzyTime(mOrder.getDatetime()));
        // 构建按钮
        TextView tv = (TextView) findViewById(R.id.activity_order_detail_status);
        Button btn1 = (Button) findViewById(R.id.activity_order_detail_btn1);
        Button btn2 = (Button) findViewById(R.id.activity_order_detail_btn2);
        Button btn3 = (Button) findViewById(R.id.activity_order_detail_btn3);

        // Status codes 0 to 4 each set the status text and button set. For any other value nothing
        // below runs, and the buttons keep their layout text and have no click handlers.
        switch (mOrder.getStatus()) {
            // Pending payment is the only status that keeps all three buttons: cancel, contact
            // seller and pay. Their backgrounds come from the layout rather than being set here.
            case 0: // pending payment
                tv.setText(R.string.status_pending_payment_orders);
                btn1.setText(R.string.cancel_order);
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder();
                    }
                });
                btn2.setText(R.string.contact_seller);
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contactSeller();
                    }
                });
                btn3.setText(R.string.pay_order);
                btn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToPay();
                    }
                });

                break;
            case 1: // pending delivery
                tv.setText(R.string.status_pending_delivery_orders);
                // From status 1 onward the first button is hidden, leaving contact seller plus one
                // status-specific action.
                btn1.setVisibility(View.GONE);

                btn2.setText(R.string.contact_seller);
                btn2.setBackgroundResource(R.drawable.selector_order_hollow_gray_btn_bg);
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contactSeller();
                    }
                });
                btn3.setText(R.string.delievry_remind);
                btn3.setBackgroundResource(R.drawable.selector_order_hollow_gray_btn_bg);
                btn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deliveryRemind();
                    }
                });

                break;
            case 2: // pending receive
                tv.setText(R.string.status_pending_receive_orders);
                btn1.setVisibility(View.GONE);
                btn2.setText(R.string.contact_seller);
                btn2.setBackgroundResource(R.drawable.selector_order_hollow_gray_btn_bg);
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        contactSeller();
                    }
                });
                btn3.setText(R.string.check_logistics);
                // In the pending-receive state only the logistics button uses the hollow
                // background without gray. The other restyled buttons use the gray variant.
                btn3.setBackgroundResource(R.drawable.selector_order_hollow_btn_bg);
                btn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkLogistics();
                    }
                });

                break;
            case 3: // pending comment
                tv.setText(R.string.status_pending_comment_orders);
                btn1.setVisibility(View.GONE);
                btn2.setText(R.string.contact_seller);
                btn2.setBackgroundResource(R.drawable.selector_order_hollow_gray_btn_bg);
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        contactSeller();
                    }
                });
                btn3.setText(R.string.comment);
                btn3.setBackgroundResource(R.drawable.selector_order_hollow_gray_btn_bg);
                btn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        comment();
                    }
                });

                break;
            case 4: // finished
                tv.setText(R.string.status_finished_orders);
                btn1.setVisibility(View.GONE);
                btn2.setText(R.string.contact_seller);
                btn2.setBackgroundResource(R.drawable.selector_order_hollow_gray_btn_bg);
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        contactSeller();
                    }
                });
                btn3.setText(R.string.comment_finished);
                btn3.setBackgroundResource(R.drawable.selector_order_hollow_gray_btn_bg);
                // A finished order shows the comment-finished label on a disabled button with no
                // click listener.
                btn3.setEnabled(false);

                break;
        }

    }

    private void cancelOrder() {

    }

    private void contactSeller() {

    }

    private void checkLogistics() {

    }

    private void deliveryRemind() {

    }

    /**
     * Opens CreateOrderActivity with the full order under "order", the same bundle OrderFragment
     * builds for its pay action.
     */
    private void goToPay() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", mOrder);
        jumpToActivity(CreateOrderActivity.class, bundle);
    }

    private void comment() {

    }
}
