/*
 * Checks whether the game's resource directory on external storage needs filling and, if it does,
 * extracts a bundled asset archive into it on a background thread. checkInstall and
 * checkInstallinCG both start with isNeedInstall. checkInstall builds an install screen through
 * start, which then calls unzip, while checkInstallinCG calls unzip directly with CG.instance and
 * shows no screen. The worker thread writes all and stepNum while it reports to GameActivity's
 * handler, and refreshText reads those fields to redraw the percentage label. refreshText also
 * reuses the text views, Rects and DisplayMetrics that start filled in.
 */
package com.selvavik.magicandkingship.game;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvavik.game.lqjt.taptap.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Singleton that shows the install screen and unpacks data.zip from the app assets into the webapp
 * directory. Progress goes to GameActivity's handler as PBRMAXSTEP (entry total), PBRSTEP (entries
 * done) and PBROVER (finished), or SDCARDFULL when extraction fails.
 */
public class InstallResource {
	ImageView logoBg;
	public TextView textView,textView3;
	public TextView tt;
	/**
	 * Only getFontHeight and getFontWidth measure with this Paint, at its default text size.
	 */
	Paint paint=new Paint();
	/**
	 * Scratch bounds shared by getFontHeight, getFontWidth, start and refreshText, so each
	 * measurement overwrites the one before it.
	 */
	Rect rect=new  Rect();
	Rect rect2=new Rect();
	Rect rect3=new Rect();
	/**
	 * Entry count from the counting pass. It stays zero until the worker sets it, and refreshText
	 * divides by it.
	 */
	public int all=0;
	/**
	 * Entries extracted so far. The worker thread writes it and refreshText reads it.
	 */
	public int stepNum=0;
	/**
	 * Filled from the default display in start. refreshText positions its labels from these
	 * values, so it depends on start having run first.
	 */
	DisplayMetrics dm=new DisplayMetrics();
	
	  /**
	   * Measures with the shared paint and leaves the bounds in rect, replacing whatever start or
	   * refreshText last stored there.
	   */
	  private int getFontHeight(String text) {
	        paint.getTextBounds(text, 0, text.length(), rect);
	        return rect.height();
	    }

	    private int getFontWidth(String text) {
	        paint.getTextBounds(text, 0, text.length(), rect);
	        return rect.width();
	    }
	
		private static InstallResource instance = null;

		/**
		 * Creates the instance on the first call and returns that same object on every later call.
		 */
		public static InstallResource getInstance() {
			if (instance == null)
				instance = new InstallResource();
			return instance;
		}

	// Resources must be installed when the webapp directory or res.bin is missing.
	private boolean isNeedInstall() {
		File dir = null;
		File file = null;
		File dir2 = null;
		// With no SD card the method returns false, so no install is attempted at all.
		if (DeviceInfo.hasSDCard()) {
			dir = new File(ToolUtils
					.getExternalStorageDirectory()+"/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/");
			file = new File(ToolUtils
					.getExternalStorageDirectory()+"/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/" + "res.bin");
			dir2=new File(ToolUtils
							.getExternalStorageDirectory()+"/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/temp/");
			
			// The temp directory is created as a side effect of every check, whatever the result.
			if(dir2.isDirectory()==false ){
				dir2.mkdirs();
			}
			if (dir.exists() && file.exists()) {
				return false;
				
			}else{
				// File.delete removes only an empty directory, so a webapp directory that still
				// holds files survives. Extraction then overwrites files inside it.
				if (file.exists() == false&&dir.exists()) {
					dir.delete();
				}
				return true;
			}
			
		}
		return false;
	}

