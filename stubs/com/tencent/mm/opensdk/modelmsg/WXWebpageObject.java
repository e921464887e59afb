// Stand-in for the WeChat open SDK's web page object.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
