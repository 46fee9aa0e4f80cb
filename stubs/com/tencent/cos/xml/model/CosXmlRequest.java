// Stand-in for the Tencent COS SDK's request type (SDK not served by any registry here); the app uses the type only.
package com.tencent.cos.xml.model;

public class CosXmlRequest {
}
