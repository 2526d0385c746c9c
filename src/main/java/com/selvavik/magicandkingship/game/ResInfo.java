/*
 * Plain holder for one resource entry, filled through setters and read through getters;
 * DownLoadResInfo extends it with download details. Nothing here checks or derives a value, so the
 * setters accept anything, including null, and each getter returns exactly what was last set, or
 * the field's default of null or 0.
 */
package com.selvavik.magicandkingship.game;

/**
 * One resource file as res.bin lists it: its name and folder under webapp/, version, md5 and size.
 */
public class ResInfo {
	String fullpathname;
	String name;
	String path;
	String md5;
	int version;
	int size;
	int index;

	public String getFullpathname() {
		return fullpathname;
	}
	public void setFullpathname(String fullpathname) {
		this.fullpathname = fullpathname;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
}
