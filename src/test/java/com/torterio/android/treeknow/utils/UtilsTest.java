package com.torterio.android.treeknow.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilsTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void fuzzyTimeGoesFromJustNowToTheDate() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", DatetimeUtils.getFuzzyTime(now - 30 * 1000L));
        assertEquals("5分钟前", DatetimeUtils.getFuzzyTime(now - 5 * 60 * 1000L - 1000));
        assertEquals("3小时前", DatetimeUtils.getFuzzyTime(now - 3 * 3600 * 1000L - 1000));
        assertEquals("2天前", DatetimeUtils.getFuzzyTime(now - 2 * 86400 * 1000L - 1000));
        long old = now - 40 * 86400 * 1000L;
        assertEquals(DatetimeUtils.timeStamp2Date(old, "yyyy-MM-dd"), DatetimeUtils.getFuzzyTime(old));
        // a deadline in the future is shown as its date
        long future = now + 86400 * 1000L;
        assertEquals(DatetimeUtils.timeStamp2Date(future, "yyyy-MM-dd"), DatetimeUtils.getFuzzyTime(future));
    }

    @Test
    public void inputChecks() {
        assertTrue(CheckUtils.isPhoneValid("13812345678"));
        assertFalse(CheckUtils.isPhoneValid("1381234567"));
        assertFalse(CheckUtils.isPhoneValid("23812345678"));
        assertTrue(CheckUtils.isEmailValid("a.b@example.com"));
        assertFalse(CheckUtils.isEmailValid("a@b"));
        assertTrue(CheckUtils.isHttpUrl("https://example.com/a.png?x=1"));
        assertFalse(CheckUtils.isHttpUrl("ftp://example.com/a.png"));
        assertFalse(CheckUtils.isHttpUrl("http:/example.com"));
        assertTrue(StringUtils.isPasswordValid("abc123"));
        assertFalse(StringUtils.isPasswordValid("abc12"));
        assertFalse(StringUtils.isPasswordValid("abcdefgh12345678x"));
        assertFalse(StringUtils.isPasswordValid("abc 123"));
    }

    @Test
    public void cacheSizeAndCleaning() throws Exception {
        File dir = mTmp.newFolder("cache");
        write(new File(dir, "a.bin"), 100);
        new File(dir, "sub").mkdirs();
        write(new File(dir, "sub/b.bin"), 50);
        assertEquals(150, FileUtils.getFileSize(dir));
        assertEquals(0, FileUtils.deleteFile(dir));
        assertTrue(dir.exists());
        assertEquals(0, dir.list().length);
    }

    @Test
    public void unzipExtractsAndRefusesPathsOutsideTheTarget() throws Exception {
        File good = mTmp.newFile("good.zip");
        zip(good, "skin/a.txt");
        File dest = mTmp.newFolder("dest");
        assertTrue(MediaUtils.unzip(good.getPath(), dest.getPath()));
        assertEquals(3, new File(dest, "skin/a.txt").length());

        File bad = mTmp.newFile("bad.zip");
        zip(bad, "../evil.txt");
        assertFalse(MediaUtils.unzip(bad.getPath(), dest.getPath()));
        assertFalse(new File(dest.getParentFile(), "evil.txt").exists());
    }

    @Test
    public void wavDurationComesFromItsHeader() throws Exception {
        // 16 kHz mono 16 bit: 32000 bytes a second; 48000 data bytes = 1.5 s
        File wav = mTmp.newFile("a.wav");
        byte[] header = new byte[44];
        System.arraycopy("RIFF".getBytes("US-ASCII"), 0, header, 0, 4);
        System.arraycopy("WAVE".getBytes("US-ASCII"), 0, header, 8, 4);
        int byteRate = 32000;
        header[28] = (byte) byteRate;
        header[29] = (byte) (byteRate >> 8);
        header[30] = (byte) (byteRate >> 16);
        FileOutputStream out = new FileOutputStream(wav);
        out.write(header);
        out.write(new byte[48000]);
        out.close();
        assertEquals(1500, MediaUtils.getRingDuring(wav));
    }

    private static void write(File f, int size) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
    }

    private static void zip(File f, String entry) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
        out.putNextEntry(new ZipEntry(entry));
        out.write("abc".getBytes("US-ASCII"));
        out.closeEntry();
        out.close();
    }
}
