// Stand-in for the Qiniu upload SDK's Configuration (com.qiniu.android.storage): the settings the app
// gives, accepted as given; the timeouts (seconds) are used for the upload to the cloud stand-in.
package com.qiniu.android.storage;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;

public final class Configuration {

    /**
     * Unlike the SDK, which uploads files above putThreshold in chunks of chunkSize, the upload
     * here always sends the whole file in one POST.
     */
    public final int chunkSize;
    public final int putThreshold;
    public final int connectTimeout;
    public final int responseTimeout;
    public final boolean useHttps;
    public final Zone zone;

    private Configuration(Builder b) {
        chunkSize = b.mChunkSize;
        putThreshold = b.mPutThreshold;
        connectTimeout = b.mConnectTimeout;
        responseTimeout = b.mResponseTimeout;
        useHttps = b.mUseHttps;
        zone = b.mZone;
    }

    public static class Builder {
        private int mChunkSize = 2 * 1024 * 1024;
        private int mPutThreshold = 4 * 1024 * 1024;
        private int mConnectTimeout = 10;
        private int mResponseTimeout = 60;
        private boolean mUseHttps = true;
        private Zone mZone = FixedZone.zone0;

        public Builder chunkSize(int size) {
            mChunkSize = size;
            return this;
        }

        public Builder putThreshhold(int size) {
            mPutThreshold = size;
            return this;
        }

        public Builder connectTimeout(int seconds) {
            mConnectTimeout = seconds;
            return this;
        }

        public Builder responseTimeout(int seconds) {
            mResponseTimeout = seconds;
            return this;
        }

        public Builder useHttps(boolean useHttps) {
            mUseHttps = useHttps;
            return this;
        }

        public Builder zone(Zone zone) {
            mZone = zone;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
