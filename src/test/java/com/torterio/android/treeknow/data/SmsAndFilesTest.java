/*
 * Robolectric tests exercise SMS codes through BmobSMS, uploads through the Qiniu UploadManager,
 * and BmobFile downloads against the cloud that Cloud.ensureUp prepares before each test. Each
 * callback result is stored in a BmobTablesTest.Result or a small array and awaited through
 * Cloud.await before the asserts. The SMS test reads the issued code back with Cloud.lastSmsCode,
 * both upload tests share the Configuration built by config(), and the download test seeds a
 * stored file and a SkinPackage row, finds the row through the SDK and downloads its file.
 */
package com.torterio.android.treeknow.data;

import com.alibaba.fastjson.JSONObject;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.torterio.android.treeknow.http.HttpManager;
import com.torterio.android.treeknow.testing.Cloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobTransport;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DownloadFileListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** SMS codes and file storage (Qiniu uploads, Bmob file downloads) against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmsAndFilesTest {

    /** The shape of the app's SpiritSkin model (ui.home, not in the build yet): a public BmobFile field. */
    public static class SkinPackage extends BmobObject {
        /**
         * These public fields are filled from the row's skin_package and version_code columns; the
         * row's file_size column has no field.
         */
        public BmobFile skin_package;
        public Integer version_code;
    }

    @Before
    public void setUp() {
        Cloud.ensureUp();
    }

    /**
     * Returns the verification error, or null when the code is accepted.
     */
    private static BmobException verify(String phone, String code) {
        final BmobTablesTest.Result<Boolean> r = new BmobTablesTest.Result<>();
        BmobSMS.verifySmsCode(phone, code, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                r.set(true, e);
            }
        });
        r.await();
        return r.error;
    }

    @Test
    public void onlyTheSentCodeForThatPhoneVerifiesAndOnlyOnce() {
        // An 11-digit number: "137" plus a value from 10000000 to 99999998.
        String phone = "137" + (10000000 + (int) (Math.random() * 89999999));
        final BmobTablesTest.Result<Integer> sent = new BmobTablesTest.Result<>();
        BmobSMS.requestSMSCode(phone, "treeknow", new QueryListener<Integer>() {
            @Override
            public void done(Integer smsId, BmobException e) {
                sent.set(smsId, e);
            }
        });
        assertNotNull(sent.await());
        assertNull(sent.error);
        // Reads the code the cloud issued for this phone.
        String code = Cloud.lastSmsCode(phone);
        assertTrue(code.matches("\\d{6}"));
        // The wrong code always differs from the real one: 111111 is used when the real code is
        // 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        BmobException e = verify(phone, wrong);
        assertNotNull(e);
        // 207 is the error code for a mismatched code.
        assertEquals(207, e.getErrorCode());
        // The right code fails for another phone, so codes are bound to the phone they were sent
        // to.
        assertNotNull(verify("13000000000", code));
        // The first correct check succeeds and the repeat fails, so a code verifies only once.
        assertNull(verify(phone, code));
        assertNotNull(verify(phone, code));
    }

    private static Configuration config() {
        // 512 KiB chunks and a 1 MiB put threshold; both test files (17 and 1000 bytes) are far
        // below it. Timeouts are in seconds, and the zone is fixed.
        return new Configuration.Builder().chunkSize(512 * 1024).putThreshhold(1024 * 1024)
                .connectTimeout(10).useHttps(true).responseTimeout(60).zone(FixedZone.zone1).build();
    }

    private static byte[] get(String url) throws Exception {
        // Reads the whole body at the URL into memory through BmobTransport.readAll.
        InputStream in = new URL(url).openStream();
        return BmobTransport.readAll(in);
    }

    @Test
    public void uploadedFileIsReadBackFromItsUrlThroughTheSetting() throws Exception {
        final byte[] bytes = "a picture's bytes".getBytes(StandardCharsets.UTF_8);
        File file = File.createTempFile("head", ".jpg");
        Files.write(file.toPath(), bytes);
        // Slots for the callback's key, info and response; the wait below checks only info.
        final Object[] out = new Object[3];
        // A null key leaves the key to the server, and the test reads it back from the response.
        new UploadManager(config()).put(file.getAbsolutePath(), null, "YOUR_QINIU_UPLOAD_TOKEN",
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                        out[0] = key;
                        out[1] = info;
                        out[2] = response;
                    }
                }, null);
        Cloud.await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return out[1] != null;
            }
        });
        assertTrue(((ResponseInfo) out[1]).isOK());
        String key = ((org.json.JSONObject) out[2]).getString("key");
        // The key passed to the callback must equal the key in the response body.
        assertEquals(out[0], key);
        // the way the app builds and shows the URL
        assertArrayEquals(bytes, get(HttpManager.resolveUrl("http://cdn.example/" + key)));
    }

    @Test
    public void cancelledUploadStoresNothingAndReportsCancelled() throws Exception {
        File file = File.createTempFile("video", ".mp4");
        // 1000 zero bytes.
        Files.write(file.toPath(), new byte[1000]);
        final ResponseInfo[] out = new ResponseInfo[1];
        // Uses the File overload of put, where the other test passes a path.
        new UploadManager(config()).put(file, null, "QINIU_VIDEO_UPLOAD_TOKEN", new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                out[0] = info;
            }
        }, new UploadOptions(null, null, false, null, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return true;
            }
        }));
        Cloud.await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return out[0] != null;
            }
        });
        assertFalse(out[0].isOK());
        // A cancelled upload is reported as not OK, flagged as cancelled and carrying an error
        // text.
        assertTrue(out[0].isCancelled());
        assertNotNull(out[0].error);
    }

    @Test
    public void spiritSkinPackageDownloadsFromTheStoredFile() throws Exception {
        byte[] zip = new byte[20000];
        // 20,000 bytes, all set to 7, so the download can be compared byte for byte.
        Arrays.fill(zip, (byte) 7);
        String url = Cloud.upload(zip, "spirit_skin.zip");
        JSONObject row = Cloud.insert("SkinPackage",
                "{\"version_code\":3,\"file_size\":20000,\"skin_package\":{\"filename\":\"spirit_skin.zip\",\"url\":\"" + url + "\"}}");
        BmobQuery<SkinPackage> query = new BmobQuery<>();
        query.addWhereEqualTo("objectId", row.getString("objectId"));
        query.setLimit(1);
        final BmobTablesTest.Result<List<SkinPackage>> found = new BmobTablesTest.Result<>();
        query.findObjects(new FindListener<SkinPackage>() {
            @Override
            public void done(List<SkinPackage> list, BmobException e) {
                found.set(list, e);
            }
        });
        SkinPackage skin = found.await().get(0);
        assertEquals(Integer.valueOf(3), skin.version_code);
        // A fresh temporary directory, so no file exists at the target before the download.
        final File target = new File(Files.createTempDirectory("skin").toFile(), "spirit_skin.zip");
        final BmobTablesTest.Result<String> saved = new BmobTablesTest.Result<>();
        skin.skin_package.download(target, new DownloadFileListener() {
            @Override
            public void done(String savePath, BmobException e) {
                saved.set(savePath, e);
            }

            @Override
            public void onProgress(Integer percent, long total) {
            }
        });
        // The callback's savePath must be the target's absolute path, and the file's bytes must
        // equal what was uploaded.
        assertEquals(target.getAbsolutePath(), saved.await());
        assertArrayEquals(zip, Files.readAllBytes(target.toPath()));
    }
}
