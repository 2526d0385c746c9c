package com.selvavik.magicandkingship.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 处理网页发来的 sound:// 指令，播放背景音乐和音效。
 */
public class GameContact implements MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener,SoundPool.OnLoadCompleteListener{
	private static final String soundUrlPrefix = "sound://";
	//android音频                           
	private MediaPlayer mMediaPlayer;
	
	//android音效
	private SoundPool soundPool;       
	private static final int PRIORITY = 1;
    private AudioManager aMgr;
    private boolean pause = false;

	public  GameContact(Context context){
		aMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(this);

	}
	
	 public void runFunctionUrl(String funcUrl){        	
	    	if(funcUrl.indexOf(soundUrlPrefix) >= 0){
	    		funcUrl = funcUrl.substring(soundUrlPrefix.length());
				String [] param = funcUrl.split("&");
				
				String type="",file="";
				for(int i=0;i<param.length;i++){
					// A pair without "=" gets an empty value, and only the text up to a second "="
					// is kept.
					String [] keyValuePair = param[i].split("=");
					String key = keyValuePair[0];
					
					String value = "";
					if(keyValuePair.length>1)
						value = keyValuePair[1];
					
					if(key.equals("type"))
						type = value;
					if(key.equals("file"))
						file = value;
				}
				
				if(type.equals("play"))
					play(file);
				else if(type.equals("stop"))
					stop();
				else if(type.equals("pause"))
					pause();
				else if(type.equals("resume"))
					resume();
				else if(type.equals("playeffect"))
					playEffect(file);
			}
	    }
	

	
    private static String resolveSoundPath(String fileUrl) throws IOException {
        File sdCardDir = ToolUtils.getExternalStorageDirectory();//获取SDCard目录  ("/sdcard")
        String basePath = sdCardDir.getPath() + GameEnvironment.BASESOUNDURL;
        File baseDir = new File(basePath);
        // Comparing canonical paths with a trailing separator resolves ".." and links, so
        // "../x.mp3" throws, as does a name resolving to the folder itself.
        String baseCanonical = baseDir.getCanonicalPath() + File.separator;
        String targetCanonical = new File(baseDir, fileUrl).getCanonicalPath();
        if (!targetCanonical.startsWith(baseCanonical)) {
            throw new IOException("sound file outside sound folder: " + fileUrl);
        }
        // The returned path keeps the caller's name as given, not the canonical form.
        return basePath + fileUrl;
    }

    private synchronized void play(String fileUrl) {
        String path;
        try {
            path = resolveSoundPath(fileUrl);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        
	      try {
	    	  // Releases the current player only if it is playing or paused; otherwise the
	    	  // existing player is reset and reused below.
	    	  stop(); //先停先前的
				if (mMediaPlayer == null) {
			         mMediaPlayer = new MediaPlayer(); 			
			         
					mMediaPlayer.setLooping(true);//如果发现一直不停的播放background music，记得将mMediaPlayer.setLooping()方法设置为false；
					   mMediaPlayer.setOnPreparedListener(this);
				} else {				
					mMediaPlayer.reset();
				}
			
				mMediaPlayer.setDataSource(path);//从地址这里加载音乐，随意写一个错误地址会在log提示
			
				// Playback is not started here; onPrepared starts it.
				mMediaPlayer.prepare();//注意要点

			} catch (Exception e) {
				e.printStackTrace();			
			}
	}  
 
    private synchronized void stop() {
        if ((mMediaPlayer != null)&&(mMediaPlayer.isPlaying()||pause)){
            pause = false;
            mMediaPlayer.stop();
            mMediaPlayer.release();
			// Nulling the field makes the next play create a new looping player.
			mMediaPlayer=null;
            System.gc();
        }
    }
    
	@Override
	public void onCompletion(MediaPlayer mp) {
	
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		    if(!mp.isPlaying()) {
				mp.start();
		    }
	}

	public void pause() {
		if((mMediaPlayer!=null)&&mMediaPlayer.isPlaying()) {
			// The flag lets stop release a paused player and lets resume act only after a recorded
			// pause.
			pause = true;
			mMediaPlayer.pause();
		}

	}

	/**
	 * 恢复
	 */
	public void resume() {
		Log.e("baijie","resume 1!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		if((mMediaPlayer!=null)&&pause) {
			Log.e("baijie","resume 2!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

			mMediaPlayer.start();
		}
	}



	private synchronized void playEffect(String fileUrl) {
        String path;
        try {
            path = resolveSoundPath(fileUrl);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        
	      try {
	    	  	
	    	  // Loading is asynchronous; the effect is played from onLoadComplete using the sample
	    	  // id.
	    	  soundPool.load(path, 1);
				
			} catch (Exception e) {
				e.printStackTrace();			
			}
	}
	
	@Override
	public void onLoadComplete(SoundPool sPool, int sid, int status) {
		float currentVolume =  aMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = aMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
        // Scales the effect to the music stream's volume, e.g. 6 of 15 gives 0.4 on both channels,
        // played once at rate 1.0.
        currentVolume = currentVolume/maxVolume;
		sPool.play(sid, currentVolume, currentVolume, PRIORITY, 0, 1.0f);
	}

}
