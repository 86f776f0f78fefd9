/*
 * Screen for joining the subscription. onCreate builds a private BillingService attached to this
 * activity, wires the terms and join buttons, and checks whether the subscription item is already
 * held. A PurchaseObserver is registered with PurchaseHelper while the activity is started, so
 * purchase state changes reach this screen through the handler. The join button hands off to
 * JoinClickListener, and queryPurchasesIfNeeded gives other package code a way to query purchases
 * at most once per stored flag.
 */
package com.sydalor.momentdiary.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalor.momentdiary.DeviceVariant;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.pref.AppPreferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JoinSubscriptionActivity extends Activity implements OnClickListener {

	BillingService billingService;
	private PurchaseObserver purchaseObserver;
	private Handler handler;
	
	Button joinButton;
	String subscriptionSku;

	/**
	 * Reads the terms resource line by line and adds back the newline that readLine strips. The au
	 * variant gets its own resource, and the OK button is handled by TermsClickListener.
	 */
	private AlertDialog createTermsDialog() {
		LayoutInflater factory = getLayoutInflater();
		LinearLayout termView = (LinearLayout) factory.inflate(R.layout.terms, null);

		InputStream fin;
		if(DeviceVariant.isAuVersion(this)){
			fin = this.getResources().openRawResource(R.raw.terms_au);
		}else{
			fin = this.getResources().openRawResource(R.raw.terms);
		}

		StringBuilder terms = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(fin));
			String strLine;

			while ((strLine = br.readLine()) != null) {
				terms.append(strLine + "\n");
			}
			br.close();
			fin.close();
		} catch (Exception e) {
		}

		TextView term_body = (TextView) termView.findViewById(R.id.terms_body);
		term_body.setText(terms.toString());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.term);
		builder.setView(termView);

		builder.setPositiveButton(android.R.string.ok, new TermsClickListener(this));
		return builder.create();
	}

	/**
	 * Queries only while AppPreferences reports no earlier query. billingService must already have
	 * been set by onCreate.
	 */
	static void queryPurchasesIfNeeded(JoinSubscriptionActivity activity) {
		AppPreferences.getInstance(activity);
		if (!AppPreferences.hasQueriedPurchases()) {
			activity.billingService.queryPurchases();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_view_terms:
			createTermsDialog().show();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_subscription_activity);

        handler = new Handler();
        purchaseObserver = new PurchaseObserver(this, handler);
        // The service is made with new rather than started by the system, so attachContext must
        // run before any billing call below.
        billingService = new BillingService();
        billingService.attachContext(this);
        
        View viewTerms = findViewById(R.id.button_view_terms);
        viewTerms.setOnClickListener(this);
        
        joinButton = (Button) findViewById(R.id.buttonJoinOrLeave);
        joinButton.setVisibility(View.VISIBLE);
        joinButton.setText("契約");

        joinButton.setOnClickListener(new JoinClickListener(this));
        
        PurchaseHelper.registerObserver(purchaseObserver);
        // The check runs once, at creation; showDialog(3) follows only when isSubscribed returns
        // false.
        if(!billingService.isSubscribed("subs")){
        	showDialog(3);
        }
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return null;
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes any bind made through this activity's context before it goes away.
        billingService.unbindMarketService();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // The observer is registered again on every start because onStop removes it.
        PurchaseHelper.registerObserver(purchaseObserver);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
		PurchaseHelper.unregisterObserver();
    }
	
	

}
