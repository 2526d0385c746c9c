/*
 * Mutable holder pairing a download's info with its unzip callback and error flag.
 */
package com.selvavik.magicandkingship.game;

public class DownLoadForAsyncTask{

    public  DownLoadForAsyncTask(){


    }
    public DownLoadResInfo dri;


    public UnGzipCallBack callBack;
    public boolean iserror = false;
}
