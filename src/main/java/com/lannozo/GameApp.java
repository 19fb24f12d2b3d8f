/*
 * An Application subclass that, at process start, keeps the application Context in a static field
 * and initializes the ad SDK, logging rather than rethrowing a failed initialization.
 */
package com.lannozo;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;

public class GameApp
 extends Application
{

 public static Context mContext;

 @Override
 public void onCreate() {
  super.onCreate();
  mContext = getApplicationContext();

  Log.d("LannozoCustomApp", "Application init");
  
  try{
      MMSDK.initialize(this);
  } catch(MMException e){
      Log.e("AOLUnityPlugin", "AOL init ERROR " + e.toString());
  }
 }
 
 public static void unInit() {
   
 }
 
}