	// 解压代码库文件
	private int BUFFER_SIZE = 4096;
	/**
	 * Returns as soon as the thread starts, and results arrive only as handler messages.
	 * GameActivity.instance must be set even when the activity passed in is CG.
	 */
	public void unzip( final String zipFile,final String location,final Activity activity) {
		if (DeviceInfo.hasSDCard()) {
			File dir=new File(ToolUtils
					.getExternalStorageDirectory()+"/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/");
			if(dir.exists()==false ){
				dir.delete();
			}
			
		}
			File sdcard=ToolUtils.getExternalStorageDirectory();		
				Log.i("baijie", "sdcard.getPath = "+sdcard.getPath());
			StatFs statfs = new StatFs(sdcard.getPath()); 
			int blockSize = statfs.getBlockSize(); 

			int availableBlocks = statfs.getAvailableBlocks(); 

			// Widening to long before multiplying avoids int overflow. For example, 4096-byte
			// blocks × 1,000,000 free blocks = 4,096,000,000, which is above Integer.MAX_VALUE.
			// The result is only logged.
			long size = (long) blockSize * availableBlocks; 
			Log.i("baijie", "size = "+size);
			new Thread(){
				public void run() {
						byte[] buffer = new byte[BUFFER_SIZE]; 
						try { 
							Log.i("baijie", "start location = "+location);
							File aim=new File(location);
							if(aim.isDirectory()==false){
								aim.mkdirs();
							}
							ZipInputStream zin = null;
							
							int step = 0;
							ZipInputStream zin2 = new ZipInputStream(new BufferedInputStream(activity.getAssets().open(zipFile))); 
							try { 
							// First pass counts the entries so progress can be reported.
							while (zin2.getNextEntry() != null)step++; 
							zin2.close();

							  Message msg=new Message();
						       msg.what=GameActivity.PBRMAXSTEP;
						       msg.obj=step;
						       GameActivity.instance.mHandler.sendMessage(msg);   
						       all=step;

							// A new stream is opened because the counting pass read the first one
							// to its end and closed it.
							zin = new ZipInputStream(new BufferedInputStream(activity.getAssets().open(zipFile))); 
                        
							 
							step = 0; 
								ZipEntry ze = null; 
								while ((ze = zin.getNextEntry()) != null) { 
									// Plain concatenation, so location must end with a separator:
									// ".../webapp/" + "js/a.js". Without the trailing slash, files
									// would land beside the directory instead of inside it.
									String path = location + ze.getName(); 
									File unzipFile = new File(path); 

									if (ze.isDirectory()) { 
										if(unzipFile.isDirectory() == false){
											unzipFile.mkdirs();
										}
									} else {

										// Parents are created for file entries too, because an
										// archive need not list its directory entries before its
										// files.
										File pp = unzipFile.getParentFile(); 
										if (pp != null&&pp.isDirectory() == false) { 
											pp.mkdirs(); 
										} 

										// append=false truncates any existing file, so a repeated
										// install replaces old content rather than adding to it.
										FileOutputStream out = new FileOutputStream(unzipFile, false); 
										BufferedOutputStream fout = new BufferedOutputStream(out, BUFFER_SIZE); 
										try { 
											int size; 
											// read returns -1 at the end of the current entry, not
											// at the end of the whole archive.
											while ((size = zin.read(buffer, 0, BUFFER_SIZE)) != -1) { 
												fout.write(buffer, 0, size); 
											} 

											zin.closeEntry(); 
										} finally { 
											// The finally block closes the output even when a read
											// fails; the exception then reaches the outer catch.
											fout.flush(); 
											fout.close(); 
										} 

									} 
									// Directory entries are counted as well, which matches the
									// counting pass, so the last PBRSTEP equals all and shows
									// 100%.
									step++; 
									Log.i("baijie", "step = "+step);
									stepNum=step;
									
									  Message msg2=new Message();
								       msg2.what=GameActivity.PBRSTEP;
								       msg2.obj=step;
								       GameActivity.instance.mHandler.sendMessage(msg2);   
								} 
							} finally { 
								// zin is still null if opening the asset for the second pass
								// threw.
								if (zin != null) {
									zin.close();
								}
								Log.i("baijie", "end");
							}  
							// Sent only after both passes complete without an exception.
							GameActivity.instance.mHandler.sendEmptyMessage(GameActivity.PBROVER);
						} catch (Exception e) { 
							e.printStackTrace(); 
							// A partial install is not complete: without res.bin the next start installs again.
							new File(location + "res.bin").delete();
							// Every exception goes here, whether it is a missing asset, a bad
							// archive or a failed write, and each is reported as SDCARDFULL.
							GameActivity.instance.mHandler.sendEmptyMessage(GameActivity.SDCARDFULL);
						} 
					}
			}.start();
		

	
	}

