/* Stand-in for the Weex host, which no registry here serves: only what RichAlertWXModule and RichAlert call. */
package com.taobao.weex;

public class WXSDKEngine {

    /**
     * A module that the host creates for a page, hands the page's instance to, and destroys when
     * the page closes.
     */
    public abstract static class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}
