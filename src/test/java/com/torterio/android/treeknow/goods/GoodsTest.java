/*
 * Tests the goods screens against the cloud. Categories and goods are inserted, and the category
 * fragment is shown inside a bare FragmentActivity. A tap on a category and then on a goods item
 * is followed through the captured intents into GoodsActivity and GoodsDetailActivity, each built
 * from its intent. A second test covers a category with no goods and the network error shown when
 * the connectivity service reports no active network, while the private row helper lays the
 * category list out on a tall canvas and finds a row by name.
 */
package com.torterio.android.treeknow.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.goods.view.activity.GoodsActivity;
import com.torterio.android.treeknow.ui.goods.view.activity.GoodsDetailActivity;
import com.torterio.android.treeknow.ui.goods.view.fragment.GoodsCategpryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The goods categories (the fragment has no host in the app, so a plain activity hosts
 * it here), the goods of a category and the goods detail.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    @Before
    public void setUp() {
        Cloud.ensureUp();
    }

    @Test
    public void categoriesListTheirGoodsWhichOpenTheirDetail() {
        // The returned string serves as both the category image and each goods cover, so every row
        // refers to one uploaded 16-byte file.
        String img = Cloud.upload(new byte[16], "category.png");
        // The nanoTime suffix makes the name unique, so row() can find this category among others
        // already in the cloud.
        String name = "果树" + System.nanoTime();
        JSONObject fruit = Cloud.insert("GoodsCategory", "{\"name\":\"" + name + "\",\"desc\":\"春天种下\","
                + "\"img\":\"" + img + "\",\"enabled\":true,\"extra\":\"[]\"}");
        // cover_width 400 and cover_height 600 give this goods a taller cover than the pear's 400
        // by 400; solid_price 99.5 is what the list later shows as ￥99.5.
        JSONObject apple = Cloud.insert("Goods", "{\"cid\":" + fruit.getIntValue("id") + ",\"name\":\"苹果树\","
                + "\"desc\":\"三年结果\",\"cover\":\"" + img + "\",\"cover_width\":400,\"cover_height\":600,\"solid_price\":99.5}");
        Cloud.insert("Goods", "{\"cid\":" + fruit.getIntValue("id") + ",\"name\":\"梨树\",\"desc\":\"\","
                + "\"cover\":\"" + img + "\",\"cover_width\":400,\"cover_height\":400,\"solid_price\":80}");
        // Inserts a disabled category whose extra field is a JSON array string naming the apple
        // goods by id and name; the escaped quotes keep that array inside one string value.
        Cloud.insert("GoodsCategory", "{\"name\":\"盆景" + System.nanoTime() + "\",\"desc\":\"\",\"img\":\"" + img
                + "\",\"enabled\":false,\"extra\":\"[{\\\"id\\\":" + apple.getIntValue("id") + ",\\\"name\\\":\\\"苹果树\\\"}]\"}");

        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup so the fragment's views inflate with the app's theme.
        host.get().setTheme(R.style.AppTheme);
        host.setup();
        // commitNow adds the fragment at once, so its views can be looked up on the next lines.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new GoodsCategpryFragment()).commitNow();
        final View root = host.get().findViewById(android.R.id.content);
        final RecyclerView categories = (RecyclerView) root.findViewById(R.id.fragment_goods_category_list);
        // Waits for the adapter to be set, which the test treats as the sign that the categories
        // have loaded.
        Cloud.await(() -> categories.getAdapter() != null);
        assertEquals(View.VISIBLE, root.findViewById(R.id.fragment_goods_category_refresh).getVisibility());
        View row = row(categories, name);
        assertEquals("春天种下", ((TextView) row.findViewById(R.id.item_goods_category_list_desc)).getText().toString());

        // a disabled category can't be opened, but names its goods
        View last = categories.getLayoutManager().findViewByPosition(categories.getAdapter().getItemCount() - 2);
        // The row at item count minus 2 is taken to be the disabled category inserted last, with
        // one trailing item after it as in the goods list's 2 + 1. Its view button must be off and
        // labelled 暂未开放, while tree1 shows the goods named in its extra field.
        Button view = (Button) last.findViewById(R.id.item_goods_category_list_view);
        assertFalse(view.isEnabled());
        assertEquals("暂未开放", view.getText().toString());
        assertEquals("苹果树", ((TextView) last.findViewById(R.id.item_goods_category_list_tree1)).getText().toString());

        // The category's goods
        row.findViewById(R.id.item_goods_category_list_view).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds
        // GoodsActivity from that intent by hand below.
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(fruit.getIntValue("id"), intent.getIntExtra("cid", -1));
        GoodsActivity goods = Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) goods.findViewById(R.id.activity_goods_list);
        Cloud.await(() -> list.getAdapter() != null);
        assertEquals(name, goods.getSupportActionBar().getTitle().toString());
        // Expects two goods rows plus one further adapter item.
        assertEquals(2 + 1, list.getAdapter().getItemCount());
        View first = list.getLayoutManager().findViewByPosition(0);
        // Position 0 holds the apple goods, whose solid_price of 99.5 is shown with the ￥ sign.
        assertEquals("￥99.5", ((TextView) first.findViewById(R.id.item_goods_list_price)).getText().toString());

        // The goods detail
        first.findViewById(R.id.item_goods_list_click).performClick();
        Intent detail = shadowOf(goods).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the goods id, here the apple's.
        assertEquals(apple.getIntValue("id"), detail.getIntExtra("id", -1));
        GoodsDetailActivity detailActivity = Robolectric.buildActivity(GoodsDetailActivity.class, detail).setup().get();
        assertNotNull(detailActivity.findViewById(R.id.activity_goods_detail_toolbar));
    }

    @Test
    public void anEmptyCategoryShowsNoDataAndNoNetworkShowsTheNetworkError() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsActivity.class);
        // Creates a category with no goods and builds the activity straight from an intent holding
        // its cid and name.
        intent.putExtra("cid", Cloud.insert("GoodsCategory", "{\"name\":\"空\",\"enabled\":true,\"extra\":\"[]\"}")
                .getIntValue("id"));
        intent.putExtra("name", "空");
        GoodsActivity empty = Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
        final TextView message = (TextView) empty.findViewById(R.id.layout_load_view_message);
        // Waits for the load view message, which must then read the no-data text.
        Cloud.await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(empty.getString(R.string.load_view_no_data), message.getText().toString());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the second activity shows the network error right after
        // setup, so no await is needed.
        shadowOf(cm).setActiveNetworkInfo(null);
        GoodsActivity offline = Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
        TextView offlineMessage = (TextView) offline.findViewById(R.id.layout_load_view_message);
        assertEquals(offline.getString(R.string.load_view_network_error), offlineMessage.getText().toString());
    }

    private static View row(RecyclerView list, String name) {
        // Runs pending main-looper work first so that adapter updates are in place before layout.
        ShadowLooper.idleMainLooper();
        // An exact 1080 by 20000 size lays out enough rows that the searched category becomes a
        // child view instead of staying off screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.item_goods_category_list_name);
            // contentEquals compares the CharSequence text without converting it first.
            if (title != null && name.contentEquals(title.getText())) return list.getChildAt(i);
        }
        // Fails the test when no laid-out row has the name.
        throw new AssertionError("no category " + name);
    }
}
