/*
 * Shows one numbered entry split across three tabs, with its text loaded from string resources
 * picked by position. onCreate restores the saved position and builds the tab texts through
 * getResults, then wires the previous, next and back buttons. Previous and next wrap the position
 * within 0 to 99, rebuild the texts and save the position to shared preferences so the next launch
 * resumes there. A delayed handler message adds a banner ad two seconds after creation, and
 * onDestroy releases the ad and drops any pending message.
 */
package com.norlenix.android.divine;

import android.app.TabActivity;
import android.content.SharedPreferences;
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

public class ViewDestiny extends TabActivity {

	/**
	 * Zero-based index; resource names and headings use position+1, so position 0 reads HDXS1.
	 */
	private int position;
	public static final String Pref="ViewDestiny_Pref";
	public static final String Pref_DestinyNumber="DestinyNumber";
	
	private TabHost myTabhost;
	private TextView title,tv1,tv2,tv3;
	private Button button_previous,button_next,button_back;
	private String sTab1,sTab2,sTab3,sTabHead1,sTabHead2,sTabHead3;
	private int iFont;

	//ad
	static final int MESSAGE_LONG_SHOWAD=1;
	static final int LONG_SHOWAD_TIMEOUT = 2000; // milliseconds
	final Handler mHandler = new LongShowAdHandler();
	private ViewDestiny mythis;
	private AdView adView;//ad

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		myTabhost = getTabHost();
		LayoutInflater.from(this).inflate(R.layout.viewdestiny,
					myTabhost.getTabContentView(), true);
        // Must run before getResults, which uses position to choose the resource and the first
        // heading.
        restorePrefs();
		getResults();
		
		myTabhost.addTab(myTabhost.newTabSpec("Tab1")
            .setIndicator(sTabHead1,
                getResources().getDrawable(R.drawable.star_big_on))
            .setContent(R.id.layout1));
		
		myTabhost.addTab(myTabhost.newTabSpec("Tab2")
            .setIndicator(sTabHead2,
                getResources().getDrawable(R.drawable.star_big_on))
            .setContent(R.id.layout2));
		myTabhost.addTab(myTabhost.newTabSpec("Tab3")
            .setIndicator(sTabHead3,
                getResources().getDrawable(R.drawable.star_big_on))
            .setContent(R.id.layout3));
		
		iFont=18;
		tv1=(TextView) findViewById(R.id.tv1);
		tv1.setText(sTab1);
		tv1.setTextSize(iFont);
		tv2=(TextView) findViewById(R.id.tv2);
		tv2.setText(sTab2);
		tv2.setTextSize(iFont);
		tv3=(TextView) findViewById(R.id.tv3);
		tv3.setText(sTab3);
		tv3.setTextSize(iFont);

		button_previous=(Button)findViewById(R.id.button_previous);
		button_previous.setOnClickListener(cmdbutton);
		button_next=(Button)findViewById(R.id.button_next);
		button_next.setOnClickListener(cmdbutton);
		button_back=(Button)findViewById(R.id.button_back);
		button_back.setOnClickListener(cmdbutton);
		
		// Add ad delay
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_LONG_SHOWAD),
				LONG_SHOWAD_TIMEOUT);	
		// The handler reads mythis only when the delayed message fires on this thread, which
		// happens after onCreate returns, so setting it after queuing still works.
		mythis=this;//ad
    }
    
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if (adView != null){
			adView.destroy();
		}
		super.onDestroy();
		// Removing the pending message stops the handler from building an ad after the activity is
		// gone if it closes within the two seconds.
		mHandler.removeMessages(MESSAGE_LONG_SHOWAD);
	}

	private void getResults(){
		String sDetail,sResourcename;
		sResourcename="HDXS"+String.valueOf(position+1);
		// A string resource named HDXS1 through HDXS100 must exist for each reachable position,
		// because getIdentifier returns 0 for an unknown name and getString then fails.
		int iStringID=getResources().getIdentifier(sResourcename, "string","com.norlenix.android.divine");
		sDetail=getString(iStringID);
		// The backslash makes the first character of the delimiter literal in the regex. The text
		// must contain the strXJ delimiter and then the strJS delimiter. For example, text A,
		// strXJ, B, strJS, C gives sTab1 A, sTab2 B and sTab3 C. If either delimiter is missing,
		// indexing [1] throws.
		String [] sTemp =sDetail.split("\\"+getString(R.string.strXJ));
		// Only this heading depends on position; position 4 gives strDi + "5" + strQian.
		sTabHead1=getString(R.string.strDi)+String.valueOf(position+1)+getString(R.string.strQian);
		sTab1=sTemp[0];
		sTemp =sTemp[1].split("\\"+getString(R.string.strJS));
		sTabHead2=getString(R.string.strXJ);
		sTab2=sTemp[0];				
		sTabHead3=getString(R.string.strJS);
		sTab3=sTemp[1];

		Log.d("divine","getresult");
	}
	
	private void restorePrefs() {
        SharedPreferences settings = getSharedPreferences(Pref, MODE_PRIVATE);

        // Falls back to entry 0 when nothing has been saved yet.
        position = settings.getInt(Pref_DestinyNumber, 0); 
    }
		
    private View.OnClickListener cmdbutton =new View.OnClickListener(){
		public void onClick(View v){
			switch (v.getId()){
				case R.id.button_back:
					finish();
				break;
				case R.id.button_previous: {
					position=position-1;
					// Wraps backwards, so pressing previous at 0 shows entry 99.
					if (position < 0) {
						position=99;
	        		}
					getResults();
					// Only the first tab's indicator text changes, since headings 2 and 3 are
					// fixed strings.
					title=(TextView)myTabhost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
					title.setText(sTabHead1);
					tv1.setText(sTab1);
					tv1.setTextSize(iFont);
					tv2.setText(sTab2);
					tv2.setTextSize(iFont);
					tv3.setText(sTab3);
					tv3.setTextSize(iFont);
	        		SharedPreferences settings = getSharedPreferences(Pref, MODE_PRIVATE);
	        		// commit writes synchronously, so the new position is stored before the click
	        		// returns.
	        		settings.edit().putInt(Pref_DestinyNumber, position).commit();
				break;
				}
				case R.id.button_next: {
					position=position+1;
					// Wraps forwards, so pressing next at 99 shows entry 0.
					if (position > 99) {
						position=0;
					}
					getResults();
					title=(TextView)myTabhost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
					title.setText(sTabHead1);
					tv1.setText(sTab1);
					tv1.setTextSize(iFont);
					tv2.setText(sTab2);
					tv2.setTextSize(iFont);
					tv3.setText(sTab3);
					tv3.setTextSize(iFont);
	        		SharedPreferences settings = getSharedPreferences(Pref, MODE_PRIVATE);
	        		settings.edit().putInt(Pref_DestinyNumber, position).commit();
				break;
				}
			}
		}
	};
		/**
		 * Runs on the thread that created mHandler. On MESSAGE_LONG_SHOWAD it creates the banner
		 * inside the ad1 layout and requests an ad, and stores it in adView so onDestroy can
		 * destroy it.
		 */
		class LongShowAdHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MESSAGE_LONG_SHOWAD: {
				adView = new AdView(mythis, AdSize.BANNER, "YOUR_AD_UNIT_ID");
				LinearLayout layout = (LinearLayout)findViewById(R.id.ad1);
				layout.addView(adView);

				AdRequest request = new AdRequest();
				adView.loadAd(request);
				break;
			}
			}
		}
	}

}
