// Stand-in for the WeChat SDK's WXWebpageObject: the web page a share card links to.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
