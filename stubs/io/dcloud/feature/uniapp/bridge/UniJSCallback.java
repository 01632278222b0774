// Stand-in for the uni-app runtime's callback that carries a module's answer back to the page's script.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Answers the page once; the callback is released afterwards. */
    void invoke(Object data);

    /** Answers the page and keeps the callback for later answers. */
    void invokeAndKeepAlive(Object data);
}
