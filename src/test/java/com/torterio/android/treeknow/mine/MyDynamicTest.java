package com.torterio.android.treeknow.mine;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.main.activity.MainActivity;
import com.torterio.android.treeknow.ui.mine.view.activity.MyDynamicActivity;
import com.torterio.android.treeknow.ui.register.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** J61: my dynamics; praising one counts it in the cloud and on the row. */
@RunWith(RobolectricTestRunner.class)
public class MyDynamicTest {

    static JSONObject row(String table, String objectId) {
        JSONArray rows = Cloud.rows(table);
        for (int i = 0; i < rows.size(); i++) {
            if (objectId.equals(rows.getJSONObject(i).getString("objectId"))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void myDynamicsListAndPraise() {
        User me = MineFlow.login("动态用户");
        long now = System.currentTimeMillis();
        final String first = Cloud.insert("Dynamic", "{\"uid\":" + me.getId() + ",\"name\":\"动态用户\",\"head\":\"\""
                + ",\"content\":\"第一条\",\"imgs\":\"\",\"datetime\":" + now
                + ",\"share_amount\":0,\"reply_amount\":0,\"praise_amount\":0}").getString("objectId");
        Cloud.insert("Dynamic", "{\"uid\":" + me.getId() + ",\"name\":\"动态用户\",\"head\":\"\""
                + ",\"content\":\"第二条\",\"imgs\":\"\",\"datetime\":" + now
                + ",\"share_amount\":0,\"reply_amount\":0,\"praise_amount\":3}");

        MainActivity main = MineFlow.openMineTab();
        MineFlow.mineFragment(main).getView().findViewById(R.id.fragment_mine_dynamics).performClick();
        MyDynamicActivity a = (MyDynamicActivity) MineFlow.next(main, MyDynamicActivity.class);
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.activity_my_dynamic_listview);
        MineFlow.awaitRows(list, 2);
        MineFlow.layout(list);
        assertEquals("第二条", ((TextView) list.getChildAt(0).findViewById(R.id.item_dynamic_list_content))
                .getText().toString());

        list.getChildAt(1).findViewById(R.id.item_dynamic_list_praise_click).performClick();
        MineFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row("Dynamic", first).getIntValue("praise_amount") == 1;
            }
        });
        MineFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MineFlow.layout(list);
                return "1".equals(((TextView) list.getChildAt(1).findViewById(R.id.item_dynamic_list_praise_num))
                        .getText().toString());
            }
        });
    }
}
