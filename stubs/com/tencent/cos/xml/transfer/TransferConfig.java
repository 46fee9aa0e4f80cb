// Stand-in for the Tencent COS SDK's transfer config (SDK not served by any registry here): no options.
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    public static class Builder {
        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
