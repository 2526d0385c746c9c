/*
 * Installs a low-resolution resource zip on first run and shows progress screens while it does so.
 * checkLowResource enters the game when an install marker exists. Without the marker it starts the
 * download on Wi-Fi, or otherwise only fetches the download size for the handler. startDownZipLow
 * builds a full-screen layout and starts downLoadResLow, which streams the zip to a temp file on a
 * worker thread, posts progress messages to GameActivity.instance.mHandler and mirrors byte counts
 * into allsize and nowsize. startUnzipLow builds a similar screen, and unlowzip extracts the zip
 * in two passes (count, then write), publishing unzipAll and unzipNow. The refresh methods read
 * those shared counters to re-center the labels, and because they touch views they must run on the
 * thread that built them.
 */
package com.selvavik.magicandkingship.game;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvavik.game.lqjt.taptap.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The same fields serve both the download screen and the unzip screen; worker threads write the
 * counters and the refresh methods read them.
 */
public class CheckLowResource {
	ImageView logoBg;
	TextView textView;
    public TextView textView3;
    public TextView textView4;
    TextView tt;
    /**
     * Formats megabyte figures with exactly two decimals, e.g. 5242880 bytes / 1048576 gives
     * "5.00".
     */
    DecimalFormat df=new DecimalFormat("0.00");
    
    /**
     * Filled from the default display only in startDownZipLow and startUnzipLow; the refresh
     * methods reuse it, so before either screen is built its sizes are still zero.
     */
    DisplayMetrics dm=new DisplayMetrics();
    /**
     * Reused to measure the counter label's text so its left edge can center it horizontally.
     */
    Rect rect3=new Rect();
	/**
	 * Retry counter shared by getDownLoadResLowSize and downLoadResLow; each failed attempt raises
	 * it until submitRetryNum is reached.
	 */
	int trytime = 0;
	
	/**
	 * Chunk size used for both the extraction read buffer and the BufferedOutputStream.
	 */
	private int BUFFER_SIZE = 1024*4;   
    Paint paint=new Paint();
    Rect rect=new Rect();
    
    /**
     * allsize holds the download's Content-Length in bytes and nowsize the bytes written so far;
     * the download thread writes both and refreshJinDuStart and refreshJinDu read them.
     */
    int allsize=0;
    int allsize1=0;
    int nowsize=0;
    
    /**
     * Entry total from the counting pass and entries handled so far; refreshUnZip turns them into
     * a percentage.
     */
    int unzipAll = 0;
    int unzipNow = 0;
    
    private HttpUtils http = new HttpUtils();
    
    
    /**
     * Clears the retry counter so a new attempt gets the full set of retries again.
     */
    public void reset()
	{
		this.trytime=0;
	}
    
    // number of retries before the error callback is reported
    private static final int submitRetryNum = 3;
    
    
    // Downloads the low-resolution package if it is not installed yet, otherwise enters the game
	public void checkLowResource()
	{
		// Only the install marker decides the branch; the zip's own presence (isHaveLowZip) is not
		// consulted here.
		if(ToolUtils.isInstallFileExist() == false)
		{
			Log.i("lowres", " no low zip download ! ");
			// On Wi-Fi the download starts at once. Otherwise only the size is fetched and posted
			// as a string such as "12.34M" under GETLOWRESDOWNSIZE, and failure after the retries
			// posts ENTERUPDATERROR.
			if(DeviceInfo.isWIFI())
			{
				startDownZipLow();
			}
			else
			{
				GameActivity.instance.serverDadian(2,GameActivity.instance.ResPerformance);
				getDownLoadResLowSize(GameEnvironment.LOWRESDOWNLOADURL,new DownResLowCallBack(){
					
					@Override
					public void finished(String mes) {
						Message msg = new Message();
						msg.what = GameActivity.GETLOWRESDOWNSIZE;
						msg.obj = mes;
						GameActivity.instance.mHandler.sendMessage(msg);

					}
					public void error(String mes)
					{
						GameActivity.instance.mHandler.sendEmptyMessage(GameActivity.ENTERUPDATERROR);
					}
				});
			}

		}
		else
		{
			GameActivity.instance.serverDadian(5,GameActivity.instance.ResPerformance);
			Log.i("lowres", " normal enter Game ");
			// With DEBUGLOCALMODEL set, checkGameResourceLocal is used instead of
			// checkGameResource.
			if(GameEnvironment.DEBUGLOCALMODEL)
			{
				GameActivity.instance.checkGameResourceLocal();
			}
			else
			{
				GameActivity.instance.checkGameResource();
			}
		}
		
	}
	
	
	/**
	 * Only tests that the temp zip exists; a partial download also counts as present.
	 */
	public boolean isHaveLowZip()
	{	
		
		File file = new File(ToolUtils.getExternalStorageDirectory()+"/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/temp/", "res_l.zip");
		return file.exists() ;
	}
	
