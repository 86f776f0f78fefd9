/*
 * Connects the app to the market billing service and routes billing broadcasts by intent action.
 * Binding puts the binder in the static marketBillingService field, which request objects read.
 * Requests queued in pendingRequests are drained in onServiceConnected, and requests waiting for a
 * reply sit in requestsById until a RESPONSE_CODE broadcast arrives for them. Public methods each
 * wrap one request object and return its runRequest result. The same class is also used as a plain
 * object that an activity builds with new and attaches to its own context.
 */
package com.sydalor.momentdiary.billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IMarketBillingService;
import com.sydalor.momentdiary.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class BillingService extends Service implements ServiceConnection {
	// null while the market billing service is not connected
	static IMarketBillingService marketBillingService;

	/**
	 * Requests wait here, oldest first, until onServiceConnected can run them; the queue is
	 * static, so every instance shares it.
	 */
	static LinkedList<PurchaseRequest> pendingRequests =
			new LinkedList<PurchaseRequest>();
	/**
	 * Maps request ids to requests so a RESPONSE_CODE broadcast reaches the request it answers;
	 * onStart removes each entry once its response arrives.
	 */
	static HashMap<Long, PurchaseRequest> requestsById =
			new HashMap<Long, PurchaseRequest>();

	private boolean confirmNotifications(int startId, String[] notifyIds) {
		ConfirmNotificationTask task =
				new ConfirmNotificationTask(this, startId, notifyIds);
		return task.runRequest();
	}

	static void resetMarketBillingService() {
		marketBillingService = null;
	}

	/**
	 * True only means the bind was accepted; the binder arrives later through onServiceConnected,
	 * so marketBillingService is still null right after this returns.
	 */
	final boolean bindMarketService() {
		try {
			Intent marketIntent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
			if (!bindService(marketIntent, this, Context.BIND_AUTO_CREATE)) {
				Log.e("BillingService", "Could not bind to service.");
				return false;
			}
		} catch (SecurityException e) {
			Log.e("BillingService", "Security exception: " + e);
			return false;
		}
		return true;
	}

	/**
	 * Gives an instance made with new a base context, so bindService and other Context calls can
	 * work through it.
	 */
	public final void attachContext(Context androidContext){
		attachBaseContext(androidContext);
	}
	
	public final boolean queryPurchases() {
		PurchaseQueryTask task = new PurchaseQueryTask(this);
		return task.runRequest();
	}
	
	public final boolean isSubscribed(String itemId){
		SubscriptionCheckTask task = new SubscriptionCheckTask(this, itemId);
		return task.runRequest();
	}
	
	public final boolean verifyPurchase(String purchaseData,
			String signature, String method) {
		PurchaseVerifyTask task = new PurchaseVerifyTask(this, purchaseData,
				signature, method);
		return task.runRequest();
	}

	/**
	 * Swallowing IllegalArgumentException lets this be called even when no bind ever succeeded.
	 */
	public final void unbindMarketService() {
		try {
			unbindService(this);
		} catch (IllegalArgumentException e) {
			// not bound
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		marketBillingService = IMarketBillingService.Stub.asInterface(service);
		int oldestStartId = -1;
		// Runs queued requests from the head, and a request is removed only after it ran.
		// oldestStartId keeps the largest start id seen: if requests with start ids 3 and 5 both
		// run, stopSelf(5) is called once the queue is empty.
		for (;;) {
			PurchaseRequest request = pendingRequests.peek();
			if (request == null) {
				if (oldestStartId >= 0) {
					stopSelf(oldestStartId);
				}
				return;
			}
			if (!request.runIfConnected()) {
				break;
			}
			pendingRequests.remove();
			if (oldestStartId < request.getStartId()) {
				oldestStartId = request.getStartId();
			}
		}
		// a request could not run, so bind again
		bindMarketService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.w("BillingService", "Billing service disconnected");
		marketBillingService = null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		String action = intent.getAction();
		if ("com.sydalor.momentdiary.subscriptions.CONFIRM_NOTIFICATION".equals(action)) {
			String[] notifyIds = intent.getStringArrayExtra("notification_id");
			confirmNotifications(startId, notifyIds);
		} else if ("com.sydalor.momentdiary.subscriptions.GET_PURCHASE_INFORMATION".equals(action)) {
			String notifyId = intent.getStringExtra("notification_id");
			
			// A notification id is wrapped as a one-element array so the same task type as the
			// confirm path can take it.
			String[] notifyIds = new String[] { notifyId };
			PurchaseInfoTask task = new PurchaseInfoTask(this, startId, notifyIds);
			task.runRequest();
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			String signedData = intent.getStringExtra("inapp_signed_data");
			String signature = intent.getStringExtra("inapp_signature");

			// A null result skips the whole branch, so nothing is confirmed and no toast is shown.
			ArrayList<PurchaseEntry> entries = 
				PurchaseSignatureParser.parseSignedData(signedData, signature);
			
			if(entries != null){
				ArrayList<String> notifyIds = new ArrayList<String>(); 
				
				for(PurchaseEntry entry : entries){
					// Entries without a notification id are still reported to PurchaseHelper but
					// are left out of the confirmation.
					if(entry.notificationId != null){
						notifyIds.add(entry.notificationId);
					}
					
					PurchaseState state = entry.purchaseState;
					String productId = entry.productId;
					
					PurchaseHelper.purchaseStateChanged(this, state, productId, entry.developerPayload, entry.purchaseTime);
				}
				
				if(!notifyIds.isEmpty()){
					String[] ids = notifyIds.toArray(new String[notifyIds.size()]);
					confirmNotifications(startId, ids);
				}
				
				CharSequence text = getText(R.string.toast_complete_init_contract);
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}
		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			// A missing request id reads as -1 and a missing code as RESULT_ERROR. The map entry
			// is removed whether or not a request was found.
			long requestId = intent.getLongExtra("request_id", -1);
			int responseCodeIndex = intent.getIntExtra("response_code",
					ResponseCode.RESULT_ERROR.ordinal());
			ResponseCode responseCode = ResponseCode.fromOrdinal(responseCodeIndex);
			PurchaseRequest request = requestsById.get(requestId);
			if(request != null){
				request.responseCodeReceived(responseCode);
			}
			requestsById.remove(requestId);
		}
	}
}
