package com.selvavik.magicandkingship.game;

/**
 * A resource file to fetch: where its .gz is downloaded from, and whether it must be downloaded
 * at all or only entered in res.bin.
 */
public class DownLoadResInfo extends ResInfo {
	String downloadurl;
	// only files that are already in place but missing from res.bin are marked false
	boolean needDownLoad = true;

	public String getDownloadurl() {
		return downloadurl;
	}
	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}
	public boolean getNeedDownLoad() {
		return needDownLoad;
	}
	public void setNeedDownLoad(boolean needDownLoad) {
		this.needDownLoad = needDownLoad;
	}

	/**
	 * The file name of the download URL: the temp file that the .gz lands in.
	 */
	public String getGzipName() {
		return downloadurl.substring(downloadurl.lastIndexOf('/') + 1);
	}
}
