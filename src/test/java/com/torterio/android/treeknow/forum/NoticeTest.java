/*
 * Checks the notices screen opened from the forum tab's notice entry. Its pager must hold three
 * pages, and the first and third tabs must carry the reply and follow labels.
 */
package com.torterio.android.treeknow.forum;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.notice.NoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /** The notices screen shows its three (empty) tabs. */
    @Test
    public void noticesShowThreeTabs() {
        com.torterio.android.treeknow.ui.forum.view.fragment.ForumFragment forum = ForumTesting.forumTab();
        forum.getView().findViewById(R.id.fragment_forum_notice).performClick();
        NoticeActivity activity = (NoticeActivity) ForumTesting.next(forum.getActivity(), NoticeActivity.class);
        TabLayout tabs = activity.findViewById(R.id.activity_notice_tabs);
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.activity_notice_viewpager)).getAdapter().getCount());
        // Only tabs 0 and 2 are compared, each against a string resource rather than literal text.
        assertEquals(activity.getString(R.string.notice_reply_label), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.notice_follow_label), tabs.getTabAt(2).getText().toString());
    }
}
