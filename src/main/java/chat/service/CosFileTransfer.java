/*
 * Moves chat files between local storage and COS through one TransferManager, built in the
 * constructor over an HTTPS, fixed-region service that gets its credentials from a
 * CosCredentialProvider. download and upload both turn a DKFile's path into a remote key, by
 * joining "src" with the path, and into a locally resolved path, so a file uploaded under one path
 * is fetched back under the same one. downloadAndPrepare starts an ImageResizeTask on a new
 * thread. Its result comes back to ResizeCallback, which uploads the file and then its preview
 * before reporting to the caller's FileCallback. The two cache methods walk the cache directory
 * tree to sum or delete its files.
 */
package chat.service;

import com.valbenix.norbezo.DKApplication;
import com.valbenix.norbezo.model.DKFile;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import app.chat.ui.AppUtils;
import app.chat.ui.CosCredentialProvider;

import d.i.a.callback.FileCallback;
import d.i.a.callback.ResizeListener;

import base.util.ViewUtil;

import java.io.File;

public class CosFileTransfer {
   /**
    * Built eagerly when the class loads, and the constructor calls DKApplication.getInstance(), so
    * the application object must already exist the first time this class is used.
    */
   public static CosFileTransfer sharedInstance = new CosFileTransfer();
   public CosCredentialProvider credentialProvider = new CosCredentialProvider();
   public SessionQCloudCredentials credentials;
   public int succeededCount = 0;
   public int finishedCount = 0;
   public CosXmlServiceConfig serviceConfig;
   public CosXmlSimpleService cosService;
   public TransferConfig transferConfig;
   public TransferManager transferManager;
   public int uploadCount;

   public CosFileTransfer() {
      // Every transfer goes through this service, with HTTPS, the fixed region and the credential
      // provider above. The TransferManager built at the end wraps it with default TransferConfig
      // settings.
      CosXmlServiceConfig config = new CosXmlServiceConfig.Builder().setRegion("ap-shanghai").isHttps(true).builder();
      this.serviceConfig = config;
      CosXmlSimpleService service = new CosXmlSimpleService(
         DKApplication.getInstance(), config, this.credentialProvider
      );
      this.cosService = service;
      TransferConfig transfer = new TransferConfig.Builder().build();
      this.transferConfig = transfer;
      TransferManager manager = new TransferManager(service, transfer);
      this.transferManager = manager;
   }

   /**
    * Returns the eagerly built instance; a new one is made here only if sharedInstance has been
    * set to null.
    */
   public static CosFileTransfer getInstance() {
      if (sharedInstance == null) {
         sharedInstance = new CosFileTransfer();
      }

      return sharedInstance;
   }

