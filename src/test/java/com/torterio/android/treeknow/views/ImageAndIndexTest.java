/*
 * Two Robolectric tests of view helpers, each with its own Activity as the context. The first
 * gives a list of beans to an IndexBar and reads back the index tag each bean gets from its target
 * text. The second points a NetworkImageView at two PNG files in turn and waits until a bitmap is
 * shown, then checks that it came from the later URL. The TemporaryFolder rule makes the image
 * files and deletes them after each test.
 */
package com.torterio.android.treeknow.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import com.torterio.android.treeknow.views.index_bar.IndexBar;
import com.torterio.android.treeknow.views.index_bar.bean.BaseIndexPinyinBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageAndIndexTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /**
     * A minimal bean whose target is the given text, so the tag comes only from that string.
     */
    static class Name extends BaseIndexPinyinBean {
        private String mName;

        Name(String name) {
            mName = name;
        }

        @Override
        public String getTarget() {
            return mName;
        }
    }

    @Test
    public void indexTagIsThePinyinInitial() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Name> names = Arrays.asList(new Name("中国"), new Name("阿富汗"), new Name("bob"), new Name("1号"));
        // setSourceDatas writes the tags into the beans of the same list, which the asserts then
        // read. Expected: 中国 gives Z and 阿富汗 gives A (pinyin initials), bob gives upper-case B,
        // and a leading digit gives "#".
        new IndexBar(activity).setNeedRealIndex(true).setSourceDatas(names);
        assertEquals("Z", names.get(0).getBaseIndexTag());
        assertEquals("A", names.get(1).getBaseIndexTag());
        assertEquals("B", names.get(2).getBaseIndexTag());
        assertEquals("#", names.get(3).getBaseIndexTag());
    }

    @Test
    public void aRecycledImageViewShowsItsLatestUrl() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File small = png(10), large = png(20);
        NetworkImageView view = new NetworkImageView(activity);
        view.setImageUrl(small.getAbsolutePath());
        view.setImageUrl("file://" + large.getAbsolutePath());
        // Polls at most 100 times, 50 ms apart (about 5 s), draining the main looper so results
        // posted there are delivered.
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // A further wait after the first drawable appears lets any late result from the first URL
        // land, so the assert checks the final state and not whichever image arrived first.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        assertEquals(20, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    private File png(int size) throws Exception {
        File f = mTmp.newFile(size + ".png");
        // A black RGB image of size × size pixels; only its width is checked.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }
}
