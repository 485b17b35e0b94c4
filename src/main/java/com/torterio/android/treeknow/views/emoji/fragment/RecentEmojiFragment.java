/*
 * Shows recently used emoji as a single grid page and reports taps to a listener. setEmojis copies
 * the history into a list shared with the adapter. When fewer than 35 entries are given, it fills
 * the rest from the start of PeopleCategory.DATA so the grid holds at least 35. As with the other
 * emoji pages, the adapter is built only once the view exists and the fragment is visible, and the
 * indicator is fixed at one page.
 */
package com.torterio.android.treeknow.views.emoji.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.views.emoji.category.PeopleCategory;
import com.torterio.android.treeknow.views.emoji.manager.Emoji;
import com.torterio.android.treeknow.views.emoji.view.EmoticonsIndicatorView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 最近使用的Emoji
 */
public class RecentEmojiFragment extends Fragment {

    private GridView mGridView;
    private OnRecentEmojiClickedListener mListener;
    private EmojiAdapter mAdapter;
    /**
     * The adapter is given this same list; setEmojis clears and refills it in place so
     * notifyDataSetChanged is enough.
     */
    private List<Emoji> emojicons = new ArrayList<>();
    private boolean isVisibleToUser = false;
    private boolean isInited = false;
    private boolean isCreated = false;
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            isCreated = true;
            mRootView = inflater.inflate(R.layout.fragment_recent_emoji, container, false);
            initViews();
            loadOnceVisible();
        }

        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    /**
     * 初始化View
     */
    private void initViews() {
        mGridView = (GridView) mRootView.findViewById(R.id.fragment_recent_emoji_grid);
        EmoticonsIndicatorView indicatorView = (EmoticonsIndicatorView) mRootView.findViewById(R.id.fragment_recent_emoji_indicator);
        // The recent list is never split into pages, so the indicator is set up for exactly one.
        indicatorView.init(1);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        loadOnceVisible();
    }

    /**
     * Loads the grid at most once, after both onCreateView and a visible hint have happened, in
     * either order.
     */
    private void loadOnceVisible() {
        if (isInited) {
            return;
        }
        if (!isCreated) {
            return;
        }
        if (!isVisibleToUser) {
            return;
        }
        isInited = true;
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (mAdapter == null) {
            mAdapter = new EmojiAdapter(getContext(), emojicons);
            mGridView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置Emoji的使用记录
     *
     * @param emojis 使用记录
     */
    public void setEmojis(Collection<Emoji> emojis) {
        emojicons.clear();

        // The array follows the collection's iterator order, so the grid shows the history in that
        // order.
        Emoji[] arr = emojis.toArray(new Emoji[emojis.size()]);
        for (int i = 0; i < arr.length; i++) {
            emojicons.add(arr[i]);
        }

        // 如果使用记录少于35个, 则进行填充
        if (emojis.size() < 35) {
            int size = 35 - emojis.size();
            for (int i = 0; i < size; i++) {
                emojicons.add(PeopleCategory.DATA[i]);
            }
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置使用记录中的点击事件
     *
     * @param listener 事件监听
     */
    public void setOnRecentEmojiClickedListener(OnRecentEmojiClickedListener listener) {
        mListener = listener;
    }

    /**
     * Emoji对应的适配器
     */
    class EmojiAdapter extends ArrayAdapter<Emoji> {


        public EmojiAdapter(Context context, List<Emoji> objects) {
            super(context, R.layout.emojicon_item, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.emojicon_item, null);
                holder = new ViewHolder();
                holder.icon = (TextView) convertView.findViewById(R.id.emojicon_icon);
                convertView.setTag(holder);
            }

            final Emoji emoji = getItem(position);
            // The tag is read after the if block, so newly inflated rows and recycled ones both
            // get their holder here.
            holder = (ViewHolder) convertView.getTag();
            if (emoji != null) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setText(emoji.getUnicode());
                holder.icon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mListener.onRecentEmojiClicked(emoji);
                    }
                });
            } else {
                // A null entry leaves an invisible cell that keeps its grid space.
                holder.icon.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView icon;
        }
    }

    public interface OnRecentEmojiClickedListener {
        void onRecentEmojiClicked(Emoji emoji);
    }
}
