/*
 * Brings the game's resource files on external storage into line with a server manifest. A
 * protobuf manifest, res.bin, is read from the webapp directory into localResInfos. Next, either
 * every listed file is checked for presence, or the server's version and URLs are fetched and,
 * when the versions differ, the server manifest is downloaded and compared by path and md5. Files
 * to fetch are queued in downloadResInfos, with ulength as the countdown index. DownLoadTask2
 * consumes that queue from the end and rewrites res.bin after each file. Every outcome is reported
 * to GameActivity's handler as a message code, and reset() clears the shared lists and counters
 * before a new check.
 */
package com.selvavik.magicandkingship.game;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvavik.game.lqjt.taptap.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class CheckGameResource {
	/**
	 * Parsed local manifest. Its reszip, reszipsize and updatecount values are copied into every
	 * res.bin written later, so it must be loaded by checkResBinFile or checkResBinFileLocal
	 * before any download task rewrites the manifest.
	 */
	ResourceVersionProtos.AllResourceData ard;
	/**
	 * Local manifest entries keyed by path plus name. DownLoadTask2 updates or removes entries as
	 * files arrive, and every rewritten res.bin is built from this map.
	 */
	HashMap<String, ResInfo> localResInfos = new HashMap<String, ResInfo>();
	/**
	 * Entries for files that are on disk but absent from the local manifest. saveLowResBin fills
	 * this map from lowMissResInfos and writes it into res.bin beside localResInfos.
	 */
	HashMap<String, ResInfo> localLowResInfos = new HashMap<String, ResInfo>();
	/**
	 * Files to fetch. ulength holds the index of the last element, so the list is consumed from
	 * the end towards index 0.
	 */
	ArrayList<DownLoadResInfo> downloadResInfos = new ArrayList<DownLoadResInfo>();
	/**
	 * Entries with needDownLoad false, collected by getSerResbin. Their count minus one is tracked
	 * in ulowlength.
	 */
	ArrayList<DownLoadResInfo> lowMissResInfos = new ArrayList<DownLoadResInfo>();
    public int localVersion;
    public String resdownloadurl;
    /**
     * Retry counter shared by compareJson and downLoadGzipFile. Each retries while it is below
     * submitRetryNum, so a failing step makes at most four attempts, and each resets it to 0 at
     * different points.
     */
    public int trytime = 0;
	private final static int submitRetryNum = 3;
	/**
	 * Set by DownLoadTask2 while it processes one queue entry. It is cleared again only after
	 * res.bin has been rewritten for that entry, which lets the loop take the next one.
	 */
	boolean lock = false;
	boolean lowlock = false;
	/**
	 * Server manifest version. It comes from the update service's JSON or from the downloaded
	 * server res.bin, and is written into res.bin once the last queued file is done.
	 */
	int serVersion = -1;
	/**
	 * Index of the last entry in downloadResInfos, or -1 when nothing is queued. For example,
	 * three queued files give ulength 2, and the task stops when the value drops back to -1.
	 */
	int ulength = -1;
	int ulowlength = -1;
	TextView tt;
	TextView textView;
	ImageView logoBg;
	/**
	 * Becomes true once addProcess has built the loading screen. Later calls then change nothing
	 * until reset() clears it.
	 */
	boolean addpv=false;
	/**
	 * Shared with DownLoadTask2's progress updates, which re-center the status text using these
	 * metrics and the measured text bounds.
	 */
	DisplayMetrics dm = new DisplayMetrics();
	Rect rect = new Rect();
	
	private HttpUtils http = new HttpUtils();
	
	/**
	 * Returns the checker to its pre-check state: queues and maps cleared, counters back to -1,
	 * and the loading screen allowed to be rebuilt. ard, the versions and resdownloadurl keep
	 * their values. DownLoadTask2 calls this on failure before asking for a retry.
	 */
	public void reset()
	{
		lock = false;
		lowlock = false;
		ulength = -1;
		ulowlength = -1;
		localResInfos.clear();
		downloadResInfos.clear();
		lowMissResInfos.clear();
		localLowResInfos.clear();
		trytime = 0;
		addpv=false;
	}

	/**
	 * Loads the local manifest and goes straight to a local presence scan, with no server contact.
	 * Any exception, such as a missing or malformed res.bin, is only printed, so no handler
	 * message is sent and the flow stops there.
	 */
	public void checkResBinFileLocal() {
		Log.i("lumen", " checkResBinFileLocal ");
		try {
			DataInputStream ds = new DataInputStream(new FileInputStream(
					ToolUtils.getExternalStorageDirectory()
					+ "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/res.bin"));
			// The whole file is read into one buffer sized by available(), which for a
			// FileInputStream is the number of bytes still unread.
			byte[] data = new byte[ds.available()];
			ds.readFully(data);
			ds.close();
			ard = ResourceVersionProtos.AllResourceData.parseFrom(data);
			// Records each entry's position in the manifest order.
			int index = 0;
			localVersion = ard.getV();
			Log.i("lumen", "localVersion loacl = " + localVersion);
			if (ard.getResfilelistCount() > 0) {
				for (ResourceVersionProtos.ResFileList result : ard
						.getResfilelistList()) {
					ResInfo lri = new ResInfo();
					// Path and name are joined with no separator added, so the path is expected to
					// end with one. For example, "img/" and "a.png" give the key "img/a.png". A
					// later duplicate key replaces the earlier entry.
					String fullname = result.getPath() + result.getName();
					lri.setFullpathname(fullname);
					lri.setVersion(result.getVersion());
					lri.setName(result.getName());
					lri.setPath(result.getPath());
					lri.setMd5(result.getMd5());
					lri.setSize(result.getSize());
					lri.setIndex(index);
					localResInfos.put(fullname, lri);
					index++;
				}
			}
			compareJsonLocal();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same manifest load as checkResBinFileLocal, but it then asks the update service for the
	 * server version through compareJson.
	 */
	public void checkResBinFile() {
		try {
			DataInputStream ds = new DataInputStream(new FileInputStream(
					ToolUtils.getExternalStorageDirectory()
					+ "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/res.bin"));
			byte[] data = new byte[ds.available()];
			ds.readFully(data);
			ds.close();
			ard = ResourceVersionProtos.AllResourceData.parseFrom(data);
			int index = 0;
			localVersion = ard.getV();
			Log.i("lumen", "localVersion = " + localVersion);
			if (ard.getResfilelistCount() > 0) {
				for (ResourceVersionProtos.ResFileList result : ard
						.getResfilelistList()) {
					ResInfo lri = new ResInfo();
					String fullname = result.getPath() + result.getName();
					lri.setFullpathname(fullname);
					lri.setVersion(result.getVersion());
					lri.setName(result.getName());
					lri.setPath(result.getPath());
					lri.setMd5(result.getMd5());
					lri.setSize(result.getSize());
					lri.setIndex(index);
					localResInfos.put(fullname, lri);
					index++;
				}
			}
			compareJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the result code and res.bin URL that match the two '@'-joined parts of the message
	 * posted by compareJson. Integer.valueOf throws on a non-numeric result, and codes other than
	 * 0 and 4 start nothing here.
	 */
	public void checkGameByHttp(String result, String resbinurl) {
		Log.i("lumen", "checkGameByHttp 1111 ");
		if (Integer.valueOf(result) == 0 || Integer.valueOf(result) == 4) {
			// Resets the shared retry counter so that downLoadGzipFile gets its full set of
			// retries.
			trytime = 0;
			Log.i("lumen", "version localVersion = " + localVersion);
			Log.i("lumen", "version serVersion = " + serVersion);
			// When the versions differ, the server manifest is fetched. fullpathname "res.bin"
			// together with unTempath true unpacks it to temp/res.bin, which is exactly where
			// getSerResbin reads it.
			if (localVersion != serVersion) {
				DownLoadResInfo resbin = new DownLoadResInfo();
				resbin.setDownloadurl(resbinurl);
				resbin.setFullpathname("res.bin");
				resbin.setPath("");
				downLoadGzipFile(resbin, false, true, new UnGzipCallBack() {
					// Runs on downLoadGzipFile's worker thread, so the manifest comparison also
					// runs off the caller's thread.
					public void ok(String mes) {
						getSerResbin();
					}
					
					// Reached after the retries are used up or the unpacking keeps failing, and it
					// ends the update with ENTERUPDATERROR.
					public void error(String mes) {
						Log.i("lumen", "error!!!!!");
						GameActivity.instance.mHandler.sendEmptyMessage(GameActivity.ENTERUPDATERROR);
					}
				});
			} else {
				// When the versions are equal, no diff is needed, and the task only checks that
				// every listed file is present.
				Log.i("lumen", "version same!!!!!");
				addProcess("检查本地文件中...");
				CheckMd5Task cmd5 = new CheckMd5Task();
				cmd5.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, localResInfos);
			}
			
		} else if (Integer.valueOf(result) == 4) {
			addProcess("检查本地文件中...");
			CheckMd5Task cmd5 = new CheckMd5Task();
			cmd5.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, localResInfos);
		}
	}
	
	/**
	 * Queues every local manifest entry whose file is missing under webapp. Despite its name it
	 * compares no md5 values, only existence. When it finishes, it sends DOWNLOADRESOURCE if
	 * anything was queued and STARTGAME otherwise.
	 */
	class CheckMd5Task extends AsyncTask<HashMap<String, ResInfo>, Integer, Integer> {
		int i;
		/**
		 * Set to false at every step of this task, so onProgressUpdate only moves the bar to the
		 * number of entries checked.
		 */
		boolean maxvalue = false;
		@Override
		protected Integer doInBackground(
				HashMap<String, ResInfo>... dfa) {
			// Reads the field directly, so the map passed to executeOnExecutor is not used.
			Iterator<Map.Entry<String, ResInfo>> iter = localResInfos.entrySet().iterator();
			Log.i("lumen", "CheckMd5Task all = " + localResInfos.size());
			maxvalue = false;
			// Starts the count at -1, but downloadResInfos is not cleared here. reset() is what
			// empties it between checks.
			ulength = -1;
			i = 0;
			while (iter.hasNext()) {
				maxvalue = false;
				Map.Entry<String, ResInfo> entry = iter.next();
				ResInfo val = entry.getValue();
				File files = new File(ToolUtils.getExternalStorageDirectory()
						+ "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/" + val.getFullpathname());
				// An entry is queued only if its file is absent and its path resolves inside
				// webapp. Entries that would point outside webapp are neither checked nor fetched.
				if (!files.exists() && isInsideDir(ToolUtils.getExternalStorageDirectory()
						+ "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/", val.getFullpathname())) {
					DownLoadResInfo dlri = new DownLoadResInfo();
					dlri.setName(val.getName());
					dlri.setPath(val.getPath());
					dlri.setFullpathname(val.getFullpathname());
					dlri.setMd5(val.getMd5());
					// The URL is the base, then the relative path, then ".", the version and
					// ".gz". For example, base B, "img/a.png" and version 7 give
					// "Bimg/a.png.7.gz".
					dlri.setDownloadurl(resdownloadurl + val.getFullpathname() + "." + val.getVersion() + ".gz");
					dlri.setSize(val.getSize());
					dlri.setVersion(val.getVersion());
					downloadResInfos.add(dlri);
					ulength++;
				}
				i++;
				maxvalue = false;
				publishProgress(i);
			}
			Log.i("lumen", " need download num = " + ulength);
			return ulength;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			if (maxvalue) {
				GameActivity.instance.pBar2.setMax(progress[0]);
				GameActivity.instance.pBar2.setProgress(0);
			} else {
				GameActivity.instance.pBar2.setProgress(progress[0]);
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// A value of 0 or more means at least one file was queued. For example, two missing
			// files leave ulength at 1.
			if (ulength > -1) {
				GameActivity.instance.mHandler.sendEmptyMessage(GameActivity.DOWNLOADRESOURCE);
			} else {
				GameActivity.instance.mHandler.sendEmptyMessage(GameActivity.STARTGAME);
			}
		}
		
		@Override
		protected void onPreExecute() {
			Log.i("lumen", "md5 = localResInfos.size() = " + localResInfos.size());
			// The bar maximum is the number of manifest entries, which matches the count i
			// published by doInBackground.
			GameActivity.instance.pBar2.setMax(localResInfos.size());
			GameActivity.instance.pBar2.setProgress(0);
		}
		
		@Override
		protected void onCancelled() {
			
		}
	}
	
	/**
	 * Used when no server check is made. It ends GameActivity's previous progress display, shows
	 * the loading screen and starts the presence scan.
	 */
	private void compareJsonLocal() {
		GameActivity.instance.endProgress();
		Log.i("lumen", "compareJsonLocal !!!!!localResInfos = " + localResInfos.size());
		addProcess("检查本地文件中...");
		Log.i("lumen", "compareJsonLocal 1");
		CheckMd5Task cmd5 = new CheckMd5Task();
		Log.i("lumen", "compareJsonLocal 2");
		cmd5.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, localResInfos);
		Log.i("lumen",  "compareJsonLocal 3");
	}
	
	/**
	 * On a new thread, posts channel, device id and local version to the update URL and reads the
	 * whole reply as JSON. It needs the keys result, durl, verfilebin and respath, and also
	 * version when result is 0 or 4. A null response or any exception starts a fresh attempt on a
	 * new thread. After submitRetryNum retries, it sends NETNOGOOD and then ENTERUPDATERROR.
	 */
	private void compareJson() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.i("lumen", "compareJson GameEnvironment.RESUPDATEURL = " + GameEnvironment.RESUPDATEURL);
					http.mode=1;
					String urls = GameEnvironment.RESUPDATEURL;
					// The HttpUtils instance is reused across calls and retries, so parameters
					// from an earlier request must be cleared first.
					http.cleanHttpParam();
					http.setHttpParam("channel", GameEnvironment.channel);
					http.setHttpParam("clientid", GameActivity.instance.gitf.getDeviceUUID());
					http.setHttpParam("version", String.valueOf(localVersion));
					HttpResponse httpResponse = http.send(urls);
					Log.i("lumen", "compareJson httpResponse = " + httpResponse);
					if (httpResponse != null) {
						StringBuilder builder = new StringBuilder();
						BufferedReader bufferedReader2 = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity().getContent()));
							// Lines are joined without newlines, which does not change how the
							// JSON text parses.
							for (String s = bufferedReader2.readLine(); s != null; s = bufferedReader2.readLine()) {
								builder.append(s);
							}
						Log.i("lumen", "json = " + builder.toString());
						JSONObject jsonObject = new JSONObject(builder.toString());
						// serVersion is updated only for codes 0 and 4. For any other code it
						// keeps its earlier value.
						if (Integer.valueOf(jsonObject.getString("result")) == 0 || Integer.valueOf(jsonObject.getString("result")) == 4) {
							serVersion = jsonObject.getInt("version");
						}
						// The server manifest URL is durl followed by verfilebin and ".gz". For
						// example, "D" and "V" give "DV.gz".
						String resbinurl = jsonObject.getString("durl") + jsonObject.getString("verfilebin") + ".gz";
						// Base URL for every resource download, used to build each queued entry's
						// URL.
						resdownloadurl = jsonObject.getString("durl") + jsonObject.getString("respath");
						Log.i("lumen", "is resdownloadurl = " + resdownloadurl);
						Message msg = new Message();
						msg.what = GameActivity.CHECKGAMERESOURCEJSON;
						// The result code and manifest URL travel together in one '@'-separated
						// string, in the form checkGameByHttp takes them.
						msg.obj = jsonObject.getString("result") + "@" + resbinurl;
						GameActivity.instance.mHandler.sendMessage(msg);
					} else {
						if (trytime < submitRetryNum) {
							Log.i("lumen" , "try11111");
							trytime++;
							compareJson();
						} else {
							GameActivity.instance.mHandler.sendEmptyMessage(GameActivity.NETNOGOOD);
							// Cleared so that a later step's retries start again from zero.
							trytime = 0;
							GameActivity.instance.mHandler.sendEmptyMessage(GameActivity.ENTERUPDATERROR);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (trytime < submitRetryNum) {
						trytime++;
						compareJson();
					} else {
						GameActivity.instance.mHandler.sendEmptyMessage(GameActivity.NETNOGOOD);
						trytime = 0;
						GameActivity.instance.mHandler.sendEmptyMessage(GameActivity.ENTERUPDATERROR);
					}
				}
			}
		}).start();
	}
	
	private boolean fileExistAtPath(String path, String filename)
	{
        File file = new File(path,filename);
        return file.exists();
	}
	
	/**
	 * Resolves both paths canonically, which removes ".." and follows links, then requires the
	 * target to start with the base plus a separator. For example, with base /x/webapp,
	 * "img/a.png" resolves to /x/webapp/img/a.png and is accepted. "../webapp2/a" resolves to
	 * /x/webapp2/a and is rejected, because the prefix includes the separator. An IOException
	 * counts as outside.
	 */
	private boolean isInsideDir(String base, String relative) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String target = new File(base, relative).getCanonicalPath();
			return target.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Compares the downloaded server manifest with localResInfos. Each entry inside webapp falls
	 * into one of three groups: a file to download, a file already present to record only
	 * (lowMissResInfos), or nothing to do. The temp manifest is then deleted and DOWNLOADRESOURCE
	 * is sent. An exception is only printed, so no message follows.
	 */
	private void getSerResbin() {
		try {
			DataInputStream ds = new DataInputStream(
					new FileInputStream(
							ToolUtils.getExternalStorageDirectory()
							+ "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/temp/res.bin"));
			byte[] data = new byte[ds.available()];
			ds.readFully(data);
			ds.close();
			// This local variable hides the field. The field keeps the local manifest, whose zip
			// fields are copied into later rewrites.
			ResourceVersionProtos.AllResourceData ard = ResourceVersionProtos.AllResourceData.parseFrom(data);
			serVersion = ard.getV();
			Log.i("lumen", "serVersion = " + serVersion);
			Log.i("lumen", "getResfilelistCount = " + ard.getResfilelistCount());
			if (ard.getResfilelistCount() > 0) {
				for (ResourceVersionProtos.ResFileList result : ard.getResfilelistList()) {
					String fullname = result.getPath() + result.getName();
					Log.i("lumen", "fullname = " + fullname);
					if (!isInsideDir(ToolUtils.getExternalStorageDirectory()
							+ "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/", fullname)) {
						Log.i("lumen", "skip invalid path = " + fullname);
						continue;
					}
					ResInfo ri = localResInfos.get(fullname);
					Log.i("lumen", "ri = " + fullname);
					// A path that is not in the local manifest: a HI-performance device always
					// downloads it, while other devices download it only when the file is missing
					// on disk.
					if (ri == null) {
						if (GameActivity.instance.devicePerformance == DevicePerformance.HI) {
							// The counter is incremented before setIndex. Starting from the reset
							// value -1 with an empty list, each entry's index therefore equals its
							// position in downloadResInfos.
							ulength++;
							DownLoadResInfo dlri = new DownLoadResInfo();
							dlri.setName(result.getName());
							dlri.setPath(result.getPath());
							dlri.setFullpathname(fullname);
							dlri.setMd5(result.getMd5());
							dlri.setDownloadurl(resdownloadurl + fullname + "." + result.getVersion() + ".gz");
							dlri.setSize(result.getSize());
							dlri.setVersion(result.getVersion());
							dlri.setIndex(ulength);
							dlri.setNeedDownLoad(true);
							downloadResInfos.add(dlri);
							Log.i("lumen", "add hi fullname = " + fullname);
						} else {
							Log.i("lumen", "add hi fullpatch = " + 
							ToolUtils.getExternalStorageDirectory() + "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/" + 
							result.getPath() + result.getName());
							Log.i("lumen", "add hi fullpatch have = " + fileExistAtPath(ToolUtils.getExternalStorageDirectory() +
									"/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/" + result.getPath(), result.getName()));
							if (!fileExistAtPath(ToolUtils.getExternalStorageDirectory() +
									"/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/" + result.getPath(), result.getName())) {
								ulength++;
								DownLoadResInfo dlri = new DownLoadResInfo();
								dlri.setName(result.getName());
								dlri.setPath(result.getPath());
								dlri.setFullpathname(fullname);
								dlri.setMd5(result.getMd5());
								dlri.setDownloadurl(resdownloadurl + fullname + "." + result.getVersion() + ".gz");
								dlri.setSize(result.getSize());
								dlri.setVersion(result.getVersion());
								dlri.setIndex(ulength);
								dlri.setNeedDownLoad(true);
								downloadResInfos.add(dlri);
								Log.i("lumen", "add low fullname = " + fullname);
							} else {
								Log.i("lumen", "add low fullname have = " + fullname);
								// The file exists but the local manifest does not list it, so it
								// is recorded with needDownLoad false and is never fetched.
								// saveLowResBin later adds it to res.bin.
								ulowlength++;
								DownLoadResInfo dlri = new DownLoadResInfo();
								dlri.setName(result.getName());
								dlri.setPath(result.getPath());
								dlri.setFullpathname(fullname);
								dlri.setMd5(result.getMd5());
								dlri.setDownloadurl(resdownloadurl + fullname + "." + result.getVersion() + ".gz");
								dlri.setSize(result.getSize());
								dlri.setVersion(result.getVersion());
								dlri.setIndex(ulowlength);
								dlri.setNeedDownLoad(false);
								lowMissResInfos.add(dlri);
							}
						}
					} else {
						// The md5 values are compared as exact strings, so any difference,
						// including letter case, queues a download.
						if (!ri.getMd5().equals(result.getMd5())) {
							Log.i("lumen", " md5 ri.getMd5() = " + ri.getMd5());
							Log.i("lumen", " md5 result.getMd5() = " + result.getMd5());
							ulength++;
							DownLoadResInfo dlri = new DownLoadResInfo();
							dlri.setName(result.getName());
							dlri.setPath(result.getPath());
							dlri.setFullpathname(fullname);
							dlri.setMd5(result.getMd5());
							dlri.setDownloadurl(resdownloadurl + fullname + "." + result.getVersion() + ".gz");
							dlri.setSize(result.getSize());
							dlri.setVersion(result.getVersion());
							dlri.setIndex(ulength);
							dlri.setNeedDownLoad(true);
							downloadResInfos.add(dlri);
						} else {
							Log.i("lumen", " md5 same  ");
							// The md5 matches but the file is gone from disk, so it is downloaded
							// again.
							if (!fileExistAtPath(ToolUtils.getExternalStorageDirectory() +
									"/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/" + result.getPath(), result.getName())) {
								ulength++;
								DownLoadResInfo dlri = new DownLoadResInfo();
								dlri.setName(result.getName());
								dlri.setPath(result.getPath());
								dlri.setFullpathname(fullname);
								dlri.setMd5(result.getMd5());
								dlri.setDownloadurl(resdownloadurl + fullname + "." + result.getVersion() + ".gz");
								dlri.setSize(result.getSize());
								dlri.setVersion(result.getVersion());
								dlri.setIndex(ulength);
								dlri.setNeedDownLoad(true);
								downloadResInfos.add(dlri);
							}
						}
					}
				}
			}
			File file = new File(ToolUtils.getExternalStorageDirectory()
					+ "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/temp/res.bin");
			// Deleted only when the comparison completes. If an exception is thrown earlier,
			// temp/res.bin stays on disk.
			file.delete();
			Log.i("lumen", "downloadResInfos size = " + downloadResInfos.size());
			Log.i("lumen", "ulength = " + ulength);
			lock = false;
			// Sent even when the queue is empty. In that case DownLoadTask2 skips its loop and
			// goes straight to STARTGAME or saveLowResBin.
			GameActivity.instance.mHandler.sendEmptyMessage(GameActivity.DOWNLOADRESOURCE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the loading screen once: a logo, a version line, the shared progress bar and a
	 * centered status text in a new AbsoluteLayout that becomes the content view. Only the first
	 * call after reset uses msg, and later calls do nothing. It touches views and calls
	 * setContentView, so it must run on the UI thread.
	 */
	public void addProcess(String msg) {
		Log.i("lumen", "addProcess msg = " + msg + " addpv =  " + addpv);
		if (!addpv) {
			GameActivity.instance.frame2 = new AbsoluteLayout(GameActivity.instance);
			logoBg = new ImageView(GameActivity.instance);
			logoBg.setImageResource(R.drawable.logo);
			ViewGroup.LayoutParams lpb = new AbsoluteLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
			logoBg.setLayoutParams(lpb);
			logoBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			GameActivity.instance.frame2.addView(logoBg);
			// The version line is 400 by 30 dp, converted to pixels for the current density.
			int tw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					400, GameActivity.instance.getResources().getDisplayMetrics());
			int th = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					30, GameActivity.instance.getResources().getDisplayMetrics());
			tt = new TextView(GameActivity.instance);
			tt.setTextSize(14);
			ViewGroup.LayoutParams lpb2 = new AbsoluteLayout.LayoutParams(
					tw,
					th, 0, 0);
			tt.setLayoutParams(lpb2);
			tt.setText(GameEnvironment.UserAccountInfoClientId +
					GameEnvironment.getWebViewVersion());
			GameActivity.instance.frame2.addView(tt);
			int id = 101;
			GameActivity.instance.frame2.setId(id);
			
			GameActivity.instance.pBar2.setVisibility(View.VISIBLE);
			GameActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
			Log.i("lumen", "addProcess dm.widthPixels = " + dm.widthPixels);
			Log.i("lumen", "addProcess dm.heightPixels = " + dm.heightPixels);
			// The bar is 80% of the screen width, centered, 40 px tall and placed 80% of the way
			// down. On a 1080x1920 screen it is 864 px wide at x 108, y 1536.
			int h = (int) (dm.heightPixels * 0.8);
			ViewGroup.LayoutParams lp = new AbsoluteLayout.LayoutParams(
					(int) (dm.widthPixels * 0.8), 40, dm.widthPixels / 2
							- (int) (dm.widthPixels * 0.8) / 2,
					h);
			GameActivity.instance.pBar2.setLayoutParams(lp);
			// pBar2 may still belong to the old frame or to an earlier frame2. Android throws if a
			// view that already has a parent is added, so it is detached from both first.
			if (GameActivity.instance.frame != null) {
				GameActivity.instance.frame.removeView(GameActivity.instance.pBar2);
			}
			
			if (GameActivity.instance.frame2 != null) {
				GameActivity.instance.frame2.removeView(GameActivity.instance.pBar2);
			}
			
			GameActivity.instance.frame2.addView(GameActivity.instance.pBar2);
			
			textView = new TextView(GameActivity.instance);
			textView.setText(msg);
			textView.setTextSize(16);
			textView.setTextColor(Color.WHITE);
			// The text width is measured so the label can be centered at width/2 minus half the
			// text width, 53 dp above the bar.
			textView.getPaint().getTextBounds(msg, 0, msg.length(), rect);
			int th2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					53, GameActivity.instance.getResources().getDisplayMetrics());
			ViewGroup.LayoutParams lp2 = new AbsoluteLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, dm.widthPixels / 2 - rect.width() / 2, h - th2);

			textView.setLayoutParams(lp2);
			GameActivity.instance.frame2.addView(textView);
			addpv = true;
			// Detaches the previous game frame from its parent before frame2 replaces the content.
			if (GameActivity.instance.frame != null) {
				ViewGroup p = (ViewGroup) GameActivity.instance.frame.getParent();
				if (p != null) {
					p.removeView(GameActivity.instance.frame);
				}
			}
			GameActivity.instance.hideNavigationBar(GameActivity.instance.getWindow());
			GameActivity.instance.setContentView(GameActivity.instance.frame2);
		}
	}

	/**
	 * Starts processing the queue. lock is cleared first, because DownLoadTask2 acts only while it
	 * is false.
	 */
	public void downLoadResource() {
		Log.i("lumen", " downLoadResource !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! ");
		addProcess("下载文件准备中...");
		lock = false;
		GameActivity.instance.pBar2.setVisibility(View.VISIBLE);
		DownLoadTask2 dt = new DownLoadTask2();
		dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadResInfos);
	}
	
	/**
	 * Works through downloadResInfos from index ulength down to 0, one entry per unlocked loop
	 * pass. Record-only entries update the manifest, while others are fetched, unpacked into
	 * webapp and recorded. A 404 drops the entry from the manifest. After each entry res.bin is
	 * rewritten, ulength drops by one and lock is cleared. Any other status or exception marks the
	 * task failed, calls reset() and sends CHECKRESOURCENETFORDOWNLOAD.
	 */
	class DownLoadTask2 extends
			AsyncTask<ArrayList<DownLoadResInfo>, Integer, Integer> {
		boolean maxvalue;
		boolean failed = false;
		int updateIndex = 0;
		int maxupdate;
		
        public DownLoadTask2() {
        	updateIndex = 0;
        	// Total number of queued entries, used as the bar maximum and as the percentage
        	// divisor. For example, ulength 4 gives 5.
        	maxupdate = ulength + 1;
        	if (maxupdate > 0) {
        		GameActivity.instance.pBar2.setMax(maxupdate);
        		GameActivity.instance.pBar2.setProgress(0);
        	} else {
        		GameActivity.instance.pBar2.setMax(maxupdate);
        	}
		}
		@Override
		protected Integer doInBackground(
				ArrayList<DownLoadResInfo>... downloadResInfos) {
			// Runs until the countdown reaches -1. While lock is set, a pass does no work.
			while (ulength != -1) {
				if (!lock) {
					lock = true;
					try {

						DownLoadResInfo di = downloadResInfos[0].get(ulength);
						if (di == null) {
							Log.i("lumen", "di = null");
							continue;
						}
						if (!di.getNeedDownLoad()) {
							//处理资源一样，只是低端包没有此文件，不需要下载
							Log.i("lumen", "no need download but still enter bin ");
							maxvalue = true;
							// With maxvalue true, the published value is ignored, and
							// onProgressUpdate shows updateIndex instead.
							publishProgress(100);
							ResInfo ri = localResInfos.get(di.fullpathname);
							DownLoadResInfo dlri = downloadResInfos[0].get(ulength);
							if (ri != null) {
								ri.setMd5(dlri.getMd5());
								ri.setVersion(dlri.getVersion());
								ri.setSize(dlri.getSize());
							} else {
								ResInfo ri2 = new ResInfo();
								ri2.setName(dlri.getName());
								ri2.setPath(dlri.getPath());
								ri2.setSize(dlri.getSize());
								ri2.setVersion(dlri.getVersion());
								ri2.setMd5(dlri.getMd5());
								ri2.setIndex(ulength);
								ri2.setFullpathname(dlri.getFullpathname());
								localResInfos.put(dlri.getFullpathname(), ri2);
							}
							// Builds a complete manifest from every entry in localResInfos, not
							// only the changed one, so res.bin always matches the map.
							ResourceVersionProtos.AllResourceData.Builder arb = ResourceVersionProtos.AllResourceData.newBuilder();
							Iterator<Map.Entry<String, ResInfo>> iter = localResInfos.entrySet().iterator();
							while (iter.hasNext()) {
								Map.Entry<String, ResInfo> entry = iter.next();
								ResInfo val = entry.getValue();
								ResourceVersionProtos.ResFileList.Builder rfl = ResourceVersionProtos.ResFileList.newBuilder();
								rfl.setName(val.getName());
								rfl.setPath(val.getPath());
								rfl.setVersion(val.getVersion());
								rfl.setMd5(val.getMd5());
								rfl.setSize(val.getSize());
								arb.addResfilelist(rfl);
							}
							// The server version is written only with the final entry, when
							// ulength is 0, and the local version is kept before that. With three
							// queued files, the writes at ulength 2 and 1 keep localVersion and
							// the one at 0 writes serVersion. An interrupted run therefore leaves
							// the old version, and the next start compares the manifests again.
							if (ulength - 1 == -1) {
								arb.setV(serVersion);
							} else {
								arb.setV(localVersion);
							}
							arb.setCount(localResInfos.size());
							arb.setReszip(ard.getReszip());
							arb.setReszipsize(ard.getReszipsize());
							arb.setUpdatecount(ard.getUpdatecount());
							
							String outFileName = ToolUtils.getExternalStorageDirectory()
									+ "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/res.bin";
					        File resbin = new File(outFileName);
					        // res.bin is rewritten only when it already exists: it is deleted and
					        // then written in full from the builder bytes.
					        if (resbin.exists()) {
					        	resbin.delete();
						        FileOutputStream out = null;
								InputStream in = null;
								try {
									in = new ByteArrayInputStream(arb.build().toByteArray());
									out = new FileOutputStream(outFileName);
								} catch (FileNotFoundException e3) {
									e3.printStackTrace();
								}
								byte[] buf = new byte[1024];
								int len;
								while ((len = in.read(buf)) > 0) {
									out.write(buf, 0, len);
								}
								in.close();
								maxvalue = false;
								publishProgress(100);
								updateIndex++;
								out.close();
								ulength--;
								lock = false;
								System.gc();
								Log.i("lumen", "ok = " + di.fullpathname + " ");
					        }
							continue;
						}

						// Only spaces are encoded as %20. Every other character in the URL is
						// passed through unchanged.
						URL url = new URL(di.getDownloadurl().replaceAll(" ", "%20"));
						Log.i("lumen", "getDownloadurl url = " + di.getDownloadurl());
						Log.i("lumen", "getDownloadurl 2 url = " + di.getDownloadurl().replaceAll(" ", "%20"));
						HttpURLConnection urlConnection = (HttpURLConnection) url
								.openConnection();
						// Connecting and each read are limited to 30 seconds. A timeout throws and
						// takes the failure path.
						urlConnection.setConnectTimeout(30000);
						urlConnection.setReadTimeout(30000);
						urlConnection.setRequestMethod("GET");
						urlConnection.connect();
						Log.i("lumen", "urlConnection.getResponseCode() = " + urlConnection.getResponseCode());
						if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							File file = new File(
									ToolUtils
											.getExternalStorageDirectory()
											+ "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/temp/",
									di.getGzipName());
							FileOutputStream fileOutput = new FileOutputStream(
									file);
							InputStream inputStream = urlConnection
									.getInputStream();
							int totalSize = urlConnection.getContentLength();
							int downloadedSize = 0;
							byte[] buffer = new byte[1024];
							int bufferLength = 0;
							// The percentage refreshes once per file. The per-chunk updates that
							// follow set maxvalue false, and onProgressUpdate ignores those.
							maxvalue = true;
							publishProgress(totalSize);
							while ((bufferLength = inputStream.read(buffer)) > 0) {
								fileOutput.write(buffer, 0, bufferLength);
								downloadedSize += bufferLength;
								maxvalue = false;
								publishProgress(downloadedSize);
							}
							inputStream.close();
							fileOutput.close();

							urlConnection.disconnect();
							String aimpath = ToolUtils
									.getExternalStorageDirectory()
									+ "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/";
							// The old file is deleted before unpacking so that the new content
							// replaces it.
							File file2 = new File(aimpath + di.path, di.name);
							if (file2.exists()) {
								file2.delete();
							}
							// New entries can live in directories that do not exist yet, so the
							// parent path is created before unpacking.
							File dir = new File(aimpath + di.path);
							Log.i("lumen ", " dir = " + aimpath + di.path);
							if (!dir.exists()) {
								dir.mkdirs();
								Log.i("lumen ", "no dir create dirs ok ");
							}
							// If unpacking into webapp fails, an IOException is thrown, which
							// sends the task down the failure path.
							if (ToolUtils
									.doUncompressFile(
											ToolUtils
													.getExternalStorageDirectory()
													+ "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/temp/"
													+ di.getGzipName(),
											aimpath + di.fullpathname)) {
								file.delete();
								ResInfo ri = localResInfos.get(di.fullpathname);
								DownLoadResInfo dlri = downloadResInfos[0].get(ulength);
								if (ri != null) {
									ri.setMd5(dlri.getMd5());
									ri.setVersion(dlri.getVersion());
									ri.setSize(dlri.getSize());
								} else {
									ResInfo ri2 = new ResInfo();
									ri2.setName(dlri.getName());
									ri2.setPath(dlri.getPath());
									ri2.setSize(dlri.getSize());
									ri2.setVersion(dlri.getVersion());
									ri2.setMd5(dlri.getMd5());
									ri2.setIndex(ulength);
									ri2.setFullpathname(dlri.getFullpathname());
									localResInfos.put(dlri.getFullpathname(), ri2);
								}
								ResourceVersionProtos.AllResourceData.Builder arb = ResourceVersionProtos.AllResourceData.newBuilder();
								Iterator<Map.Entry<String, ResInfo>> iter = localResInfos.entrySet().iterator();
								while (iter.hasNext()) {
									Map.Entry<String, ResInfo> entry = iter.next();
									ResInfo val = entry.getValue();
									ResourceVersionProtos.ResFileList.Builder rfl = ResourceVersionProtos.ResFileList.newBuilder();
									rfl.setName(val.getName());
									rfl.setPath(val.getPath());
									rfl.setVersion(val.getVersion());
									rfl.setMd5(val.getMd5());
									rfl.setSize(val.getSize());
									arb.addResfilelist(rfl);
								}
								if (ulength - 1 == -1) {
									arb.setV(serVersion);
								} else {
									arb.setV(localVersion);
								}
								arb.setCount(localResInfos.size());
								arb.setReszip(ard.getReszip());
								arb.setReszipsize(ard.getReszipsize());
								arb.setUpdatecount(ard.getUpdatecount());
								
								String outFileName = ToolUtils.getExternalStorageDirectory()
										+ "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/res.bin";
						        File resbin = new File(outFileName);
						        if (resbin.exists()) {
						        	resbin.delete();
							        FileOutputStream out = null;
									InputStream in = null;
									try {
										in = new ByteArrayInputStream(arb.build().toByteArray());
										out = new FileOutputStream(outFileName);
									} catch (FileNotFoundException e3) {
										e3.printStackTrace();
									}
									byte[] buf = new byte[1024];
									int len;
									while ((len = in.read(buf)) > 0) {
										out.write(buf, 0, len);
									}
									in.close();
									updateIndex++;
									out.close();
									ulength--;
									lock = false;
									System.gc();
									Log.i("lumen", "ok = " + di.fullpathname + " ");
						        }
							} else {
								throw new IOException("unGzip fail " + di.getGzipName());
							}
						} else if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
							Log.i("lumen", "404 = " + di.fullpathname + " ");
							localResInfos.remove(di.getFullpathname());
							Log.i("lumen", "404 2 = " + String.valueOf(localResInfos.get(di.getFullpathname())) + " ");
							ResourceVersionProtos.AllResourceData.Builder arb = ResourceVersionProtos.AllResourceData.newBuilder();
							Iterator<Map.Entry<String, ResInfo>> iter = localResInfos.entrySet().iterator();
							while (iter.hasNext()) {
								Map.Entry<String, ResInfo> entry = iter.next();
								ResInfo val = entry.getValue();
								ResourceVersionProtos.ResFileList.Builder rfl = ResourceVersionProtos.ResFileList.newBuilder();
								rfl.setName(val.getName());
								rfl.setPath(val.getPath());
								rfl.setVersion(val.getVersion());
								rfl.setMd5(val.getMd5());
								rfl.setSize(val.getSize());
								arb.addResfilelist(rfl);
							}
							if (ulength - 1 == -1) {
								arb.setV(serVersion);
							} else {
								arb.setV(localVersion);
							}
							arb.setCount(localResInfos.size());
							arb.setReszip(ard.getReszip());
							arb.setReszipsize(ard.getReszipsize());
							arb.setUpdatecount(ard.getUpdatecount());
							
							String outFileName = ToolUtils.getExternalStorageDirectory()
									+ "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/res.bin";
					        File resbin = new File(outFileName);
					        if (resbin.exists()) {
					        	resbin.delete();
						        FileOutputStream out = null;
								InputStream in = null;
								try {
									in = new ByteArrayInputStream(arb.build().toByteArray());
									out = new FileOutputStream(outFileName);
								} catch (FileNotFoundException e3) {
									e3.printStackTrace();
								}
								byte[] buf = new byte[1024];
								int len;
								while ((len = in.read(buf)) > 0) {
									out.write(buf, 0, len);
								}
								in.close();
								out.close();
								updateIndex++;
								ulength--;
								lock = false;
								System.gc();
					        }
						} else {
							// For any other status, the error body is read character by character
							// for the log, then an exception ends the run through the failure
							// path.
							StringBuilder stringBuilder = new StringBuilder();
							BufferedReader reader = new BufferedReader(new InputStreamReader(
									urlConnection.getErrorStream(), "UTF-8"));
							while (true) {
								int tmp = reader.read();
								if (tmp == -1) {
									break;
								}
								stringBuilder.append((char) tmp);
							}
							Log.i("lumen", "urlConnection.getResponseCode() = " + urlConnection.getResponseCode());
							Log.i("lumen", "urlConnection Error = " + stringBuilder.toString());
							urlConnection.disconnect();
							throw new IOException("HTTP " + urlConnection.getResponseCode());
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("lumen", "urlConnection e = " + e.toString());
						// reset() sets ulength to -1, which ends the while loop. failed stops
						// onPostExecute from starting the game.
						failed = true;
						reset();
						GameActivity.instance.mHandler.sendEmptyMessage(GameActivity.CHECKRESOURCENETFORDOWNLOAD);
					}
				}
			}
			Log.i("lumen", "update ok 1");
			return ulength;
		}

		/**
		 * Acts only when maxvalue is true. The bar is set to updateIndex minus one and the
		 * percentage to updateIndex*100/maxupdate. For example, 2 of 5 gives 40%.
		 */
		protected void onProgressUpdate(Integer... progress) {
			if (maxvalue) {
				GameActivity.instance.pBar2.setProgress(updateIndex - 1);
				String str = "更新进度:   " + ((updateIndex * 100) / maxupdate) + "%";
				textView.setText(str);
				textView.getPaint().getTextBounds(str, 0, str.length(), rect);
				int h = (int) (dm.heightPixels * 0.8);
				int th2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						53, GameActivity.instance.getResources().getDisplayMetrics());
				ViewGroup.LayoutParams lp2 = new AbsoluteLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, dm.widthPixels / 2 - rect.width() / 2, h - th2);
				textView.setLayoutParams(lp2);
				
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.i("lumen", "result = " + result);
			Log.i("lumen", "onPostExecute");
			if (failed) {
				return;
			}
			// Skipped for an empty queue, where maxupdate is 0 and the percentage would divide by
			// zero.
			if (maxupdate != 0) {
				GameActivity.instance.pBar2.setProgress(maxupdate);
				String str = "更新进度:   " +  ((updateIndex * 100) / maxupdate) + "%";
				textView.setText(str);
				textView.getPaint().getTextBounds(str, 0, str.length(), rect);
				int h = (int) (dm.heightPixels * 0.8);
				int th2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						53, GameActivity.instance.getResources().getDisplayMetrics());
				ViewGroup.LayoutParams lp2 = new AbsoluteLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, dm.widthPixels / 2 - rect.width() / 2, h - th2);
				textView.setLayoutParams(lp2);
			}
			// Any record-only entries still have to be written into res.bin before the game
			// starts, and saveLowResBin sends STARTGAME when it is done.
			if (lowMissResInfos.size() == 0) {
				GameActivity.instance.mHandler.sendEmptyMessage(GameActivity.STARTGAME);
			} else {
				saveLowResBin();
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Single-file downloader that saves a gz into temp, unpacks it into webapp and reports through
	 * the callback held in its parameter. onPreExecute opens a separate GET to _url only to read
	 * the content length for the bar maximum.
	 */
	class DownLoadTask extends
			AsyncTask<DownLoadForAsyncTask, Integer, DownLoadForAsyncTask> {

		String _url = "";

        public DownLoadTask(String url) {
			super();
			_url = url;
		}

		@Override
		protected DownLoadForAsyncTask doInBackground(
				DownLoadForAsyncTask... dfa) {
			try {
				Log.i("lumen", "url = " + dfa[0].dri.getDownloadurl());
				URL url = new URL(dfa[0].dri.getDownloadurl());
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();
				File file = new File(
						ToolUtils.getExternalStorageDirectory()
								+ "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/temp/",
								dfa[0].dri.getGzipName());
				FileOutputStream fileOutput = new FileOutputStream(file);
				InputStream inputStream = urlConnection.getInputStream();
				int totalSize = urlConnection.getContentLength();

				int downloadedSize = 0;
				byte[] buffer = new byte[1024];
				int bufferLength = 0;
				publishProgress(totalSize);
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
					publishProgress(downloadedSize);
				}
				fileOutput.close();

				String aimpath = ToolUtils.getExternalStorageDirectory()
						+ "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/";
				File file2 = new File(aimpath + dfa[0].dri.path, dfa[0].dri.name);
				if (file2.exists()) {
					file2.delete();
				}
				if (ToolUtils.doUncompressFile(ToolUtils
						.getExternalStorageDirectory()
						+ "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/temp/"
						+ dfa[0].dri.getGzipName(), aimpath
						+ dfa[0].dri.fullpathname)) {
					file.delete();
					// iserror is set only when the download itself completes. If an exception is
					// thrown first, the flag keeps the value it already had.
					dfa[0].iserror = false;
				} else {
					dfa[0].iserror = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return dfa[0];
		}

		protected void onProgressUpdate(Integer... progress) {
			GameActivity.instance.pBar2.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(DownLoadForAsyncTask result) {
			if (result.iserror) {
				result.callBack.error("unGzip fail");
			} else {
				result.callBack.ok("unGzip fail");
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				URL url = new URL(_url);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();
				int totalSize = urlConnection.getContentLength();
				GameActivity.instance.pBar2.setMax(totalSize);
				GameActivity.instance.pBar2.setProgress(0);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			GameActivity.instance.pBar2.setProgress(0);
		}
	}
	
	/**
	 * Hands the total size to the handler as PBRMAXSTEP, so a background thread can size the bar
	 * without touching the view.
	 */
	private void initProgress(int totalSize) {
		Message msg = new Message();
		msg.what = GameActivity.PBRMAXSTEP;
		msg.obj = totalSize;
		GameActivity.instance.mHandler.sendMessage(msg);
	}
	
	/**
	 * Same as initProgress, but for the running byte count, sent as PBRSTEP.
	 */
	private void updateProgress(int downloadedSize) {
		Message msg2 = new Message();
		msg2.what = GameActivity.PBRSTEP;
		msg2.obj = downloadedSize;
		GameActivity.instance.mHandler.sendMessage(msg2);
	}

	/**
	 * On a new thread, downloads one gz file into temp and unpacks it to temp or webapp plus
	 * fullpathname, then calls ok or error on that thread. A null callback means nothing is done.
	 * Unpack failures and exceptions each retry through a new call while trytime is below
	 * submitRetryNum. This shares the counter with compareJson, so callers reset it first.
	 */
	public void downLoadGzipFile(final DownLoadResInfo dri,final boolean isShowProcess, 
			final boolean unTempath, final UnGzipCallBack ugcallback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				long curtime = System.currentTimeMillis();
				if (ugcallback != null) {
					try {
						Log.i("lumen", "url = " + dri.getDownloadurl());
						URL url = new URL(dri.getDownloadurl());
						HttpURLConnection urlConnection = (HttpURLConnection) url
								.openConnection();
						urlConnection.setConnectTimeout(30000);
						urlConnection.setReadTimeout(30000);
						urlConnection.setRequestMethod("GET");
						urlConnection.connect();
						File file = new File(
								ToolUtils.getExternalStorageDirectory()
										+ "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/temp/",
										dri.getGzipName());
						FileOutputStream fileOutput = new FileOutputStream(file);
						InputStream inputStream = urlConnection.getInputStream();
						int totalSize = urlConnection.getContentLength();
						int downloadedSize = 0;
						byte[] buffer = new byte[1024];
						int bufferLength = 0;
						// isShowProcess chooses whether progress goes through the handler
						// messages. checkGameByHttp passes false.
						if (isShowProcess) {
							initProgress(totalSize);
						}
						while ((bufferLength = inputStream.read(buffer)) > 0) {
							fileOutput.write(buffer, 0, bufferLength);
							downloadedSize += bufferLength;
							if (isShowProcess) {
								updateProgress(downloadedSize);
							}
						}
						fileOutput.close();
						urlConnection.disconnect();
						String aimpath = "";
						// With unTempath true, the file is unpacked inside temp and nothing in
						// webapp is deleted. Otherwise the existing webapp file is removed first.
						if (unTempath) {
							aimpath = ToolUtils.getExternalStorageDirectory()
									+ "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/temp/";
						} else {
							aimpath = ToolUtils.getExternalStorageDirectory()
									+ "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/";
							File file2 = new File(aimpath + dri.path, dri.name);
							if (file2.exists()) {
								file2.delete();
							}
						}

						if (ToolUtils.doUncompressFile(ToolUtils
								.getExternalStorageDirectory()
								+ "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/temp/"
								+ dri.getGzipName(), aimpath
								+ dri.fullpathname)) {
							// The gz is deleted only after a successful unpack. A failed unpack
							// leaves it in temp for the retry to overwrite.
							file.delete();
							ugcallback.ok("ok");
						} else if (trytime < submitRetryNum) {
							trytime++;
							downLoadGzipFile(dri, isShowProcess, unTempath, ugcallback);
						} else {
							ugcallback.error("unGzip fail");
						}
					} catch (Exception e) {
						e.printStackTrace();
						while (true) {
							// Waits in 100 ms steps until 5 seconds have passed since this attempt
							// began. For example, an attempt that failed after 1.2 s pauses about
							// 3.8 s more before retrying.
							if ((System.currentTimeMillis() - curtime) < 5000) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							} else {
								break;
							}
						}
						if (trytime < submitRetryNum) {
							trytime++;
							downLoadGzipFile(dri, isShowProcess, unTempath, ugcallback);
						} else {
							// Only this exception path also sends NETNOGOOD. An unpack failure
							// that has used up its retries reports through the callback alone.
							ugcallback.error("download fail");
							GameActivity.instance.mHandler.sendEmptyMessage(GameActivity.NETNOGOOD);
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * On a new thread, copies every lowMissResInfos entry, from index ulowlength down to 0, into
	 * localLowResInfos. It then writes res.bin from both maps with the server version and sends
	 * STARTGAME. The write and the message happen only if res.bin already exists, and exceptions
	 * are discarded without a message.
	 */
	public void saveLowResBin() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				ResourceVersionProtos.AllResourceData.Builder arb = ResourceVersionProtos.AllResourceData.newBuilder();
				while (ulowlength != -1) {
					try {
					DownLoadResInfo di = lowMissResInfos.get(ulowlength);
					if (di == null) {
						Log.i("lumen", "di = null");
						continue;
					}
					ResInfo ri = localLowResInfos.get(di.fullpathname);
					DownLoadResInfo dlri = lowMissResInfos.get(ulowlength);
					if (ri != null) {
						ri.setMd5(dlri.getMd5());
						ri.setVersion(dlri.getVersion());
						ri.setSize(dlri.getSize());
					} else {
						ResInfo ri2 = new ResInfo();
						ri2.setName(dlri.getName());
						ri2.setPath(dlri.getPath());
						ri2.setSize(dlri.getSize());
						ri2.setVersion(dlri.getVersion());
						ri2.setMd5(dlri.getMd5());
						ri2.setIndex(ulowlength);
						ri2.setFullpathname(dlri.getFullpathname());
						localLowResInfos.put(dlri.getFullpathname(), ri2);
					}
					ulowlength--;
					lowlock = false;
					} catch (Exception e) {
					}
				}
				

				try {
					Iterator<Map.Entry<String, ResInfo>> iter = localResInfos.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, ResInfo> entry = iter.next();
						ResInfo val = entry.getValue();
						ResourceVersionProtos.ResFileList.Builder rfl = ResourceVersionProtos.ResFileList.newBuilder();
						rfl.setName(val.getName());
						rfl.setPath(val.getPath());
						rfl.setVersion(val.getVersion());
						rfl.setMd5(val.getMd5());
						rfl.setSize(val.getSize());
						arb.addResfilelist(rfl);
					}
				
					// Record-only entries are appended after the regular ones, so the written
					// manifest lists both sets.
					iter = localLowResInfos.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, ResInfo> entry = iter.next();
						ResInfo val = entry.getValue();
						ResourceVersionProtos.ResFileList.Builder rfl = ResourceVersionProtos.ResFileList.newBuilder();
						rfl.setName(val.getName());
						rfl.setPath(val.getPath());
						rfl.setVersion(val.getVersion());
						rfl.setMd5(val.getMd5());
						rfl.setSize(val.getSize());
						arb.addResfilelist(rfl);
					}
					// The server version is written because this runs only after DownLoadTask2 has
					// emptied the download queue.
					arb.setV(serVersion);
					// The count is the sum of both maps' sizes, matching the number of entries
					// added to the builder.
					arb.setCount(localLowResInfos.size() + localResInfos.size());
					arb.setReszip(ard.getReszip());
					arb.setReszipsize(ard.getReszipsize());
					arb.setUpdatecount(ard.getUpdatecount());
					
					String outFileName = ToolUtils.getExternalStorageDirectory()
							+ "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/res.bin";
			        File resbin = new File(outFileName);
			        if (resbin.exists()) {
			        	resbin.delete();
				        FileOutputStream out = null;
						InputStream in = null;
						try {
							in = new ByteArrayInputStream(arb.build().toByteArray());
							out = new FileOutputStream(outFileName);
						} catch (FileNotFoundException e3) {
							e3.printStackTrace();
						}
						byte[] buf = new byte[1024];
						int len;
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
						in.close();
						out.close();
						ulength--;
						lock = false;
						System.gc();
						GameActivity.instance.mHandler.sendEmptyMessage(GameActivity.STARTGAME);
			        }
				} catch (Exception e) {
					
				}
			}
		}).start();
	}
}
