/*
 * Shows the about screen in the fragment-hosting layout, with getFragment supplying an
 * AboutFragment. Three button actions let the user compose an email through a chooser, open a
 * website in the browser, or open the app's store page.
 */
package com.renvorio.samvaadlib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

public class AboutActivity extends OyeFragmentMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);

        Log.v("AA", "onCreate");

        setHomeAsUpEnabled(savedInstanceState);
    }

    @Override
    protected Fragment getFragment() {
        return new AboutFragment();
    }

    /**
     * A public void method taking a View is the form an XML onClick attribute needs. EXTRA_EMAIL
     * must be a String array, and the message/rfc822 type narrows the chooser to apps that handle
     * mail.
     */
    public void actionContactUs(View v) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String aEmailList[] = { "contact@mail.example" };
        emailIntent.putExtra(Intent.EXTRA_EMAIL , aEmailList);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "OyeSamvaad");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n---\nsent by " + "OyeSamvaad");
        emailIntent.setType("message/rfc822");

        startActivity(Intent.createChooser(emailIntent, "Send your email in:"));
    }

    public void actionMobileWeb(View v) {
        Uri uri = Uri.parse("http://www.portal.example");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    public void actionRateApp(View v) {
        SamvaadLibActivities.startPlayStoreActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Releases references for the same activity_fragment layout that onCreate set.
        OyeUtils.unbindReferences(this, R.layout.activity_fragment);
        super.onDestroy();
    }
}
