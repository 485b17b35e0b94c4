// Stand-in for the Bmob SDK's BmobFile (cn.bmob.v3.datatype): a stored file's name and URL, (de)serialized
// with its row; download fetches the bytes from the cloud stand-in (stubs/server) through the setting
// "treeknow.server" and reports on the main thread.
package cn.bmob.v3.datatype;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.bmob.v3.BmobTransport;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DownloadFileListener;

/**
 * Files can only be described and downloaded here, with no File-taking constructor or upload,
 * unlike Bmob's BmobFile, which uploads local files to the cloud.
 */
public class BmobFile implements Serializable {

    private String filename;
    private String url;

    public BmobFile() {
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void download(final File saveFile, final DownloadFileListener listener) {
        BmobTransport.main(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        BmobTransport.background(new Runnable() {
            @Override
            public void run() {
                BmobException error = null;
                try {
                    fetch(saveFile, listener);
                } catch (BmobException e) {
                    error = e;
                }
                final BmobException e = error;
                BmobTransport.main(new Runnable() {
                    @Override
                    public void run() {
                        listener.done(e == null ? saveFile.getAbsolutePath() : null, e);
                    }
                });
            }
        });
    }

    private void fetch(File saveFile, final DownloadFileListener listener) throws BmobException {
        if (url == null || url.isEmpty()) {
            throw new BmobException(9017, "the file has no url");
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(BmobTransport.resolve(url)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            if (conn.getResponseCode() != 200) {
                throw new BmobException(9017, "download failed: HTTP " + conn.getResponseCode());
            }
            final long total = conn.getContentLength();
            File parent = saveFile.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(saveFile);
            byte[] buf = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    BmobTransport.main(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(percent, total);
                        }
                    });
                }
            }
            out.close();
            in.close();
        } catch (IOException e) {
            throw new BmobException(BmobTransport.ERROR_NETWORK, "download failed: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