	/**
	 * Replaces the activity's content with a new frame and then starts extraction. It touches
	 * views, so it must run on the UI thread.
	 */
	public void start() {
		GameActivity.instance.frame=new AbsoluteLayout(GameActivity.instance);
		logoBg=new ImageView(GameActivity.instance);
		logoBg.setImageResource(R.drawable.logo);
		AbsoluteLayout.LayoutParams logoParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,0,0);
		logoBg.setLayoutParams(logoParams);
		logoBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		GameActivity.instance.frame.addView(logoBg);
		int dpValue = 400;
		 int pxValue0 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, GameActivity.instance.getResources().getDisplayMetrics());

		 dpValue = 30;

		 // The tt box is 400dp × 30dp at the top-left corner; at density 2.0 that is 800 × 60 px.
		 int pxValue1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, GameActivity.instance.getResources().getDisplayMetrics());
	   tt=new TextView(GameActivity.instance);
	    tt.setTextSize(14);
	    AbsoluteLayout.LayoutParams ttParams = new AbsoluteLayout.LayoutParams(pxValue0, pxValue1,0,0);
		tt.setLayoutParams(ttParams);
		
		tt.setText(GameEnvironment.UserAccountInfoClientId+GameEnvironment.getWebViewVersion());
		GameActivity.instance.frame.addView(tt);
		GameActivity.instance.frame.setId(100);
		GameActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
		int height =(int) (dm.heightPixels*(0.8)) ;
		// The bar is 80% of the screen width, 40 px tall, centred, with its top at 80% of the
		// height. On a 1080 × 1920 screen it is 864 px wide at x = 540 − 432 = 108, y = 1536.
		AbsoluteLayout.LayoutParams logoParams2 = new AbsoluteLayout.LayoutParams((int) (dm.widthPixels*0.8),40,dm.widthPixels/2-(int) (dm.widthPixels*0.8)/2,height);
		GameActivity.instance.pBar2.setLayoutParams(logoParams2);
		GameActivity.instance.frame.addView(GameActivity.instance.pBar2);

		textView=new TextView(GameActivity.instance);
		String text="正在构建您的城堡，构建过程不消耗流量";
		textView.setText(text);
		textView.setTextSize(16);
		textView.setTextColor(Color.WHITE);
		textView.getPaint().getTextBounds(text, 0, text.length(), rect);
		dpValue = 40;

		pxValue0 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, GameActivity.instance.getResources().getDisplayMetrics());
		// Centred from the measured text width and placed 2 × 40dp above the bar's top; textView2
		// sits 40dp above it.
		AbsoluteLayout.LayoutParams textParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,dm.widthPixels/2-rect.width()/2,(int) (dm.heightPixels*(0.8))-pxValue0*2);
		textView.setLayoutParams(textParams);
		GameActivity.instance.frame.addView(textView);

	      TextView textView2=new TextView(GameActivity.instance);
		String text2=" 首次需要较长时间，请耐心等待";
		textView2.setText(text2);
		textView2.setTextSize(16);
		textView2.setTextColor(Color.WHITE);
		textView2.getPaint().getTextBounds(text2, 0, text2.length(), rect2);
		AbsoluteLayout.LayoutParams textParams2 = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,dm.widthPixels/2-rect2.width()/2,(int) (dm.heightPixels*(0.8))-pxValue0);
		textView2.setLayoutParams(textParams2);
		GameActivity.instance.frame.addView(textView2);

		textView3=new TextView(GameActivity.instance);
		String text3="0%";
		String text4="100%";
		textView3.setText(text3);
		textView3.setTextSize(16);
		textView3.setTextColor(Color.WHITE);
		// Centre using the width of the widest label so the position stays stable.
		textView3.getPaint().getTextBounds(text4, 0, text4.length(), rect3);
		int pxValue3 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, GameActivity.instance.getResources().getDisplayMetrics());
		// The percentage label sits 30dp below the bar's top.
		AbsoluteLayout.LayoutParams textParams3 = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,dm.widthPixels/2-rect3.width()/2,(int) (dm.heightPixels*0.8)+pxValue3);
		textView3.setLayoutParams(textParams3);
		GameActivity.instance.frame.addView(textView3);
		GameActivity.instance.frame.setFocusable(true);
		GameActivity.instance.hideNavigationBar(GameActivity.instance.getWindow());  
		// The frame is set as the content view only after every child is added.
		GameActivity.instance.setContentView(GameActivity.instance.frame);   
		
		// Set before extraction begins, so the flag is already on while the thread runs.
		GameActivity.instance.cantCancel=true;
		
				unzip("data.zip", ToolUtils
						.getExternalStorageDirectory()+"/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/", GameActivity.instance);
	}

	/**
	 * Integer percent: 37 of 120 entries gives 3700 / 120 = 30. all must be non-zero, so call this
	 * only after PBRMAXSTEP set it.
	 */
	public void refreshText() {
		int height =(int) (dm.heightPixels*(0.8)) ;
    	 int jindu=stepNum*100/all;
		// From 50% on, the headline text is swapped and recentred on every call, not only once.
		if(jindu>=50){
			if(textView!=null){
				String text="正在绘制世界地图，绘制过程不消耗流量";
				textView.setText(text);
				textView.getPaint().getTextBounds(text, 0, text.length(), rect);
				int dpValue = 40;

				int pxValue0 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, GameActivity.instance.getResources().getDisplayMetrics());
				AbsoluteLayout.LayoutParams textParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,dm.widthPixels/2-rect.width()/2,height-pxValue0*2);
				textView.setLayoutParams(textParams);
			}
			
		}
		if(textView3!=null){
			String text2=jindu+"%";
			textView3.setText(text2);
			textView3.getPaint().getTextBounds(text2, 0, text2.length(), rect3);
			int pxValue3 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, GameActivity.instance.getResources().getDisplayMetrics());
			// Unlike start, this centres on the current text's own width, so the label shifts
			// slightly as its digits change.
			AbsoluteLayout.LayoutParams textParams3 = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,dm.widthPixels/2-rect3.width()/2,height+pxValue3);
			textView3.setLayoutParams(textParams3);
		}
		
	
	}

	/**
	 * Shows the install screen when resources are missing; otherwise it goes straight to the
	 * performance-based branch.
	 */
	public void checkInstall() {
		if (isNeedInstall()) {
			Log.i("baijie", "start ccccc");
			start();
		} else {
			// With resources already present, any devicePerformance other than HI is handed off as
			// CHECKLOW. Otherwise the resource check starts at once.
			if (GameActivity.instance.devicePerformance != DevicePerformance.HI) {
				GameActivity.instance.mHandler.sendEmptyMessage(GameActivity.CHECKLOW);
			} else {
				GameActivity.instance.serverDadian(5, GameActivity.instance.ResPerformance);
				// DEBUGLOCALMODEL chooses the local resource check over checkGameResource.
				if (GameEnvironment.DEBUGLOCALMODEL) {
					GameActivity.instance.checkGameResourceLocal();
				} else {
					GameActivity.instance.checkGameResource();
				}
			}
		}
	}

	/**
	 * Used by CG. Extraction reads assets from CG.instance, but progress and completion messages
	 * still go to GameActivity.instance.mHandler. Only the already-installed case sends an empty
	 * message with what 0 to CG's own handler.
	 */
	public void checkInstallinCG() {
		if (isNeedInstall()) {
			GameEnvironment.CGINSTALLED = false;
			unzip("data.zip", ToolUtils
					.getExternalStorageDirectory()+"/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/", CG.instance);
		} else {

			CG.instance.mHandler.sendEmptyMessage(0);

		}
	}


}
