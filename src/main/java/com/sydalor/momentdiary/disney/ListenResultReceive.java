/*
 * Receives result broadcasts, picks a case from the int extra resultBroascastWitch and logs the
 * XML string from resultXMLBroascast. Only case 1 acts: it closes the splash screen stored by
 * SplashActivity when the XML reports both Result 2 and the DownloadInstallBaseApp error.
 */
package com.sydalor.momentdiary.disney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ListenResultReceive extends BroadcastReceiver{
	String tag = "ListenResult";
	@Override
	public void onReceive(Context context, Intent intent) {
		// An intent with no extras is ignored before anything is read.
		if(intent.getExtras()==null)return;
		Log.d(tag,"thi is roascast recceive");
			// A missing key yields 0, which, like any value above 3, does nothing.
			int strWitch = intent.getExtras().getInt("resultBroascastWitch", 0);
			Log.d(tag,"strWitch:"+strWitch);
			switch (strWitch) {
			case 0:
				
				break;
			case 1://BASE APP	
				Log.d("ListenResult","This is versionUp BaseApp");
				String xmlResult = intent.getExtras().getString("resultXMLBroascast");;
				if(xmlResult != null){
					Log.d("ListenResult",xmlResult);
					// These are plain substring checks, so both tags must appear exactly as
					// written, with no whitespace inside them.
					if(xmlResult.indexOf("<Result>2</Result>") >= 0 && xmlResult.indexOf("<Error>DownloadInstallBaseApp</Error>") >= 0){
						SplashActivity.finishStoredActivity();
					}

				}
				break;
			case 2://CONTENT APP
				Log.d("ListenResult","This is versionUp ContentApp");
				String xmlResult2 = intent.getExtras().getString("resultXMLBroascast");;
				if(xmlResult2 != null){
					Log.d("ListenResult",xmlResult2);
				}
				break;
			case 3://ASSET APP
				Log.d("ListenResult","This is Download Asset");
				String xmlResult3 = intent.getExtras().getString("resultXMLBroascast");;
				if(xmlResult3 != null){
					Log.d("ListenResult",xmlResult3);
				}
				break;
			default:
				break;
			}

	}

}
