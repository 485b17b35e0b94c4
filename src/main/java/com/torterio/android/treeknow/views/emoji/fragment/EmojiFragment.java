/*
 * Shows one page of up to 35 emoji in a grid and reports taps to a listener. The parent calls
 * setEmoji to fill a fixed 35-slot list, padded with null, and setOnEmojiClickedListener to
 * receive taps. The grid adapter is built only once both the view exists and the fragment has been
 * made visible; loadOnceVisible checks this through the isCreated, isVisibleToUser and isInited
 * flags. The adapter draws each non-null slot as a TextView of the emoji's text and hides null
 * slots, so short pages keep their grid shape.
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
import com.torterio.android.treeknow.views.emoji.manager.Emoji;

import java.util.ArrayList;
import java.util.List;

/**
 * 单页Emoji表情
 */
public class EmojiFragment extends Fragment {

    /**
     * Null until the first load. setEmoji only notifies it when present, so data set earlier is
     * picked up when initData builds it.
     */
    private EmojiAdapter mAdapter;
    /**
     * The adapter is given this same list, and setEmoji clears and refills it in place rather than
     * replacing it, which is why notifyDataSetChanged is enough to show new data.
     */
    private List<Emoji> emojicons;
    private OnEmojiClickedListener mListener;
    private View mRootView;
    private GridView mGridView;
    private boolean isVisibleToUser = false;
    private boolean isInited = false;
    private boolean isCreated = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation, so inflating, initViews and the first
        // loadOnceVisible happen only once per fragment instance.
        if (mRootView == null) {
            isCreated = true;
            mRootView = inflater.inflate(R.layout.fragment_emoji, container, false);
            initViews();
            loadOnceVisible();
        }

        // A cached root view may still be attached to the container from an earlier view; it is
        // detached first because a view can have only one parent.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    /**
     * 初始化自定义View
     */
    private void initViews() {
        mGridView = (GridView) mRootView.findViewById(R.id.fragment_emoji_grid);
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // This hint can arrive before onCreateView. loadOnceVisible then returns and is retried
        // from onCreateView.
        loadOnceVisible();
    }

    /**
     * Runs initData at most once, and only after both the view exists and the fragment is visible.
     * Whichever of onCreateView and setUserVisibleHint completes that pair triggers the load.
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
     * Always leaves exactly 35 slots: the first 35 given emoji, then null up to 35. For example,
     * 10 emoji give 10 entries and 25 nulls, while 50 emoji keep only the first 35.
     */
    public void setEmoji(List<Emoji> emojis) {
        if (emojicons == null) {
            emojicons = new ArrayList<>();
        } else {
            emojicons.clear();
        }

        /** 为Adapter添加值, 保证维度不足时占位操作 **/
        for (int i = 0; i < 35; i++) {
            if (i < emojis.size()) {
                emojicons.add(emojis.get(i));
            } else {
                emojicons.add(null);
            }
        }

        if (mAdapter != null) {
            /** 更新数据 **/
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置Emoji的点击事件监听
     *
     * @param listener 事件监听
     */
    public void setOnEmojiClickedListener(OnEmojiClickedListener listener) {
        mListener = listener;
    }

    /**
     * Emoji绑定对应的适配器
     */
    private class EmojiAdapter extends ArrayAdapter<Emoji> {

        public EmojiAdapter(Context context, List<Emoji> objects) {
            super(context, R.layout.emojicon_item, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row stores its holder as the view tag, and a reused row
            // reads it back, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.emojicon_item, null);
                holder = new ViewHolder();
                holder.icon = (TextView) convertView.findViewById(R.id.emojicon_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Emoji emoji = getItem(position);
            if (emoji != null) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setText(emoji.getUnicode());
                // A fresh click listener is set on each bind, so a recycled cell reports the emoji
                // now in its position, not the one it showed before.
                holder.icon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mListener.onEmojiClicked(emoji);
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the empty cell's space, so padding slots hold
                // the grid layout in place.
                holder.icon.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView icon;
        }
    }

    public interface OnEmojiClickedListener {
        void onEmojiClicked(Emoji emoji);
    }
}
