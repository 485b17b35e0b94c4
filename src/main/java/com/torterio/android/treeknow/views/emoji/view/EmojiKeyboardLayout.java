/*
 * Emoji keyboard panel that builds its content the first time it is attached: an inflated layout
 * with a ViewPager of nine pages (recent emojis first, then eight categories) and a tab strip
 * whose last child acts as a delete key. Emoji clicks from any page are recorded in
 * RecentEmojiManager and then passed to the optional EmojiCallback. setFragmentManager must be
 * called before the view is attached, because initView hands mFragmentManager to the pager
 * adapter. On detach the recents are persisted and the inflated view is removed. On a later attach
 * the same view is added again with a fresh recent list.
 */
package com.torterio.android.treeknow.views.emoji.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.views.emoji.category.ActivityCategory;
import com.torterio.android.treeknow.views.emoji.category.FlagsCategory;
import com.torterio.android.treeknow.views.emoji.category.FoodsCategory;
import com.torterio.android.treeknow.views.emoji.category.NatureCategory;
import com.torterio.android.treeknow.views.emoji.category.ObjectsCategory;
import com.torterio.android.treeknow.views.emoji.category.PeopleCategory;
import com.torterio.android.treeknow.views.emoji.category.PlacesCategory;
import com.torterio.android.treeknow.views.emoji.category.SymbolsCategory;
import com.torterio.android.treeknow.views.emoji.fragment.EmojiMainFragment;
import com.torterio.android.treeknow.views.emoji.fragment.RecentEmojiFragment;
import com.torterio.android.treeknow.views.emoji.manager.Emoji;
import com.torterio.android.treeknow.views.emoji.manager.RecentEmojiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiKeyboardLayout extends LinearLayout implements EmojiMainFragment.OnMainEmojiClickedListener, RecentEmojiFragment.OnRecentEmojiClickedListener {
    /**
     * Inflated keyboard content, built once and kept across detach and attach. Null means initView
     * has not yet built the pages.
     */
    private View mView;

    private LinearLayout mTabLayout;
    private ViewPager mViewPager;


    private List<Fragment> mFragments;
    private FragmentManager mFragmentManager;
    private EmojiPagerAdapter mAdapter;

    private RecentEmojiFragment mRecentEmojiFragment;
    private RecentEmojiManager mRecentsManager;

    /**
     * Index of the tab currently highlighted. It starts at 0 to match the first page shown.
     */
    private int mLastPosition = 0;

    public EmojiKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 设置控件为垂直方向
        setOrientation(VERTICAL);
        // Created here rather than in initView so that clicks, setVisibility and detach can all
        // use it whatever the attach state.
        mRecentsManager = new RecentEmojiManager(context);
    }

    public EmojiKeyboardLayout(Context context) {
        this(context, null);
    }

    /**
     * Called on every attach. The first call builds everything. Later calls only add back the view
     * removed in onDetachedFromWindow.
     */
    private void initView() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (mView == null) {
            mView = View.inflate(getContext(), R.layout.layout_emoji_keyboard, null);
            addView(mView, layoutParams);
            // Searches this layout, which now contains the view just added, so the ids must exist
            // in layout_emoji_keyboard.
            mViewPager = (ViewPager) findViewById(R.id.fragment_emoji_keyboard_pager);
            mTabLayout = (LinearLayout) findViewById(R.id.fragment_emoji_keyboard_tab);

            // default state
            mTabLayout.getChildAt(0).setSelected(true);
            // 将Fragment集合设置
            mFragments = new ArrayList<>();
            // recent
            mRecentEmojiFragment = new RecentEmojiFragment();
            // The recent page shows whatever the manager holds at build time. It is refreshed
            // again on re-attach and whenever the panel becomes visible.
            mRecentEmojiFragment.setEmojis(mRecentsManager.getRecentEmojis());
            mRecentEmojiFragment.setOnRecentEmojiClickedListener(this);
            mFragments.add(mRecentEmojiFragment);
            // people
            EmojiMainFragment peopleFragment = new EmojiMainFragment();
            peopleFragment.setEmojicons(Arrays.asList(PeopleCategory.DATA));
            peopleFragment.setOnMainEmojiClickedListener(this);
            mFragments.add(peopleFragment);
            // nature
            EmojiMainFragment natureFragment = new EmojiMainFragment();
            natureFragment.setEmojicons(Arrays.asList(NatureCategory.DATA));
            natureFragment.setOnMainEmojiClickedListener(this);
            mFragments.add(natureFragment);
            // foods
            EmojiMainFragment foodsFragment = new EmojiMainFragment();
            foodsFragment.setEmojicons(Arrays.asList(FoodsCategory.DATA));
            foodsFragment.setOnMainEmojiClickedListener(this);
            mFragments.add(foodsFragment);
            // activities
            EmojiMainFragment activityFragment = new EmojiMainFragment();
            activityFragment.setEmojicons(Arrays.asList(ActivityCategory.DATA));
            activityFragment.setOnMainEmojiClickedListener(this);
            mFragments.add(activityFragment);
            // places
            EmojiMainFragment placesFragment = new EmojiMainFragment();
            placesFragment.setEmojicons(Arrays.asList(PlacesCategory.DATA));
            placesFragment.setOnMainEmojiClickedListener(this);
            mFragments.add(placesFragment);
            // objects
            EmojiMainFragment objectsFragment = new EmojiMainFragment();
            objectsFragment.setEmojicons(Arrays.asList(ObjectsCategory.DATA));
            objectsFragment.setOnMainEmojiClickedListener(this);
            mFragments.add(objectsFragment);
            // symbols
            EmojiMainFragment symbolsFragment = new EmojiMainFragment();
            symbolsFragment.setEmojicons(Arrays.asList(SymbolsCategory.DATA));
            symbolsFragment.setOnMainEmojiClickedListener(this);
            mFragments.add(symbolsFragment);
            // flags
            EmojiMainFragment flagsFragment = new EmojiMainFragment();
            flagsFragment.setEmojicons(Arrays.asList(FlagsCategory.DATA));
            flagsFragment.setOnMainEmojiClickedListener(this);
            mFragments.add(flagsFragment);

            // 将集合设置给ViewPager
            mAdapter = new EmojiPagerAdapter(mFragmentManager);
            mViewPager.setAdapter(mAdapter);
            // add listener
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    // 当前被选中的
                    ((ViewGroup) mTabLayout.getChildAt(i)).getChildAt(0).setSelected(true);
                    ((ViewGroup) mTabLayout.getChildAt(i)).getChildAt(0).setBackgroundResource(R.drawable.emoji_circle_bg);

                    // 前一个设置为没有选中状态
                    ((ViewGroup) mTabLayout.getChildAt(mLastPosition)).getChildAt(0).setSelected(false);
                    ((ViewGroup) mTabLayout.getChildAt(mLastPosition)).getChildAt(0).setBackgroundResource(0);

                    // Remembered so the next page change can clear this tab's highlight.
                    mLastPosition = i;
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            // add listener
            for (int i = 0; i < mTabLayout.getChildCount() - 1; i++) {
                ((ViewGroup) mTabLayout.getChildAt(i)).getChildAt(0).setOnClickListener(new OnTabClickedListener(i));
            }

            // The last tab child does not switch pages. It asks the callback to delete instead.
            mTabLayout.getChildAt(mTabLayout.getChildCount() - 1).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback == null) {
                        return;
                    }
                    mCallback.onEmoliDeleted();
                }
            });

        } else {
            // mView was removed on detach, so it is added back here. The recents are reloaded
            // first, in case they changed in the meantime.
            mRecentEmojiFragment.setEmojis(mRecentsManager.getRecentEmojis());
            addView(mView, layoutParams);
        }

    }

    /**
     * Must be set before the view is attached, since initView builds the pager adapter with this
     * manager.
     */
    public void setFragmentManager(FragmentManager fm) {
        mFragmentManager = fm;
    }

    @Override
    public void onRecentEmojiClicked(Emoji emoji) {
        // add to recent emoji list
        mRecentsManager.addEmoji(emoji);

        if (mCallback == null) {
            return;
        }
        mCallback.onEmoliClicked(emoji);
    }

    @Override
    public void onEmojiClicked(Emoji emoji) {
        // add to recent emoji list
        mRecentsManager.addEmoji(emoji);

        if (mCallback == null) {
            return;
        }
        mCallback.onEmoliClicked(emoji);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The recent fragment exists only after the first attach. Before that there is nothing to
        // refresh.
        if (mRecentEmojiFragment == null) return;
        if (visibility == VISIBLE) {
            mRecentEmojiFragment.setEmojis(mRecentsManager.getRecentEmojis());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recents are saved each time the panel leaves the window, which covers clicks made since
        // the last save.
        mRecentsManager.persist();
        // Removing the inflated view lets the next attach add it again without it already having a
        // parent.
        removeView(mView);
    }

    /**
     * Click handler for one tab. It holds the page index the tab opens and scrolls there with
     * animation.
     */
    private class OnTabClickedListener implements OnClickListener {

        private int position;

        public OnTabClickedListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(position, true);
        }
    }

    /**
     * Serves the fragments built in initView by position. getItem returns the stored instances
     * instead of creating new ones, and the count is the size of mFragments, which is nine.
     */
    private class EmojiPagerAdapter extends FragmentPagerAdapter {
        public EmojiPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    /**
     * Receiver for keyboard output: an emoji picked on any page, or a press on the delete tab.
     */
    public interface EmojiCallback {
        void onEmoliClicked(Emoji emojicon);

        void onEmoliDeleted();
    }

    /**
     * Optional. While it is null, emoji clicks only update the recent list, and delete presses do
     * nothing.
     */
    private EmojiCallback mCallback;

    public void setEmojiCallback(EmojiCallback emojiCallback) {
        this.mCallback = emojiCallback;
    }

}
