/*
 * Callback reporting either the finished low-resolution resource path or an error message.
 */
package com.selvavik.magicandkingship.game;

/**
 *
 * 更新低分辨率资源回调接口
 */
public interface DownResLowCallBack {
    public void finished(String path);
    public void error(String error);
}
