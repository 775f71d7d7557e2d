/*
 * Stand-in for Logan's LoganConfig (com.dianping.logan, Meituan-Dianping's Logan log SDK), which
 * no registry serves: holds the folders and the key the app configures. Written from the app's
 * calls only.
 */
package com.dianping.logan;

public class LoganConfig {

    String cachePath;
    String path;
    byte[] encryptKey16;
    byte[] encryptIv16;

    LoganConfig() {
    }

    public static final class Builder {

        private final LoganConfig config = new LoganConfig();

        /** Cache folder (absolute path). */
        public Builder setCachePath(String cachePath) {
            config.cachePath = cachePath;
            return this;
        }

        /** Folder of the per-day log files (absolute path). */
        public Builder setPath(String path) {
            config.path = path;
            return this;
        }

        public Builder setEncryptKey16(byte[] key) {
            config.encryptKey16 = key;
            return this;
        }

        public Builder setEncryptIV16(byte[] iv) {
            config.encryptIv16 = iv;
            return this;
        }

        public LoganConfig build() {
            return config;
        }
    }
}
