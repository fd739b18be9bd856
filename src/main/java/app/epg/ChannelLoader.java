/*
 * Loads channel source text and reports the outcome to one of two listeners. loadChannels takes
 * text from BackendBridge, or from k.i.g on the configured channel URL when that is null, and
 * keeps it in the static sourceCache. For text of ten or more characters it builds a ChannelList
 * and decodedSource, then calls onReady. State is static and shared by every instance, and both
 * listeners must be set first because neither is null-checked.
 */
package app.epg;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import b.b.k.k;

import app.model.ChannelList;

import java.util.ArrayList;

import org.json.JSONArray;

import setting.BackendBridge;
import setting.MySettings;

public class ChannelLoader {
   public ErrorListener errorListener;
   public static JSONArray cachedArray;
   public ReadyListener readyListener;
   public static ChannelList channelList = null;
   public Context context;
   public static String decodedSource = null;
   public static String sourceCache = "";
   public static ArrayList<String> channelNames = new ArrayList<String>();
   public static boolean ready = true;
   /**
    * Computed once at class load by joining the external storage root, the value of k.i.b() and
    * bg.png.
    */
   public final static String backgroundImagePath = Environment.getExternalStorageDirectory().getPath() + "/" + k.i.b() + "/bg.png";

   public void loadChannels()  {
      try {
         String raw = BackendBridge.getSourceTxt(this.context);

         // Fall back to the configured channel URL.
         if (raw == null) {
            raw = k.i.g(MySettings.get().getChannelUrl());
         }

         sourceCache = raw;
         // Null text, or text under ten characters such as a nine-character reply, goes to onError
         // with "no channel data".
         if (raw != null && raw.length() >= 10) {
            channelList = new ChannelList(this.context);
            decodedSource = new String(DateUtil.decode(Base64.decode(MySettings.get().getEncodedText().getBytes(), 0)), "utf-8");
            this.readyListener.onReady(null);
            return;
         } else {
            this.errorListener.onError("no channel data");
            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
         // After a failure, any cached source still reports ready instead of an error.
         if (sourceCache != null && sourceCache.length() > 0) {
            try {
               this.readyListener.onReady(null);
               return;
            } catch (Exception ignored) {
            }
         }
         this.errorListener.onError(e.getMessage());

      }
   }

   public ChannelLoader(Context context) {
      this.context = context;
   }

   public  interface ReadyListener {
      void onReady(String data);
   }

   public  interface ErrorListener {
      void onError(String message);
   }
}
