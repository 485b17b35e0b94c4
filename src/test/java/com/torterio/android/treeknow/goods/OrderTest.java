/*
 * Tests the order screens for a user who is created in setUp and set in UserManager, with every
 * order inserted into the cloud through order(status). The tests check the order list tabs and
 * their paging, the detail screen for unpaid, finished and foreign orders, the confirm screen's
 * figures and its pay type sheet, and that the address screen opens. Screens are built by
 * Robolectric from intents. detail() and list() wait for or find loaded views, layout() lays a
 * list out fully, and text() and click() read or tap views by id or by text.
 */
package com.torterio.android.treeknow.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.order.model.Order;
import com.torterio.android.treeknow.ui.order.view.activity.AddressManageActivity;
import com.torterio.android.treeknow.ui.order.view.activity.CreateOrderActivity;
import com.torterio.android.treeknow.ui.order.view.activity.MyOrdersActivity;
import com.torterio.android.treeknow.ui.order.view.activity.OrderDetailActivity;
import com.torterio.android.treeknow.ui.register.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * My orders by status (MyOrdersActivity has no caller in the app, so it is started
 * directly), the order detail, confirming an order, and the address screen (also without caller).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * This user is the buyer of the orders; order() uses its id as uid, so the screens treat these
     * orders as the current user's.
     */
    private User mUser;

    @Before
    public void setUp() {
        Cloud.ensureUp();
        // A fresh user for each test keeps one test's orders out of the next test's lists.
        mUser = Cloud.insert("User", "{\"nickname\":\"买家\"}").toJavaObject(User.class);
        // Setting the user makes the screens load this user's orders.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(mUser);
    }

    @Test
    public void myOrdersAreListedByStatusTenAPage() {
        // Inserts eleven unpaid orders and then one each of status 1 to 4, fifteen in all, with
        // the status 4 order inserted last.
        for (int i = 0; i < 11; i++) order(0);
        for (int status = 1; status <= 4; status++) order(status);

        MyOrdersActivity activity = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.activity_my_orders_tabs);
        // Expects five tabs, with the one at index 1 labelled 待付款.
        assertEquals(5, tabs.getTabCount());
        assertEquals("待付款", tabs.getTabAt(1).getText().toString());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.activity_my_orders_viewpager);

        // all: the newest ten first, then the next page
        final RecyclerView all = list(pager, 0);
        Cloud.await(() -> all.getAdapter() != null);
        // The first page holds ten orders, and the adapter counts one item more.
        assertEquals(10 + 1, all.getAdapter().getItemCount());
        // Position 0 is the newest order, the status 4 one, which shows as 已完成.
        assertEquals("已完成", text(layout(all).findViewByPosition(0), R.id.item_order_list_status));
        // The counter from Cloud.insertedRows for this list is expected to reach 5 once the next
        // page arrives.
        AtomicInteger inserted = Cloud.insertedRows(all);
        // Scrolls to position 10, the extra item after the ten rows; after layout the list must
        // grow to 15 orders plus the extra item.
        all.scrollToPosition(10);
        layout(all);
        Cloud.await(() -> all.getAdapter().getItemCount() == 15 + 1);
        assertEquals(5, inserted.get());

        // pending delivery: status 1 only
        pager.setCurrentItem(2);
        // Idling lets the pager create the page's fragment before list() looks it up.
        ShadowLooper.idleMainLooper();
        final RecyclerView delivery = list(pager, 2);
        Cloud.await(() -> delivery.getAdapter() != null);
        // Only the single status 1 order is listed, plus the extra item, and its second button
        // must read 提醒发货.
        assertEquals(1 + 1, delivery.getAdapter().getItemCount());
        View row = layout(delivery).findViewByPosition(0);
        assertEquals("提醒发货", text(row, R.id.item_order_list_bt2));

        // pending payment: the pay button opens the confirm screen, a row the detail
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        final RecyclerView payment = list(pager, 1);
        Cloud.await(() -> payment.getAdapter() != null);
        row = layout(payment).findViewByPosition(0);
        // The pay button of an unpaid order passes the Order itself, with status 0, to
        // CreateOrderActivity.
        row.findViewById(R.id.item_order_list_bt2).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(0, ((Order) pay.getSerializableExtra("order")).getStatus().intValue());
        // A tap on the row body starts OrderDetailActivity instead.
        row.findViewById(R.id.item_order_list_click).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void orderDetailShowsStatusAndButtonsAndPayOpensTheConfirmScreen() {
        JSONObject unpaid = order(0);
        OrderDetailActivity detail = detail(unpaid);
        // order() uses receiver 张三 and price 99, shown here as the name and ￥99.0; for status 0,
        // btn1 reads 取消订单 and btn3 opens the confirm screen with this order's id.
        assertEquals("等待买家付款", text(detail, R.id.activity_order_detail_status));
        assertEquals("张三", text(detail, R.id.activity_order_detail_name));
        assertEquals("￥99.0", text(detail, R.id.activity_order_detail_goods_total_price));
        assertEquals("取消订单", text(detail, R.id.activity_order_detail_btn1));
        detail.findViewById(R.id.activity_order_detail_btn3).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(CreateOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(unpaid.getIntValue("id"), ((Order) pay.getSerializableExtra("order")).getId().intValue());

        // A status 4 order hides btn1 and shows btn3 disabled as 已评价.
        OrderDetailActivity finished = detail(order(4));
        assertEquals("交易完成", text(finished, R.id.activity_order_detail_status));
        assertEquals(View.GONE, finished.findViewById(R.id.activity_order_detail_btn1).getVisibility());
        Button comment = (Button) finished.findViewById(R.id.activity_order_detail_btn3);
        assertEquals("已评价", comment.getText().toString());
        assertFalse(comment.isEnabled());

        // someone else's order is not shown
        JSONObject other = Cloud.insert("Order", "{\"uid\":" + (mUser.getId() + 100000) + ",\"status\":0,\"no\":\"X\"}");
        // This order's uid is the current user's id plus 100000, so it belongs to another user;
        // its detail must keep the content hidden and show the load message.
        OrderDetailActivity none = detail(other);
        assertEquals(View.GONE, none.findViewById(R.id.activity_order_detail_content).getVisibility());
        assertEquals(View.VISIBLE, none.findViewById(R.id.layout_load_view_message).getVisibility());
    }

    @Test
    public void confirmOrderShowsTheOrderAndThePayTypePicked() {
        // Builds the Order from the inserted row and passes it as a serializable extra.
        Order order = order(0).toJavaObject(Order.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateOrderActivity.class);
        intent.putExtra("order", order);
        CreateOrderActivity activity = Robolectric.buildActivity(CreateOrderActivity.class, intent).setup().get();
        assertEquals("张三", text(activity, R.id.activity_create_order_name));
        assertEquals("苹果树", text(activity, R.id.activity_create_order_title));
        // amount 3 at goods_price 33 gives ￥33.0 and X3, price 99 gives the ￥99.0 balance, and
        // preferential_price 0 shows as ￥0.
        assertEquals("￥33.0", text(activity, R.id.activity_create_order_price));
        assertEquals("X3", text(activity, R.id.activity_create_order_amount));
        assertEquals("￥99.0", text(activity, R.id.activity_create_order_balance));
        assertEquals("￥0", text(activity, R.id.activity_create_order_coupon));

        // Tapping the pay row opens a dialog; idling lets it show before it is fetched as the
        // latest dialog.
        activity.findViewById(R.id.activity_create_order_pay_row).performClick();
        ShadowLooper.idleMainLooper();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // click() searches the sheet's view tree for the 微信支付 text and taps it, and the chosen
        // name then shows in the pay type field.
        click(sheet.getWindow().getDecorView(), "微信支付");
        ShadowLooper.idleMainLooper();
        assertEquals("微信支付", text(activity, R.id.activity_create_order_pay_type));
    }

    @Test
    public void addressManagementOpens() {
        // Passes when setup does not finish the activity at once.
        AddressManageActivity activity = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
        assertFalse(activity.isFinishing());
    }

    private JSONObject order(int status) {
        // no includes nanoTime so that each order number differs; price 99 equals amount 3 times
        // goods_price 33, and datetime is the insert time.
        return Cloud.insert("Order", "{\"uid\":" + mUser.getId() + ",\"status\":" + status + ",\"no\":\"NO"
                + System.nanoTime() + "\",\"name\":\"苹果树\",\"desc\":\"三年结果\",\"img\":\"\",\"amount\":3,"
                + "\"goods_price\":33,\"price\":99,\"preferential_price\":0,\"pay_name\":\"支付宝\","
                + "\"pay_serial_number\":\"2018\",\"receiver_name\":\"张三\",\"receiver_phone\":\"13900000000\","
                + "\"receiver_address\":\"北京\",\"datetime\":" + System.currentTimeMillis() + "}");
    }

    private static OrderDetailActivity detail(JSONObject order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        // Only the id is passed, and the activity loads the order itself.
        intent.putExtra("id", order.getIntValue("id"));
        final OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        final View content = activity.findViewById(R.id.activity_order_detail_content);
        final View message = activity.findViewById(R.id.layout_load_view_message);
        // Waits for either the content or the load message, so the helper returns both for orders
        // that are found and for orders that are not shown.
        Cloud.await(() -> content.getVisibility() == View.VISIBLE || message.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static RecyclerView list(ViewPager pager, int page) {
        ShadowLooper.idleMainLooper();
        // the pages are the pager's children; find the one of this position by its fragment
        MyOrdersActivity activity = (MyOrdersActivity) pager.getContext();
        // android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives its
        // fragments, so this finds the page's fragment, which must already exist; this is why the
        // helper idles first.
        android.support.v4.app.Fragment f = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + page);
        return (RecyclerView) f.getView().findViewById(R.id.fragment_order_list);
    }

    private static RecyclerView.LayoutManager layout(RecyclerView list) {
        // Idles before layout so adapter changes are applied, and again after it so work posted
        // during layout, such as a page load, also runs.
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        ShadowLooper.idleMainLooper();
        return list.getLayoutManager();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals text, taps the first
     * match and returns true, or returns false when no view matches.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
