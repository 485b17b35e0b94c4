/*
 * Seeds coupons for a logged-in user through coupon(), which sends fixed use texts, a balance of 5
 * and overdue always false. Any overdue state the screens show must therefore come from
 * start_datetime plus effective_duration. Most tests open MyCouponActivity from the mine tab and
 * wait for the tab strip to become visible as the sign that loading finished, then check tab and
 * filter counts, filtering, pull-to-refresh and offline handling. detailButton builds
 * CouponDetailActivity straight from a Coupon extra, without the list, to check its use button.
 */
package com.torterio.android.treeknow.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.mine.model.Coupon;
import com.torterio.android.treeknow.ui.mine.view.activity.CouponDetailActivity;
import com.torterio.android.treeknow.ui.mine.view.activity.MyCouponActivity;
import com.torterio.android.treeknow.ui.register.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

/** My coupons (tabs, filters, counts, overdue from start + duration, offline), coupon detail. */
@RunWith(RobolectricTestRunner.class)
public class MyCouponTest {

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Category 0 is counted under the energy tab and 1 under the discount tab; start and duration
     * are in milliseconds.
     */
    private static void coupon(User me, int category, String name, boolean used, long start, long duration) {
        Cloud.insert("Coupon", "{\"uid\":" + me.getId() + ",\"category\":" + category + ",\"name\":\"" + name
                + "\",\"use_desc\":\"全场通用\",\"use_detail\":\"每单限用一张\",\"balance\":5.0,\"used\":" + used
                + ",\"overdue\":false,\"start_datetime\":" + start + ",\"effective_duration\":" + duration + "}");
    }

