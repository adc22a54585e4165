/*
 * Builds the about screen's view. It inflates the layout, fills two description TextViews with
 * fixed text split into paragraphs by the platform line separator, and shows a version line read
 * from the package manager. The remaining lifecycle overrides only call up to the superclass.
 */
package com.renvorio.samvaadlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutFragment extends Fragment {
    /**
     * The framework recreates fragments through this no-argument constructor, so it has to stay
     * public and must not require arguments.
     */
    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("AF: ", "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.activity_about, container, false);

        // System.getProperty("line.separator") is "\n" on Android, so each joined segment starts a
        // new line in the TextView.
        String aboutSamvaad = "29 states, 7 union territories, more than 600 districts, thousands of members in large Organizations, millions of independent Social Activists - it's very difficult, if not impossible, to manage up to date information of all members, to maintain effective communication with them, and to get latest and reliable updates from remote regions in near real-time. The communication becomes even more complex when people working at National and Regional levels want to pass or get information to/from a specific group/region. "+System.getProperty ("line.separator")+
                         "With the release of Samvaad (Android App), RenvoRio opens an entirely new dimension of Social Networking - The Nation Network. The unique features of the National Network are specifically designed to meet the growing expectations of the Indian Social Activists and large Organizations, to help them manage dynamic and up to date information of members, to facilitate them to share information and to keep in touch with the people they want, and to enable them run their Social Awareness and Welfare Programs far more easily and effectively." ;

        String about = "RenvoRio is a perfect Indian Social Networking platform to bring people together. Other than sharing content or meeting new friends - people of all ages and backgrounds can discover things that can truly enrich their lives. "+System.getProperty ("line.separator")+
                "RenvoRio helps you connect with like-minded people for Social Welfare and Awareness programs, or Religious and Cultural activities. Get everyone talking through groups, communities, forums, chats and activity streams. Join various local or global activities, or interests in your locality or anywhere else in the world. "+System.getProperty ("line.separator")+
                "RenvoRio opens new doors to revenue and involvement for local businesses and services. You can easily promote it in your targeted geographical area, and/or interact with your customers to gain greater loyalty, following and higher customer satisfaction."+System.getProperty ("line.separator")  +
                "RenvoRio helps to grow your network into a more active and fulfilling social exchange. It facilitates its users with common interests and hobbies to find each other and enable meaningful exploration of thoughts, opinions, expressions and experiences with friends, contacts or rest of the world. "+System.getProperty ("line.separator") +
                "RenvoRio is a sincere endeavour to provide its users with a clean, simple and elegant portal where you can spend quality time communicating with your friends and extended networks. We aim to inspire every person to be part of a social welfare or awareness programs and ultimately make the world a much better place to live in."+System.getProperty ("line.separator") +
                "Joining RenvoRio is easy. If you are not already a member of RenvoRio you can Sign-up using Web application (Internet browser) of RenvoRio.";

        TextView aboutSamvaadText = (TextView) view.findViewById(R.id.about_samvaad_description);
        aboutSamvaadText.setText(aboutSamvaad);

        TextView aboutText = (TextView) view.findViewById(R.id.about_description);
        aboutText.setText(about);
        // Package info is looked up through the application context held by AppData.
        // getPackageName names this app's own package, and flag 0 requests no optional sections.
        Context c = AppData.getAppContext();
        //set the version code..
        PackageInfo pInfo = null;
        try {
            pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            // String concatenation turns the Spanned from Html.fromHtml into plain text, so the
            // entity becomes a single character after the code version. For example, versionName
            // 2.1 and code version 40 give "Version 2.1.40" followed by that character.
            String version = "Version "+pInfo.versionName+"."+OyeUtils.getAppCodeVersion()+Html.fromHtml("&#946;");

            TextView versionText = (TextView) view.findViewById(R.id.about_version);
            // If getPackageInfo throws NameNotFoundException, the empty catch below skips this
            // line, and the version TextView keeps whatever text the layout gave it.
            versionText.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