	/**
	 * True whenever the extraction directory exists, even if it is empty.
	 */
	public boolean isHaveLowPath()
	{
		
		File file = new File(ToolUtils.getExternalStorageDirectory()+"/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/");
		if(file.exists())
			return true;
		else
			return false ;
	}
	
	/**
	 * Must run on the UI thread because it builds views and calls setContentView; pBar4 must not
	 * already have a parent, or addView throws.
	 */
	public void startDownZipLow()
    {
		GameActivity.instance.serverDadian(3,GameActivity.instance.ResPerformance);
		Log.i("lowres", " startDownZipLow 1 ");
		GameActivity.instance.frame4 = new AbsoluteLayout(GameActivity.instance);
		logoBg = new ImageView(GameActivity.instance);
		logoBg .setImageResource(R.drawable.logo);
		AbsoluteLayout.LayoutParams lpb=new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,0,0);
		logoBg.setLayoutParams(lpb);
		logoBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		GameActivity.instance.frame4.addView(logoBg);
		
		Log.i("lowres", " startDownZipLow 2 ");
		
		// Converts 400x30 dp to pixels for the top-left label so it scales with density, e.g. 400
		// dp at density 2.0 gives 800 px.
		int tw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, GameActivity.instance.getResources().getDisplayMetrics());
		int th = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, GameActivity.instance.getResources().getDisplayMetrics());
		tt = new TextView(GameActivity.instance);	
		tt.setTextSize(14);
		AbsoluteLayout.LayoutParams lpb2=new AbsoluteLayout.LayoutParams(
				tw, th,0,0);
		tt.setLayoutParams(lpb2);
		tt.setText(GameEnvironment.UserAccountInfoClientId + GameEnvironment.getWebViewVersion());
		GameActivity.instance.frame4.addView(tt);
		
		Log.i("lowres", " startDownZipLow 3 ");
        GameActivity.instance.frame4.setId(100);
		
		GameActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Bar at 80% of the height, 80% of the width, centered: on a 1080x1920 screen the width is
		// 864, x = 540 - 432 = 108 and y = 1536.
		int h = (int)(dm.heightPixels * 0.8);
		
		AbsoluteLayout.LayoutParams lp=new AbsoluteLayout.LayoutParams(
				(int)(dm.widthPixels * 0.8), 	40,
				dm.widthPixels/2-(int)(dm.widthPixels * 0.8)/2,h);
		GameActivity.instance.pBar4.setLayoutParams(lp);
		
		Log.i("lowres", " startDownZipLow 4 ");
		
		GameActivity.instance.frame4.addView(GameActivity.instance.pBar4);
		textView=new TextView(GameActivity.instance);
		String str="正在下载最新的龙巢";
		textView.setText(str);
		textView.setTextSize(16);
		textView.setTextColor(Color.WHITE);
		// The measured caption width gives a left edge of half-screen minus half the text, which
		// centers the caption 40 dp above the bar.
		textView.getPaint().getTextBounds(str,0,str.length(),rect);
		int th2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, GameActivity.instance.getResources().getDisplayMetrics());
		lp=new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				dm.widthPixels/2-rect.width()/2,h-th2);
		textView.setLayoutParams(lp);
		GameActivity.instance.frame4.addView(textView);
		textView3=new TextView(GameActivity.instance);
		str="";
		// The placeholder "999M/999M" only sizes rect3 for the first centering; the label starts
		// empty and sits 30 dp below the bar's top.
		String str2="999M/999M";
		textView3.setText(str);
		textView3.setTextSize(16);
		textView3.setTextColor(Color.WHITE);
		textView3.setGravity(Gravity.CENTER);
		textView3.getPaint().getTextBounds(str2,0,str2.length(),rect3);
		int th23 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, GameActivity.instance.getResources().getDisplayMetrics());
		lp=new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				dm.widthPixels/2-rect3.width()/2,h+th23);
		textView3.setLayoutParams(lp);
		GameActivity.instance.frame4.addView(textView3);
		GameActivity.instance.frame4.setFocusable(true);
		GameActivity.instance.hideNavigationBar(GameActivity.instance.getWindow());
		GameActivity.instance.setContentView(GameActivity.instance.frame4);
		GameActivity.instance.cantCancel=true;
		
		
		// The callback here does nothing, so the download reaches the UI only through the handler
		// messages from initProgress, updateProgress and finishedProgress.
		downLoadResLow(GameEnvironment.LOWRESDOWNLOADURL, new DownResLowCallBack() {
			
			@Override
			public void finished(String mes) {
			}
			public void error(String mes)
			{
			}
		});
		
    }

    /**
     * Sends a GET only to read Content-Length and never reads the body. finished is called on the
     * worker thread, so the callback must pass UI work to the handler, as the one in
     * checkLowResource does.
     */
    public void getDownLoadResLowSize(final String downLoadurl,final DownResLowCallBack ugcallback)
	{
    	new Thread(new Runnable(){
            @Override
            public void run()
            {
            	long curtime = System.currentTimeMillis();
            	// A null callback makes the thread do nothing at all.
            	if(ugcallback != null)
    			{
    				try
    				{
    					URL url = new URL(downLoadurl);
    					Log.i("lowres", " downLoadResLow downLoadurl = " + downLoadurl);
    					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
    					urlConnection.setConnectTimeout(30000);
    					urlConnection.setReadTimeout(30000);
    					urlConnection.setRequestMethod("GET");
    					urlConnection.connect();
    					int totalSize= urlConnection.getContentLength();
    					int c=1024*1024;
    					// Example: a Content-Length of 15728640 divided by 1048576 is 15.0, which
    					// is reported as "15.00M".
    					ugcallback.finished(df.format((float)totalSize/(float)c)+"M");
    					urlConnection.disconnect();
    				}
    				catch(Exception e)
    				{
    					e.printStackTrace();
    					Log.i("lowres", "getDownLoadResLowSize Exception = " + e.toString());
    					// Sleeps in 100 ms steps until 5 s have passed since this attempt began,
    					// so even a fast failure spaces retries about 5 s apart.
    					while(System.currentTimeMillis() - curtime < 5000)
    					{
    						try
    						{
    							Thread.sleep(100);
    						}
    						catch(InterruptedException ex)
    						{
    							ex.printStackTrace();
    						}
    						
    					}
    					// trytime runs from 0 to 3, so up to three retries follow the first
    					// attempt; each retry is a recursive call that starts a new thread. Once
    					// they are used up, trytime is reset and error is called.
    					if(trytime < submitRetryNum)
        				{
        					trytime++;
        					getDownLoadResLowSize(downLoadurl,ugcallback);
        				}
        				else
        				{
        					trytime = 0;
               				ugcallback.error("download fail");
        				}
    				}
    			}
            }
    	}).start();
	
	}
    
	/**
	 * Streams the zip to the temp file on a worker thread and reports the total, each chunk and
	 * completion through the handler; ugcallback is used only on the failure path, and a null
	 * callback skips the download.
	 */
	public void downLoadResLow(final String downLoadurl,final DownResLowCallBack ugcallback)
	{
		new Thread(new Runnable(){
            @Override
            public void run()
            {
            	long curtime = System.currentTimeMillis();
            	if(ugcallback != null)
    			{
    				try
    				{
    					URL url = new URL(downLoadurl);
    					Log.i("lowres", " downLoadResLow downLoadurl = " + downLoadurl);
    					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
    					urlConnection.setConnectTimeout(30000);
    					urlConnection.setReadTimeout(30000);
    					urlConnection.setRequestMethod("GET");
    					urlConnection.connect();
    					File file = new File(ToolUtils.getExternalStorageDirectory()+"/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/temp/", "res_l.zip");
    					// Any earlier zip, complete or partial, is removed first. The temp
    					// directory is not created here, so if it is missing, opening the stream
    					// throws and the retry path runs.
    					if(file.exists()){
    						file.delete();
    					}
    					FileOutputStream fileOutput = new FileOutputStream(file);
    					InputStream inputStream = urlConnection.getInputStream();
    					int totalSize= urlConnection.getContentLength();
    					int downloadedSize = 0;
    					byte[] buffer = new byte[1024];
    					int bufferLength = 0;
    					
    					// allsize is stored before initProgress posts the total, so readers on the
    					// handler side see the new value.
    					allsize=totalSize;
    					initProgress(totalSize);
    					
    					// Ends on -1 at end of stream and also on 0. One DOWNLOWPBRSTEP message is
    					// posted per read of up to 1024 bytes, so a 10 MiB file posts at least
    					// 10240 messages.
    					while ( (bufferLength = inputStream.read(buffer)) > 0)
    					{
    						fileOutput.write(buffer, 0, bufferLength);
    						downloadedSize += bufferLength;
    						nowsize=downloadedSize;
    						updateProgress(downloadedSize);
    					}
    					// Completion is posted only after the file is closed, so the whole zip is
    					// on disk when DOWNLOWPBROVER arrives.
    					fileOutput.close();
    					urlConnection.disconnect();
    					finishedProgress();
    				}
    				catch(Exception e)
    				{
    					e.printStackTrace();
    					Log.i("lowres", "downLoadResLow Exception = " + e.toString());
    					while(System.currentTimeMillis() - curtime < 5000)
    					{
    						try
    						{
    							Thread.sleep(100);
    						}
    						catch(InterruptedException ex)
    						{
    							ex.printStackTrace();
    						}
    						
    					}
    					// Same retry rule as getDownLoadResLowSize. After the retries, error is
    					// reported and the download restarts with trytime left at 3, so each later
    					// failure reports error and restarts again after the 5 s wait.
    					if(trytime < submitRetryNum)
        				{
        					trytime++;
        					downLoadResLow(downLoadurl,ugcallback);
        				}
        				else
        				{
               				ugcallback.error("download fail");
        					downLoadResLow(downLoadurl,ugcallback);
        				}
    				}
    			}
            }
    	
    	}).start();
    	
    	
        
    }
	
	/**
	 * Posts the running byte count as an Integer under DOWNLOWPBRSTEP; called once per chunk from
	 * the download thread.
	 */
	private void updateProgress(int downloadedSize)
	{
		Message msg2=new Message();
		msg2.what=GameActivity.DOWNLOWPBRSTEP;
		msg2.obj=downloadedSize;
		GameActivity.instance.mHandler.sendMessage(msg2);
	}
	
	/**
	 * Needs textView3 from startDownZipLow and a filled dm; sets the starting text and re-centers
	 * the label under the bar.
	 */
	public void refreshJinDuStart()
	{
		if(textView3 != null)
		{
			int c=1024*1024;
			int h = (int)(dm.heightPixels * 0.8);
			Log.i("lowres", " refreshJinDuStart 1111 ");
			// Integer division rounds down, so allsize 15728639 gives 14 here, while refreshJinDu
			// would later show 15.00 for the same total.
			int r = (int)(allsize/c);
			String str2 = "0M/" + r +"M";
			textView3.setText(str2);
			textView3.getPaint().getTextBounds(str2,0,str2.length(),rect3);
			int th23 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, GameActivity.instance.getResources().getDisplayMetrics());
			AbsoluteLayout.LayoutParams lp=new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					dm.widthPixels/2-rect3.width()/2,h+th23);
			textView3.setLayoutParams(lp);
		}
	}
	
	/**
	 * Shows downloaded over total with two decimals, e.g. nowsize 3145728 and allsize 10485760
	 * give "3.00M/10.00M". It then re-measures the text so the label stays centered as its width
	 * changes.
	 */
	public void refreshJinDu()
	{
		if(textView3 != null)
		{
			int c=1024*1024;
			int h = (int)(dm.heightPixels * 0.8);
			String str2 = df.format((float)(nowsize)/(float)(c))+"M/" + df.format((float)(allsize)/(float)(c))+"M";
			
			
			textView3.setText(str2);
			textView3.getPaint().getTextBounds(str2,0,str2.length(),rect3);
			int th23 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, GameActivity.instance.getResources().getDisplayMetrics());
			AbsoluteLayout.LayoutParams lp=new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					dm.widthPixels/2-rect3.width()/2,h+th23);
			textView3.setLayoutParams(lp);
		}
	}

	/**
	 * Posts the total byte count under DOWNLOWPBRMAXSTEP before the first chunk is read.
	 */
	private void initProgress(int totalSize)
	{
		Message msg = new Message();
		msg.what = GameActivity.DOWNLOWPBRMAXSTEP;
		msg.obj = totalSize;
		GameActivity.instance.mHandler.sendMessage(msg);
	}
	
	private void finishedProgress()
	{
		Message msg = new Message();
		msg.what = GameActivity.DOWNLOWPBROVER;
		GameActivity.instance.mHandler.sendMessage(msg);
	}
	
	/**
	 * Builds the unzip screen in frame3 with pBar3 and a percentage label, using the same geometry
	 * as the download screen, and then starts extraction; it must run on the UI thread.
	 */
	public void startUnzipLow()
	{
		GameActivity.instance.serverDadian(4,GameActivity.instance.ResPerformance);
		GameActivity.instance.frame3 = new AbsoluteLayout(GameActivity.instance);
		logoBg = new ImageView(GameActivity.instance);
		logoBg .setImageResource(R.drawable.logo);
		AbsoluteLayout.LayoutParams lpb=new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,0,0);
		logoBg.setLayoutParams(lpb);
		logoBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		GameActivity.instance.frame3.addView(logoBg);
		
		int tw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, GameActivity.instance.getResources().getDisplayMetrics());
		int th = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, GameActivity.instance.getResources().getDisplayMetrics());
		tt = new TextView(GameActivity.instance);	
		tt.setTextSize(14);
		AbsoluteLayout.LayoutParams lpb2=new AbsoluteLayout.LayoutParams(
				tw, th,0,0);
		tt.setLayoutParams(lpb2);
		tt.setText(GameEnvironment.UserAccountInfoClientId + GameEnvironment.getWebViewVersion());
		GameActivity.instance.frame3.addView(tt);
		
        GameActivity.instance.frame3.setId(100);
		
		GameActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int h = (int)(dm.heightPixels * 0.8);
		
		AbsoluteLayout.LayoutParams lp=new AbsoluteLayout.LayoutParams(
				(int)(dm.widthPixels * 0.8), 	40,
				dm.widthPixels/2-(int)(dm.widthPixels * 0.8)/2,h);
		GameActivity.instance.pBar3.setLayoutParams(lp);
		
		GameActivity.instance.frame3.addView(GameActivity.instance.pBar3);
		textView=new TextView(GameActivity.instance);
		String str="正在安装最新的龙巢，安装过程不消耗流量";
		textView.setText(str);
		textView.setTextSize(16);
		textView.setTextColor(Color.WHITE);
		textView.getPaint().getTextBounds(str,0,str.length(),rect);
		int th2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, GameActivity.instance.getResources().getDisplayMetrics());
		lp=new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				dm.widthPixels/2 - rect.width()/2,h-th2);
		textView.setLayoutParams(lp);
		GameActivity.instance.frame3.addView(textView);
		textView4=new TextView(GameActivity.instance);
		str="0%";
		// The widest value, "100%", sizes rect3 for the starting left edge; refreshUnZip
		// re-measures on each update.
		String str2="100%";
		textView4.setText(str);
		textView4.setTextSize(16);
		textView4.setTextColor(Color.WHITE);
		textView4.setGravity(Gravity.CENTER);
		textView4.getPaint().getTextBounds(str2,0,str2.length(),rect3);
		int th23 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, GameActivity.instance.getResources().getDisplayMetrics());
		lp=new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				dm.widthPixels/2 - rect3.width()/2,h+th23);
		textView4.setLayoutParams(lp);
		GameActivity.instance.frame3.addView(textView4);
		GameActivity.instance.frame3.setFocusable(true);
		GameActivity.instance.hideNavigationBar(GameActivity.instance.getWindow());
		GameActivity.instance.setContentView(GameActivity.instance.frame3);
		GameActivity.instance.cantCancel=true;
		
		unlowzip();
	}
	/**
	 * Extracts the temp zip into the webapp directory on a worker thread. Free space is only
	 * logged, and a missing zip only logs and posts no handler message.
	 */
	public void unlowzip(){
		
		final String location = ToolUtils.getExternalStorageDirectory()+"/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/";
		
		File sdcard = ToolUtils.getExternalStorageDirectory();
		Log.i("lowres", "sdcard.getPath = " + sdcard.getPath());
		StatFs statFs = new StatFs(sdcard.getPath());
		// Both values are int, so availableBlocks is cast to long before multiplying: 4096-byte
		// blocks times 1000000 blocks is 4096000000, which is beyond int range.
		int blockSize = statFs.getBlockSize();
		int availableBlocks = statFs.getAvailableBlocks();
		Log.i("lowres", "size = " + (long) availableBlocks*blockSize);
		
		final File filelow = new File(ToolUtils.getExternalStorageDirectory()+"/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/temp/", "res_l.zip");
		if(!filelow.exists()){
			Log.i("lowres", "res_l miss");
		}else{
			new Thread(){
				public void run(){
					BufferedOutputStream fout=null;
					try {
					    ZipEntry ze;
					    ZipInputStream zin = null;
					    byte[] buffer = new byte[BUFFER_SIZE];
					    int size;
					    int step = 0;
					    Log.i("lowres", "start location = " + location);
					    File f = new File(location);
					    if(!f.isDirectory())
					    {
					    	f.mkdirs();
					    }

					    // The first pass only counts entries, so the progress maximum is known
					    // before anything is written. The zip is opened again for the real pass
					    // because ZipInputStream cannot rewind.
					    int all = 0;
					    ZipInputStream zin2 = new ZipInputStream(new BufferedInputStream(new FileInputStream(filelow)));
					    try {
                            while((ze = zin2.getNextEntry()) != null)
                            {
                               all++;
                            }
                            zin2.close();
                            
                            Message msg = new Message();
                            msg.what = GameActivity.LOWPBRMAXSTEP;
                            msg.obj = all;
                            GameActivity.instance.mHandler.sendMessage(msg);
                            unzipAll = all;
                            zin=new ZipInputStream(new BufferedInputStream(new FileInputStream(filelow)));
                            
                            // entries must stay inside the target directory
                            String root = f.getCanonicalPath() + File.separator;
                            int start = 0;
					        
					        while((ze = zin.getNextEntry()) != null)
					        {
					        	start++;
					        	String path =location + ze.getName();
					        	File unzipFile = new File(path);

					        	// Canonical paths resolve ".." and symbolic links, so an entry
					        	// such as "../x" falls outside root and is skipped. root ends with
					        	// a separator, so a sibling directory whose name only begins with
					        	// the target's name fails the prefix test.
					        	if (!unzipFile.getCanonicalPath().startsWith(root))
					        	{
					        		Log.i("lowres", "skip entry outside target = " + ze.getName());
					        	}
					        	else if (ze.isDirectory())
					        	{
					        		// mkdirs also creates any missing parent directories.
					        		if (!unzipFile.isDirectory())
					                {
					            		unzipFile.mkdirs();
					                }
					        	}
					        	else
					        	{
					                //check the file's parent directory
					                File parentDir = unzipFile.getParentFile();
					                // A file entry can come before its directory entry, or have
					                // none at all, so its parent is created when needed.
					                if (null != parentDir)
					                {
					            		if ( !parentDir.isDirectory() )
					                    {
					                    	parentDir.mkdirs();
					                    }
					                }
					                //unzip the file
					                FileOutputStream out = new FileOutputStream(unzipFile,false);
					                // Opening with append false truncates an existing file, so a
					                // rerun overwrites it; the finally block flushes and closes
					                // the stream even if a read fails.
					                fout=new BufferedOutputStream(out,BUFFER_SIZE);
					                try
					                {
					                	// -1 marks the end of the current entry, not of the
					                	// archive; closeEntry then moves on to the next entry.
					                	while ( (size=zin.read(buffer, 0, BUFFER_SIZE)) != -1 )
					                	{
					                		fout.write(buffer,0,size);
					                	}

					                	zin.closeEntry();
					                }
					                finally
					                {
					                	fout.flush();
					                	fout.close();
					                }
					        	}
					        	Log.i("lowres", "step = "+start);
					         // Every entry counts, including skipped and directory entries, so the
					         // last step equals the counted total: 250 of 250 gives 100%.
					         step = start;
					                Message msg2=new Message();
					                msg2.what=GameActivity.LOWPBRSTEP;
					                msg2.obj=step;
					                unzipNow = step;
					                GameActivity.instance.mHandler.sendMessage(msg2);
					        }
					    }
					    finally
					    {
					    	if(zin != null)
					    	{
					    		zin.close();
					    	}
					    	Log.i("lowres", "end");
					    }
					    // The install marker is written only after every entry was processed
					    // without an exception, and LOWPBROVER is posted after it.
					    ToolUtils.saveInstallFile("lowok".getBytes());
					    GameActivity.instance.mHandler.sendEmptyMessage(GameActivity.LOWPBROVER);
					} catch(Exception e) {
						e.printStackTrace();
						GameActivity.instance.mHandler.sendEmptyMessage(GameActivity.SDCARDFULL);
					}
					
				}
				
			}.start();
		}
	}
	
	/**
	 * Expects unzipAll from the counting pass to be set. Integer math gives whole percentages,
	 * e.g. 37 of 250 gives 3700/250 = 14, and the label is then re-centered.
	 */
	public void refreshUnZip()
	{
		if(textView4 != null)
		{
			int h = (int)(dm.heightPixels * 0.8);
			int jindu = unzipNow*100/unzipAll;
			String str2 = jindu+"%";
			textView4.setText(str2);
			textView4.getPaint().getTextBounds(str2,0,str2.length(),rect3);
			int th23 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, GameActivity.instance.getResources().getDisplayMetrics());
			AbsoluteLayout.LayoutParams lp=new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					dm.widthPixels/2-rect3.width()/2,h+th23);
			textView4.setLayoutParams(lp);
		}
	}
}