    private static String text(MyCouponActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void couponsAreCountedAndFilteredAndOpenTheirDetail() throws Exception {
        User me = MineFlow.login("券用户");
        long now = System.currentTimeMillis();
        // A and B started a day ago and last ten days, so they are unused and valid; C is used; D
        // started ten days ago and lasted one day, so it ended nine days ago and counts as
        // overdue. That gives energy counts of all 4, unused 2, used 1 and overdue 1.
        coupon(me, 0, "能量A", false, now - DAY, 10 * DAY);
        coupon(me, 0, "能量B", false, now - DAY, 10 * DAY);
        coupon(me, 0, "能量C", true, now - DAY, 10 * DAY);
        coupon(me, 0, "能量D", false, now - 10 * DAY, DAY);
        // A fixed past start lasting one day makes the discount coupon overdue whatever the
        // current time, and it makes its deadline text predictable.
        long afternoon = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-01-05 17:07:00").getTime();
        coupon(me, 1, "满减A", false, afternoon, DAY);

        final MyCouponActivity a = (MyCouponActivity) MineFlow.openRow(R.id.fragment_mine_coupons, MyCouponActivity.class);
        MineFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.activity_my_coupon_tabs).getVisibility() == View.VISIBLE;
            }
        });

        assertEquals("能量券(4)", text(a, R.id.activity_my_coupon_energy_tab));
        assertEquals("满减券(1)", text(a, R.id.activity_my_coupon_discount_tab));
        assertEquals("全部(4)", text(a, R.id.activity_my_coupon_filter_all));
        assertEquals("未使用(2)", text(a, R.id.activity_my_coupon_filter_unused));
        assertEquals("已使用(1)", text(a, R.id.activity_my_coupon_filter_used));
        assertEquals("已过期(1)", text(a, R.id.activity_my_coupon_filter_overdue));
        RecyclerView list = (RecyclerView) a.findViewById(R.id.activity_my_coupon_list);
        // Four energy coupons plus the footer, under the default all filter.
        assertEquals(4 + 1, list.getAdapter().getItemCount());

        // The overdue filter leaves only D plus the footer, and it marks its own view as selected.
        a.findViewById(R.id.activity_my_coupon_filter_overdue).performClick();
        assertEquals(1 + 1, list.getAdapter().getItemCount());
        assertTrue(a.findViewById(R.id.activity_my_coupon_filter_overdue).isSelected());

        // Switching tabs resets the filter to all, and the counts now describe the single discount
        // coupon.
        a.findViewById(R.id.activity_my_coupon_discount_tab).performClick();
        assertEquals("全部(1)", text(a, R.id.activity_my_coupon_filter_all));
        assertEquals("已过期(1)", text(a, R.id.activity_my_coupon_filter_overdue));
        assertTrue(a.findViewById(R.id.activity_my_coupon_filter_all).isSelected());

        // The overdue discount coupon opens its detail with a disabled "overdue" button.
        MineFlow.layout(list);
        // The first bound row is the only discount coupon.
        list.getChildAt(0).findViewById(R.id.item_coupon_list_click).performClick();
        CouponDetailActivity detail = (CouponDetailActivity) MineFlow.next(a, CouponDetailActivity.class);
        Button use = (Button) detail.findViewById(R.id.activity_coupon_detail_use);
        assertEquals("已过期", use.getText().toString());
        assertFalse(use.isEnabled());
        assertEquals("满减A", ((TextView) detail.findViewById(R.id.activity_coupon_detail_name)).getText().toString());
        assertEquals("使用范围：全场通用",
                ((TextView) detail.findViewById(R.id.activity_coupon_detail_use_brief)).getText().toString());
        // The deadline shows start and start plus duration in the same pattern the start was
        // parsed with, so one DAY moves 17:07:00 to the same time on the next day.
        assertEquals("2026-01-05 17:07:00--2026-01-06 17:07:00",
                ((TextView) detail.findViewById(R.id.activity_coupon_detail_deadline)).getText().toString());
    }

    /** Pull-to-refresh keeps the chosen filter, and an offline refresh stops its spinner. */
    @Test
    public void refreshKeepsTheFilterAndStopsOffline() throws Exception {
        final User me = MineFlow.login("刷新券用户");
        long now = System.currentTimeMillis();
        coupon(me, 0, "能量A", false, now - DAY, 10 * DAY);
        coupon(me, 0, "能量B", true, now - DAY, 10 * DAY);
        final MyCouponActivity a = (MyCouponActivity) MineFlow.openRow(R.id.fragment_mine_coupons, MyCouponActivity.class);
        MineFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.activity_my_coupon_tabs).getVisibility() == View.VISIBLE;
            }
        });
        // The used filter is chosen before the refresh so the refresh can be seen to keep it.
        a.findViewById(R.id.activity_my_coupon_filter_used).performClick();

        // This coupon exists only in the cloud until the refresh reads it back.
        coupon(me, 0, "能量C", true, now - DAY, 10 * DAY);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) a.findViewById(R.id.activity_my_coupon_refresh);
        Cloud.pull(refresh);
        // The used count becomes 2 (B and C) only after the refreshed data arrives.
        MineFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已使用(2)".equals(text(a, R.id.activity_my_coupon_filter_used));
            }
        });
        assertTrue(a.findViewById(R.id.activity_my_coupon_filter_used).isSelected());
        assertFalse(a.findViewById(R.id.activity_my_coupon_filter_all).isSelected());
        RecyclerView list = (RecyclerView) a.findViewById(R.id.activity_my_coupon_list);
        // Only B and C plus the footer: A is unused and stays filtered out.
        assertEquals(2 + 1, list.getAdapter().getItemCount());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Cloud.pull(refresh);
        // Checked right after the pull, with no waiting, so an offline refresh must stop its
        // spinner on its own.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void detailShowsUnusedAndUsedStates() {
        long now = System.currentTimeMillis();
        Coupon unused = new Coupon();
        unused.setName("能量A");
        unused.setUse_desc("全场通用");
        unused.setUse_detail("说明");
        unused.setBalance(5f);
        unused.setUsed(false);
        // It started a day ago and lasts two, so it is not overdue, and the button depends on used
        // alone.
        unused.setStart_datetime(now - DAY);
        unused.setEffective_duration(2 * DAY);
        // detailButton builds a fresh screen on every call, so each assertion reads its own new
        // activity.
        assertEquals("立即使用", detailButton(unused).getText().toString());
        assertTrue(detailButton(unused).isEnabled());

        // The same object is changed and passed again; the next screens see used set to true.
        unused.setUsed(true);
        assertEquals("已使用", detailButton(unused).getText().toString());
        assertFalse(detailButton(unused).isEnabled());
    }

    private static Button detailButton(Coupon coupon) {
        Intent intent = new Intent(
                RuntimeEnvironment.getApplication(), CouponDetailActivity.class);
        intent.putExtra("coupon", coupon);
        CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, intent)
                .setup().get();
        return (Button) detail.findViewById(R.id.activity_coupon_detail_use);
    }

    @Test
    public void offlineShowsTheNetworkErrorAndReloadLoads() {
        User me = MineFlow.login("离线用户");
        coupon(me, 0, "能量A", false, System.currentTimeMillis(), DAY);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be restored for the reload.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Going offline before openRow makes the very first load fail.
        shadowOf(cm).setActiveNetworkInfo(null);

        final MyCouponActivity a = (MyCouponActivity) MineFlow.openRow(R.id.fragment_mine_coupons, MyCouponActivity.class);
        TextView message = (TextView) a.findViewById(R.id.layout_load_view_message);
        assertEquals(a.getString(R.string.load_view_network_error), message.getText().toString());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Tapping the error message retries the load, now online.
        message.performClick();
        MineFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.activity_my_coupon_tabs).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("能量券(1)", text(a, R.id.activity_my_coupon_energy_tab));
    }
}
