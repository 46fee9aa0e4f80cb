/*
 * Adapts a COS upload result to a FileCallback, passing back the same DKFile for both outcomes.
 * Success gives code 0 with a fixed success message, and failure gives code 1 with a fixed failure
 * message. The request, the result and the exception details are not forwarded.
 */
package chat.service;

import com.valbenix.norbezo.model.DKFile;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import d.i.a.callback.FileCallback;

public class CosUploadListener implements CosXmlResultListener {
    public final FileCallback listener;
    public final DKFile file;

    public CosUploadListener(CosFileTransfer cosFileTransfer, FileCallback listener, DKFile file){
        this.listener = listener;
        this.file = file;
    }
    @Override
    public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
        listener.onComplete(file, 0, "上传成功");
    }

    @Override
    public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException clientException, CosXmlServiceException serviceException) {
        listener.onComplete(file,1,"上传失败");
    }
}
