/*
 * Stand-in for the WeChat open SDK (package com.tencent.mm.opensdk).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.tencent.mm.opensdk.modelmsg;

/** What is shared: a title, a description, a thumbnail and the shared object itself. */
public class WXMediaMessage {

    /** The shared object (a web page, ...). */
    public interface IMediaObject {
        boolean checkArgs();
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;
}
