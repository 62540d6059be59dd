/*
 * Shows one divination result in three tabs, built from a string resource chosen by the position
 * in the launching intent's extras. onCreate inflates the tab layout, calls getResults to split
 * that text into a heading and a body per tab, then fills three TextViews and routes the SMS,
 * e-mail and back buttons to one listener. A delayed Handler message adds a banner ad after
 * LONG_SHOWAD_TIMEOUT ms, and onDestroy destroys the ad and drops any pending message. The share
 * buttons rebuild the full text by joining the three bodies with the same separator strings used
 * to split them.
 */
package com.norlenix.android.divine;

import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Destiny extends TabActivity{
	// For displaying Ad.
	static final int LONG_SHOWAD_TIMEOUT = 2000;
	static final int MESSAGE_LONG_SHOWAD = 1;
	private AdView adView;
	private Destiny mythis;

	// declare widget
	private Button button_back;
	private Button button_email;
	private Button button_sms;
	private TabHost myTabhost;

	// Variables for setting up the tabs
	private String sTabHead1;
	private String sTabHead2;
	private String sTabHead3;
	private String sTab1;
	private String sTab2;
	private String sTab3;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

        // Create TabHost to allow switching between the parts of the result
        myTabhost = getTabHost();

        // Sets the content for each tab
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.destiny, myTabhost.getTabContentView(),
                true);
        // Must run before the addTab calls, because each tab spec's tag and indicator read the
        // sTabHead fields that getResults sets.
        getResults();
        myTabhost.addTab(myTabhost.newTabSpec(sTabHead1).setIndicator(
        		sTabHead1, getResources().getDrawable(R.drawable.star_big_on)).setContent(R.id.layout1));
        myTabhost.addTab(myTabhost.newTabSpec(sTabHead2).setIndicator(
        		sTabHead2, getResources().getDrawable(R.drawable.star_big_on)).setContent(R.id.layout2));
        myTabhost.addTab(myTabhost.newTabSpec(sTabHead3).setIndicator(
        		sTabHead3, getResources().getDrawable(R.drawable.star_big_on)).setContent(R.id.layout3));

        // Displays the text of each tab on the screen
        int iFont = 18;
        TextView tv1 = (TextView) findViewById(R.id.tv1);
        tv1.setText(sTab1);
        tv1.setTextSize(iFont);
        
        TextView tv2 = (TextView) findViewById(R.id.tv2);
        tv2.setText(sTab2);
        tv2.setTextSize(iFont);

        TextView tv3 = (TextView) findViewById(R.id.tv3);
        tv3.setText(sTab3);
        tv3.setTextSize(iFont);

        // Finds and associates widgets with objects
        button_sms = (Button) findViewById(R.id.button_sms);
        button_sms.setOnClickListener(cmdbutton);
        button_email = (Button) findViewById(R.id.button_email);
        button_email.setOnClickListener(cmdbutton);
        button_back = (Button) findViewById(R.id.button_back);
        button_back.setOnClickListener(cmdbutton);

     // Show the banner advertisement after a delay.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_LONG_SHOWAD),
				LONG_SHOWAD_TIMEOUT);
		
		// Safe to set after the message is queued: the handler runs on this same main thread, so
		// it cannot fire before onCreate returns.
		mythis = this;
}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		// Removing the pending message stops the handler from building an ad for a destroyed
		// activity when it is closed within the delay.
		mHandler.removeMessages(MESSAGE_LONG_SHOWAD);
	}
	
	/**
     * Reads the result text for the chosen position and splits it into the tabs.
     */
    private void getResults() {
    	// get position value
    	position = getIntent().getExtras().getInt("KEY_POSITION");
    	// The resource name is built from position + 1, so position 0 reads the resource named
    	// HDXS1. The launching intent must carry extras with KEY_POSITION.
    	String sDetail = getString(getResources().getIdentifier("HDXS"+String.valueOf(position+1), "string", "com.norlenix.android.divine"));
    	
    	// The text is laid out as body1, strXJ, body2, strJS, body3. split takes a regex, so the
    	// backslash makes the separator's first character match literally. If strXJ is absent,
    	// sTemp has one element and sTemp[1] below throws.
    	String[] sTemp = sDetail.split("\\"+getString(R.string.strXJ));
    	// First tab heading wraps the 1-based number, e.g. position 4 gives strDi + "5" + strQian.
    	sTabHead1 = getString(R.string.strDi)+String.valueOf(position+1)+getString(R.string.strQian);
    	sTab1 = sTemp[0];
    	// Splits only the remainder after strXJ, so body2 and body3 come from the text between and
    	// after the two separators.
    	sTemp = sTemp[1].split("\\"+getString(R.string.strJS));
    	sTabHead2 = getString(R.string.strXJ);
    	sTab2 = sTemp[0];
    	sTabHead3 = getString(R.string.strJS);
    	sTab3 = sTemp[1];
    	
        Log.d("divine", "getresult");
    }

	/**
     * Handles the SMS, e-mail and back buttons.
     */
    private View.OnClickListener cmdbutton = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		switch (v.getId()) {
    		case R.id.button_sms: {
    			Uri smsToUri = Uri.parse("smsto:0");
    			Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
    			// The SMS body is the header, the app name, then the tab bodies joined with the
    			// separators, restoring the resource text as one message.
    			sendIntent.putExtra("sms_body", new StringBuilder(getString(R.string.sHead)).append("\n").append(getString(R.string.app_name))
    					.append("\n").append(sTab1).append(getString(R.string.strXJ)).append(sTab2).append(getString(R.string.strJS)).append(sTab3).toString());
    			sendIntent.setType("vnd.android-dir/mms-sms");
    			startActivity(sendIntent);
    			break;
    		}
    		case R.id.button_email: {
    			final Intent emailIntent = new Intent(
    					android.content.Intent.ACTION_SEND);
    			emailIntent.setType("plain/text");
    			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
    					new String[] { "" });

    			String sSubject = getString(R.string.sHead);
    			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
    					sSubject);
    			// The e-mail body matches the SMS body without the header, which goes into the
    			// subject instead.
    			String sText = new StringBuilder(getString(R.string.app_name))
    					.append("\n").append(sTab1).append(getString(R.string.strXJ)).append(sTab2).append(getString(R.string.strJS)).append(sTab3).toString();

    			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sText);
    			startActivity(Intent.createChooser(emailIntent, "Send email"));
    			break;
    		}
    		case R.id.button_back: {
    			finish();
    			break;
    		}
    		}
    		
    	}
    };
    
    /**
     * Handler that loads the banner advertisement after a delay.
     */
    final Handler mHandler = new LongShowAdHandler();
    /**
     * The handler is built during field initialisation on the main thread, so its messages are
     * handled there and may touch views.
     */
    class LongShowAdHandler extends Handler {
    	@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_LONG_SHOWAD: {
            	// adView is kept in the field so onDestroy can destroy it; it stays null if the
            	// activity ends before the delay.
            	adView = new AdView(mythis, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
            	LinearLayout layout = (LinearLayout)findViewById(R.id.ad1);
            	layout.addView(adView);
            	adView.loadAd(new AdRequest());
            	break;
            	}
            }
        }
    }
    
}
