// Stand-in for the Tencent COS SDK's transfer task (SDK not served by any registry here).
// Runs its transfer on a new thread and reports the result to the listener, whenever that is set.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

public class COSXMLTask {
    interface Transfer {
        void run() throws Exception;
    }

    private final CosXmlRequest request = new CosXmlRequest();
    private CosXmlResultListener listener;
    private boolean done;
    private CosXmlClientException failure;

    COSXMLTask(Transfer transfer) {
        new Thread(() -> {
            CosXmlClientException error = null;
            try {
                transfer.run();
            } catch (Exception e) {
                error = new CosXmlClientException(e.getMessage(), e);
            }
            synchronized (this) {
                done = true;
                failure = error;
            }
            report();
        }).start();
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        synchronized (this) {
            this.listener = listener;
        }
        report();
    }

    private void report() {
        CosXmlResultListener l;
        synchronized (this) {
            if (!done || listener == null) {
                return;
            }
            l = listener;
            listener = null;
        }
        if (failure == null) {
            l.onSuccess(request, new CosXmlResult());
        } else {
            l.onFail(request, failure, null);
        }
    }
}
