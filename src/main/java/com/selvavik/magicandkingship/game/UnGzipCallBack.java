package com.selvavik.magicandkingship.game;

/**
 * 解压缩回调函数，便于跟踪结果
 * 
 * 
 * @hide
 */
public interface UnGzipCallBack {
	/**
	 * 正常解压完成，一般用于输出文件的路径记录
	 * @param outPutPath
	 * @hide
	 *            解压后的文件
	 */
	public void ok(String outPutPath);
	
	/**
	 * 压缩文件解压现错误，输出错在因
	 * @param errorMsg
	 * @hide
	 *             输出错误内容
	 */
	public void error(String errorMsg);
}
