package com.torterio.android.treeknow.mine;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.forum.event.DynamicUpdateEvent;
import com.torterio.android.treeknow.ui.forum.model.Dynamic;
import com.torterio.android.treeknow.ui.forum.view.fragment.PostReplyDialog;
import com.torterio.android.treeknow.ui.mine.view.activity.MyDynamicActivity;
import com.torterio.android.treeknow.ui.register.model.User;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** My dynamics; praising or replying to one counts it in the cloud and on the row. */
@RunWith(RobolectricTestRunner.class)
public class MyDynamicTest {

    @Test
    public void myDynamicsListAndPraise() {
        User me = MineFlow.login("动态用户");
        long now = System.currentTimeMillis();
        JSONObject firstRow = Cloud.insert("Dynamic", "{\"uid\":" + me.getId() + ",\"name\":\"动态用户\",\"head\":\"\""
                + ",\"content\":\"第一条\",\"imgs\":\"\",\"datetime\":" + now
                + ",\"share_amount\":0,\"reply_amount\":0,\"praise_amount\":0}");
        final String first = firstRow.getString("objectId");
        final int firstId = firstRow.getIntValue("id");
        Cloud.insert("Dynamic", "{\"uid\":" + me.getId() + ",\"name\":\"动态用户\",\"head\":\"\""
                + ",\"content\":\"第二条\",\"imgs\":\"\",\"datetime\":" + now
                + ",\"share_amount\":0,\"reply_amount\":0,\"praise_amount\":3}");

        MyDynamicActivity a = (MyDynamicActivity) MineFlow.openRow(R.id.fragment_mine_dynamics, MyDynamicActivity.class);
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.activity_my_dynamic_listview);
        MineFlow.awaitRows(list, 2);
        MineFlow.layout(list);
        assertEquals("第二条", ((TextView) list.getChildAt(0).findViewById(R.id.item_dynamic_list_content))
                .getText().toString());

        list.getChildAt(1).findViewById(R.id.item_dynamic_list_praise_click).performClick();
        MineFlow.awaitCloud(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MineFlow.row("Dynamic", first).getIntValue("praise_amount") == 1;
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

        // Reply: the reply dialog sends the text; a DynamicReply row is saved and the count grows.
        list.getChildAt(1).findViewById(R.id.item_dynamic_list_rely_click).performClick();
        ShadowLooper.idleMainLooper();
        PostReplyDialog dialog = (PostReplyDialog) a.getSupportFragmentManager().findFragmentByTag(PostReplyDialog.TAG);
        ((EditText) dialog.getDialog().findViewById(R.id.dialog_post_reply_content)).setText("说得好");
        dialog.getDialog().findViewById(R.id.dialog_post_reply_send).performClick();
        MineFlow.awaitCloud(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MineFlow.row("Dynamic", first).getIntValue("reply_amount") == 1;
            }
        });
        JSONArray replies = Cloud.rows("DynamicReply");
        JSONObject reply = null;
        for (int i = 0; i < replies.size(); i++) {
            if (replies.getJSONObject(i).getIntValue("did") == firstId) {
                reply = replies.getJSONObject(i);
            }
        }
        assertEquals("说得好", reply.getString("content"));
        assertEquals(me.getId().intValue(), reply.getIntValue("from_uid"));
    }

    /** A dynamic just posted goes on top; a praise on the row below it counts on that row. */
    @Test
    public void praiseBelowANewDynamicCountsOnItsRow() {
        User me = MineFlow.login("新动态");
        String dynamic = "{\"uid\":" + me.getId() + ",\"name\":\"新动态\",\"head\":\"\",\"imgs\":\"\",\"datetime\":"
                + System.currentTimeMillis() + ",\"share_amount\":0,\"reply_amount\":0,\"praise_amount\":";
        Cloud.insert("Dynamic", dynamic + "3,\"content\":\"旧的\"}");
        MyDynamicActivity a = (MyDynamicActivity) MineFlow.openRow(R.id.fragment_mine_dynamics, MyDynamicActivity.class);
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.activity_my_dynamic_listview);
        MineFlow.awaitRows(list, 1);
        MineFlow.layout(list);

        // as the create-dynamic screen announces a posted dynamic
        DynamicUpdateEvent event = new DynamicUpdateEvent();
        event.setSingal(DynamicUpdateEvent.SINGAL_DYNAMIC_CREATED);
        event.setDynamic(JSON.toJavaObject(Cloud.insert("Dynamic", dynamic + "0,\"content\":\"新的\"}"), Dynamic.class));
        EventBus.getDefault().post(event);
        MineFlow.layout(list);
        list.getChildAt(1).findViewById(R.id.item_dynamic_list_praise_click).performClick();
        MineFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MineFlow.layout(list);
                return "4".equals(((TextView) list.getChildAt(1).findViewById(R.id.item_dynamic_list_praise_num))
                        .getText().toString());
            }
        });
        assertEquals("0", ((TextView) list.getChildAt(0).findViewById(R.id.item_dynamic_list_praise_num)).getText().toString());
    }
}
