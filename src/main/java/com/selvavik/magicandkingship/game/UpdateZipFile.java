/*
 * Plain holder for three strings, a name, an extraction path and a target name, each read and set
 * through a getter and setter.
 */
package com.selvavik.magicandkingship.game;

public class UpdateZipFile {
	String name;
	String unZipPath;
	String aimname;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUnZipPath() {
		return unZipPath;
	}
	public void setUnZipPath(String unZipPath) {
		this.unZipPath = unZipPath;
	}
	public String getAimname() {
		return aimname;
	}
	public void setAimname(String aimname) {
		this.aimname = aimname;
	}

	
}