   /**
    * Starts an asynchronous download and returns at once. The callback later gets the same DKFile
    * with code 0 on success, or code 1 on any client or service failure.
    */
   public void download(DKFile file, FileCallback callback) {
      long now = System.currentTimeMillis() / 1000L;
      SessionQCloudCredentials current = this.credentials;
      if (current != null) {
         current.getExpiredTime();
         this.credentials.isValid();
      }

      // Makes sure the target directory exists before the transfer manager writes into it.
      file.createParentDirectory();
      String path = file.getPath();
      CosXmlResultListener listener = new CosXmlResultListener() {
         @Override
         public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
            callback.onComplete(file, 1, "\u4e0b\u8f7d\u5931\u8d25");
         }

         @Override
         public void onSuccess(CosXmlRequest request, CosXmlResult result) {
            callback.onComplete(file, 0, "\u4e0b\u8f7d\u6210\u529f");
         }
      };
      String cosPath = AppUtils.joinPath("src", path);
      String local = AppUtils.resolvePath(path);
      // Keeps only the directory part, because the download is given a directory and a null file
      // name: "/x/cache/img/a.jpg" becomes "/x/cache/img". The resolved path must contain a "/".
      local = local.substring(0, local.lastIndexOf("/"));
      DKApplication app = DKApplication.getInstance();
      this.transferManager
         .download(app, "your-bucket-appid", cosPath, local, null)
         .setCosXmlResultListener(listener);
   }

   /**
    * Downloads nothing itself. It runs ImageResizeTask on a new thread and lets ResizeCallback
    * upload the prepared file, so the callback is reached from other threads, either with a resize
    * failure or with the upload result.
    */
   public void downloadAndPrepare(DKFile file, FileCallback callback) {
      ResizeListener resizeListener = new ResizeCallback(file, callback);
      new Thread(new ImageResizeTask(this, file, resizeListener)).start();
   }

   public void upload(DKFile file, FileCallback callback) {
      String path = file.getPath();
      CosUploadListener listener = new CosUploadListener(this, callback, file);
      String cosPath = AppUtils.joinPath("src", path);
      String local = AppUtils.resolvePath(path);
      // Reads the local file at the resolved path and stores it under the same "src"-joined key
      // that download reads from.
      this.transferManager
         .upload("your-bucket-appid", cosPath, local, null)
         .setCosXmlResultListener(listener);
   }

   /**
    * Bytes held by the files under the cache directory, where every downloaded or picked file
    * (DKFile.getRealPath()) is kept.
    */
   public long sizeOfCacheFiles() {
      // Walks the tree with an explicit stack instead of recursion. A directory whose listFiles()
      // returns null is skipped, so a missing cache directory gives 0.
      long size = 0L;
      java.util.ArrayDeque<File> dirs = new java.util.ArrayDeque<>();
      dirs.push(new File(AppUtils.getCacheDirPath()));
      while (!dirs.isEmpty()) {
         File[] files = dirs.pop().listFiles();
         if (files == null) continue;
         for (File f : files) {
            if (f.isDirectory()) dirs.push(f); else size += f.length();
         }
      }
      return size;
   }

   /**
    * Deletes every file under the cache directory; such files are fetched again when needed.
    */
   public void deleteAllTempFiles() {
      // Same walk as sizeOfCacheFiles, but only plain files are deleted: directories stay in
      // place, now empty, and the result of each delete is not checked.
      java.util.ArrayDeque<File> dirs = new java.util.ArrayDeque<>();
      dirs.push(new File(AppUtils.getCacheDirPath()));
      while (!dirs.isEmpty()) {
         File[] files = dirs.pop().listFiles();
         if (files == null) continue;
         for (File f : files) {
            if (f.isDirectory()) dirs.push(f); else f.delete();
         }
      }
   }

   // after resizing, uploads the file and then its preview, if it has one
   public class ResizeCallback implements ResizeListener {
      final DKFile file;
      final FileCallback callback;

      ResizeCallback(DKFile file, FileCallback callback) {
         this.file = file;
         this.callback = callback;
      }

      /**
       * A positive code is a resize failure and goes straight to the caller; any other code leads
       * on to the uploads. The bytes are not used here, because upload reads the file from disk by
       * its path.
       */
      public void onResized(byte[] bytes, int code, String text) {
         if (code > 0) {
            callback.onComplete(file, code, text);
         } else {
            // The main file goes first, and the preview is uploaded only after the main upload
            // reports code 0 or less, so a failed main upload never sends the preview.
            CosFileTransfer.this.upload(
               file,
               new FileCallback() {
                  @Override
                  public void onComplete(DKFile file, int code, String text) {
                     if (code > 0) {
                        callback.onComplete(file, code, text);
                     } else {
                        if (file.getPreviewFile() != null) {
                           ViewUtil.readBytes(
                              new File(file.getPreviewFile().getRealPath())
                           );
                           CosFileTransfer.this.upload(
                              file.getPreviewFile(),
                              new FileCallback() {
                                 // The code passed on is the preview's, so a failed preview upload
                                 // is reported as a failure even though the main file's upload
                                 // already reported success.
                                 @Override
                                 public void onComplete(DKFile preview, int code, String text) {
                                    // The callback gets the main file, which carries its preview.
                                    callback.onComplete(file, code, text);
                                 }
                              }
                           );
                        } else {
                           callback.onComplete(file, code, text);
                        }
                     }
                  }
               }
            );
         }
      }
   }
}
