// Stand-in for the Tencent COS SDK's server-side error (SDK not served by any registry here); the app uses the type only.
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
}
