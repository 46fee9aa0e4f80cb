// Stand-in for the Tencent COS SDK's transfer manager (SDK not served by any registry here).
// Objects live in the stand-in server's file store: PUT/GET https://server.example/cos/<key>.
// The bucket is ignored (the store has one key space); each transfer runs on its own thread.
package com.tencent.cos.xml.transfer;

import android.content.Context;

import com.tencent.cos.xml.CosXmlSimpleService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TransferManager {
    public static final String STORE_URL = "https://server.example/cos/";

    /**
     * Service and config are ignored here, unlike the COS SDK, which sends its requests through
     * the service's region and credentials.
     */
    public TransferManager(CosXmlSimpleService service, TransferConfig config) {
    }

    /**
     * The uploadId is ignored, so nothing resumes: the SDK can continue a multipart upload by it,
     * while this sends the whole file in one PUT.
     */
    public COSXMLTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        return new COSXMLTask(() -> {
            HttpURLConnection conn = (HttpURLConnection) new URL(STORE_URL + cosPath).openConnection();
            File src = new File(srcPath);
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(src.length());
            try (InputStream in = new FileInputStream(src); OutputStream out = conn.getOutputStream()) {
                copy(in, out);
            }
            check(conn);
        });
    }

    public COSXMLTask download(Context context, String bucket, String cosPath, String saveDir, String savedFileName) {
        String name = savedFileName != null ? savedFileName : cosPath.substring(cosPath.lastIndexOf('/') + 1);
        File dest = new File(saveDir, name);
        return new COSXMLTask(() -> {
            HttpURLConnection conn = (HttpURLConnection) new URL(STORE_URL + cosPath).openConnection();
            check(conn);
            dest.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                copy(in, out);
            } catch (IOException e) {
                dest.delete();
                throw e;
            }
        });
    }

    private static void check(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        if (code / 100 != 2) {
            throw new IOException("HTTP " + code + " for " + conn.getURL());
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }
}
