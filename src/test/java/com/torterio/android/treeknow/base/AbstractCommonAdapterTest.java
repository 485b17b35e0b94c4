/*
 * Exercises the load-more footer of AbstractCommonAdapter through a minimal String subclass,
 * binding the footer by hand for each LoadStatus and counting OnLoadMoreListener calls. While
 * Loading, two binds ask for the next page once. After Failure, a bind does not ask but a click on
 * the footer does. NoMore does not ask.
 */
package com.torterio.android.treeknow.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbstractCommonAdapterTest {

    /**
     * Counts onLoadMore calls over the whole test; JUnit makes a new instance for each test, so it
     * starts at zero.
     */
    private int mLoadMoreCalls;

    @Test
    public void footerAsksForTheNextPageOnceAndRetriesAfterAFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        StringAdapter adapter = new StringAdapter(activity, list, new ArrayList<>(Arrays.asList("a", "b")));
        adapter.setOnLoadMoreListener(new AbstractCommonAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mLoadMoreCalls++;
            }
        });
        // Two items plus the footer row.
        assertEquals(3, adapter.getItemCount());

        adapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Loading);
        RecyclerView.ViewHolder footer = bindFooter(adapter, list);
        // A second bind while still Loading must not call the listener again.
        bindFooter(adapter, list);
        assertEquals(1, mLoadMoreCalls);

        adapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
        // After Failure the rebind does not ask; clicking the failed footer does, giving the
        // second call.
        footer = bindFooter(adapter, list);
        assertEquals(1, mLoadMoreCalls);
        footer.itemView.performClick();
        assertEquals(2, mLoadMoreCalls);

        // Once NoMore is set, binding the footer must leave the count at two.
        adapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
        bindFooter(adapter, list);
        assertEquals(2, mLoadMoreCalls);
    }

    private RecyclerView.ViewHolder bindFooter(StringAdapter adapter, RecyclerView list) {
        // The footer is the last position; a fresh holder is created and bound there, as
        // RecyclerView would do on scroll.
        int position = adapter.getItemCount() - 1;
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    /**
     * Plain TextView rows, enough for the base class to run its footer logic.
     */
    private static class StringAdapter extends AbstractCommonAdapter<String> {

        StringAdapter(Activity context, RecyclerView recyclerView, List<String> data) {
            super(context, recyclerView, data);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        protected void onBindViewHolderData(RecyclerView.ViewHolder holder, String item, int position) {
            ((TextView) holder.itemView).setText(item);
        }
    }
}
