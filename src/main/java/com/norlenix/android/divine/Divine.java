/*
 * Hosts DivineView as the main screen: onCreate finds it in the layout, and each onResume calls
 * newThread and then doStart on the view's thread. The options menu holds a single item that opens
 * ViewDestiny.
 */
package com.norlenix.android.divine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Launcher activity. Shows the DivineView and gives it a fresh thread each time it resumes.
 */
public class Divine extends Activity {
    private DivineView mDivineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mDivineView = (DivineView) findViewById(R.id.divine);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A Thread starts only once, so a new one before each surface creation; doStart clears the
        // flag so a new result can come after returning from the result screen.
        mDivineView.newThread();
        mDivineView.getThread().doStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.jieqian);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item opens ViewDestiny, since onCreateOptionsMenu adds only one; returning true
        // marks the selection as handled.
        startActivity(new Intent(this, ViewDestiny.class));
        return true;
    }
}
