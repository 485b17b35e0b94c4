/*
 * Splits a full emoji list into pages of 35, hosts one EmojiFragment per page in a ViewPager, and
 * moves an indicator as pages change. Paging reads the list only when initData runs. initData is
 * gated once per view, by the same created-and-visible check the pages use, so setEmojicons has to
 * come before that first load. Taps on any page return through onEmojiClicked and are passed on to
 * the OnMainEmojiClickedListener.
 */
package com.torterio.android.treeknow.views.emoji.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.views.emoji.manager.Emoji;
import com.torterio.android.treeknow.views.emoji.view.EmoticonsIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于包含所有Emoji, 即EmojiFragment的容器
 */
public class EmojiMainFragment extends Fragment implements EmojiFragment.OnEmojiClickedListener {

    private List<Fragment> mFragments;
    /**
     * Starts empty, so without a setEmojicons call initData builds a single page of 35 blank
     * slots.
     */
    private List<Emoji> emojicons = new ArrayList<>();
    private EmojiPagerAdapter mAdapter;
    private boolean isVisibleToUser = false;
    private boolean isInited = false;
    private boolean isCreated = false;
    private ViewPager mViewPager;
    private View mRootView;
    private OnMainEmojiClickedListener mListener;
    private EmoticonsIndicatorView mIndicatorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            isCreated = true;
            mRootView = inflater.inflate(R.layout.fragment_emoji_main, container, false);
            initViews();
            loadOnceVisible();
        }

        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        loadOnceVisible();
    }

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
     * 初始化自定义View
     */
    private void initViews() {
        mViewPager = (ViewPager) mRootView.findViewById(R.id.fragment_emoji_main_pager);
        mIndicatorView = (EmoticonsIndicatorView) mRootView.findViewById(R.id.fragment_emoji_main_indicator);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mFragments = new ArrayList<>();
        // Up to 35 emoji fit on one page; EmojiFragment pads any shortfall with blank slots.
        if (emojicons.size() <= 35) {
            EmojiFragment emojiFragment = new EmojiFragment();
            emojiFragment.setEmoji(emojicons);
            emojiFragment.setOnEmojiClickedListener(this);
            mFragments.add(emojiFragment);
        } else {
            // Number of full pages. For example, 80 emoji give 2 full pages covering indices 0–34
            // and 35–69.
            int size = emojicons.size() / 35;
            // 划分Emoji分页
            for (int i = 0; i < size; i++) {
                List<Emoji> emojiTemps = new ArrayList<>();
                EmojiFragment emojiFragment = new EmojiFragment();
                // 每页默认放置35个Emoji
                for (int j = 0; j < 35; j++) {
                    emojiTemps.add(emojicons.get(j + i * 35));
                }
                emojiFragment.setEmoji(emojiTemps);
                emojiFragment.setOnEmojiClickedListener(this);
                mFragments.add(emojiFragment);
            }

            // The leftover goes on a last, partial page. For 80 emoji that is indices 70–79,
            // giving 3 pages in all.
            if (emojicons.size() % 35 != 0) {
                List<Emoji> emojiTemps = new ArrayList<>();
                EmojiFragment emojiFragment = new EmojiFragment();
                for (int j = size * 35; j < emojicons.size(); j++) {
                    emojiTemps.add(emojicons.get(j));
                }
                emojiFragment.setEmoji(emojiTemps);
                emojiFragment.setOnEmojiClickedListener(this);
                mFragments.add(emojiFragment);
            }
        }

        // 初始化Indicator
        mIndicatorView.init(mFragments.size());
        // 初始化PagerAdapter
        if (mAdapter == null) {
            // The child fragment manager is used because the pages live inside this fragment. The
            // page listener keeps the indicator in step with the pager.
            mAdapter = new EmojiPagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(mAdapter);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The indicator was set up with the page count just above, so selected
                    // positions stay within its range.
                    mIndicatorView.playTo(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            // With an adapter already in place, only a refresh is requested; it reads the rebuilt
            // mFragments through getItem and getCount.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pages are rebuilt with a fresh view and adapter if the fragment is attached again.
        isInited = false;
        isCreated = false;
        mRootView = null;
        mAdapter = null;
        // mFragments stays null if initData never ran, because initData is the only place that
        // creates it.
        if (mFragments == null){
            return;
        }
        mFragments.clear();
    }

    /**
     * 设置用于填充的Emoji数据
     *
     * @param emojis Emoji数据
     */
    public void setEmojicons(List<Emoji> emojis) {
        // Keeps the caller's list itself, not a copy. Changes made after the load are not split
        // into pages until initData runs again.
        emojicons = emojis;
    }

    /**
     * 设置Emoji点击事件监听
     *
     * @param listener 事件监听
     */
    public void setOnMainEmojiClickedListener(OnMainEmojiClickedListener listener) {
        mListener = listener;
    }

    @Override
    public void onEmojiClicked(Emoji emoji) {
        // Forwards a tap from any page to this fragment's own listener.
        mListener.onEmojiClicked(emoji);
    }

    private class EmojiPagerAdapter extends FragmentPagerAdapter {

        public EmojiPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are served by position from mFragments, so the adapter returns the same
            // instances that initData created.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    public interface OnMainEmojiClickedListener {
        void onEmojiClicked(Emoji emoji);
    }
}
