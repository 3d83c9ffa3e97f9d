/*
 * Shows the About screen. The list holds the app version, a Help section and a Legal section, and
 * taps are dispatched by list position. onCreateView fills an AboutAdapter in a fixed order:
 * version at 0, Help header at 1, FAQ, cancellation and support at 2–4, Legal header at 5, and
 * terms and privacy at 6–7. The click handler's case numbers depend on this order, so adding or
 * reordering rows means updating both. Some taps act at once: the version toast, the FAQ screen
 * and the support email. Others pick a url, title and tracking name that are then sent to
 * WebViewActivity.
 */
package com.lornevan.android.ui.about;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lornevan.android.R;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.shared.utils.AnalyticsUtils;
import com.lornevan.android.shared.utils.AppConfig;
import com.lornevan.android.shared.utils.BaseFragment;
import com.lornevan.android.ui.mainactivity.MainActivity;
import com.lornevan.android.ui.webview.WebViewActivity;

public class AboutFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Track the screen as soon as it is created.
        AnalyticsUtils.trackScreen("About");
    }

    /**
     * The hosting activity must be a MainActivity, or the cast throws a ClassCastException.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity)getActivity()).setHeaderText(getResources().getString(R.string.drawer_help_and_faq), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment.
        final View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        ListView aboutListView = (ListView) rootView.findViewById(R.id.about_list);
        // The activity is passed as the adapter's context, which it uses to get its
        // LayoutInflater.
        AboutAdapter aboutAdapter = new AboutAdapter(getActivity());

        // Version
        final String versionString = getString(R.string.version) + " " + AppPreferences.getInstance().versionName;
        // Added straight to items rather than through addItem, so position 0 is not recorded and
        // gets view type 0. Adding it this way also means notifyDataSetChanged must be called by
        // hand.
        aboutAdapter.items.add(versionString);
        aboutAdapter.notifyDataSetChanged();

        // Help
        aboutAdapter.addSectionHeader(getString(R.string.help));
        // Each addItem records its position. These land at 2, 3 and 4, after the version at 0 and
        // the Help header at 1.
        aboutAdapter.addItem(getString(R.string.faq));
        aboutAdapter.addItem(getString(R.string.cancellation_policy));
        aboutAdapter.addItem(getString(R.string.contact_support));

        // Legal
        aboutAdapter.addSectionHeader(getString(R.string.legal));
        // These land at 6 and 7, after the Legal header at 5.
        aboutAdapter.addItem(getString(R.string.terms_of_use));
        aboutAdapter.addItem(getString(R.string.privacy_policy));

        aboutListView.setAdapter(aboutAdapter);
        aboutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = "";
                String title = "", trackingName = "";

                // Positions 1 and 5 are section headers and fall through to default with no
                // action.
                switch (position) {
                    case 0:
                        AnalyticsUtils.trackEvent("Version_Tapped", "About");
                        
                        // The version code is shown only when the configured server url contains
                        // "sandbox". Otherwise the tap is just tracked.
                        if (AppConfig.serverUrl.contains("sandbox")) {
                            AppPreferences appPreferences = AppPreferences.getInstance();
                            Toast.makeText(getActivity(), "" + appPreferences.versionCode, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        WebViewActivity.launch(getActivity());
                        break;
                    case 3:
                        url = "https://app.example/legal/cancellation";
                        title = getString(R.string.cancellation_policy);
                        trackingName = "About - Cancellation";
                        break;
                    case 4:
                        // Builds the same support email as SupportEmail.sendSupportEmail, filling
                        // the user's name and email from AppPreferences.
                        AppPreferences appPreferences = AppPreferences.getInstance();
                        final String appVersion = appPreferences.versionName;
                        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support is requested by " + appPreferences.getUserName());
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n----------------------------------"
                                        + "\nApp Version: " + appVersion
                                        + "\nDevice Model: " + Build.MANUFACTURER + " " + Build.MODEL
                                        + "\nAndroid Version: " + Build.VERSION.RELEASE
                                        + "\nUser Email: " + appPreferences.getUserEmail()
                        );
                        // With no email client, a toast is shown and the handler returns before
                        // the url check.
                        if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(emailIntent);
                        } else {
                            Toast.makeText(getActivity(), "No E-Mail app found on your device.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                    case 6:
                        url = "http://media.example/terms.html";
                        title = getString(R.string.terms_of_use);
                        trackingName = "About - Terms of Use";
                        break;
                    case 7:
                        url = "http://media.example/privacy.html";
                        title = getString(R.string.privacy_policy);
                        trackingName = "About - Privacy Policy";
                        break;
                    default:
                        break;
                }

                // Only positions 3, 6 and 7 set a url. Every other case leaves it empty and opens
                // no web page.
                if(!url.equals("")) {
                    Intent aboutWebInfo = new Intent(getActivity(), WebViewActivity.class);
                    // The url, title and trackingName extras are passed to WebViewActivity under
                    // these keys.
                    aboutWebInfo.putExtra("url", url);
                    aboutWebInfo.putExtra("title", title);
                    aboutWebInfo.putExtra("trackingName", trackingName);
                    startActivity(aboutWebInfo);
                }
            }
        });

        return rootView;

    }
}
