// Stand-in for the Tencent COS SDK's service config (SDK not served by any registry here).
// Region and scheme are kept but unused: every transfer goes to the stand-in server's file store.
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    public final String region;
    public final boolean https;

    CosXmlServiceConfig(String region, boolean https) {
        this.region = region;
        this.https = https;
    }

    public static class Builder {
        private String region;
        private boolean https;

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(region, https);
        }
    }
}
