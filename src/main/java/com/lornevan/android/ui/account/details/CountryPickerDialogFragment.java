/*
 * Presents a country list in a dialog and hands the picked country to the host activity. A
 * background task decodes a Base64 string resource into a JSON object that maps region codes to
 * names. It adds each region's phone dial code, drops regions without one and sorts by name. On
 * the UI thread the list is bound only if the dialog is still showing. The countries list is
 * filled on the worker thread and read only after onPostExecute.
 */
package com.lornevan.android.ui.account.details;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.ui.account.models.Country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONObject;

public class CountryPickerDialogFragment extends DialogFragment {

    private ProgressWheel progressWheel;

    /**
     * Created anew in each onCreateView; the loading task appends to this instance.
     */
    ArrayList<Country> countries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BidDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_country_list, null);
        countries = new ArrayList<>();
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);

        new LoadCountriesTask().execute();
        return view;
    }

    private final class LoadCountriesTask extends AsyncTask<java.lang.Object, java.lang.Object, java.lang.Object> {
        private LoadCountriesTask() {
        }

        protected Object doInBackground(Object[] params) {
            try {
                JSONObject countriesObject = new JSONObject(new String(Base64.decode(getActivity().getResources().getString(R.string.countries), 0), "UTF-8"));
                Iterator keys = countriesObject.keys();
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                while (keys.hasNext()) {
                    String str = (String) keys.next();
                    Country country = new Country();
                    country.code = str;
                    country.name = countriesObject.getString(str);
                    StringBuilder sb = new StringBuilder("+");
                    // getCountryCodeForRegion returns 0 for regions libphonenumber does not know,
                    // so such entries build "+0" and are skipped; a region that maps to 44 becomes
                    // "+44".
                    int i = phoneUtil.getCountryCodeForRegion(country.code);
                    sb.append("" + i);
                    country.dialCode = sb.toString();
                    if (!country.dialCode.equals("+0")) {
                        countries.add(country);
                    }
                }
                // String.compareTo orders by UTF-16 code unit, so the sort is case-sensitive and
                // not locale-aware.
                Collections.sort(countries, new Comparator() {
                    public final int compare(Object obj1, Object obj2) {
                        return ((Country) obj1).name.compareTo(((Country) obj2).name);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Added after sorting and even after a failure, so the list is never empty and this
            // entry is always first, alongside any US entry the resource supplied.
            Country defaultCountry = new Country();
            defaultCountry.dialCode = "+1";
            defaultCountry.name = "United States";
            defaultCountry.code = "US";

            countries.add(0, defaultCountry);
            return null;
        }

        protected void onPostExecute(Object o) {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
            // If the dialog was dismissed while loading, the list is not bound.
            if (getDialog() != null && getDialog().isShowing()) {
                ListView countriesList = (ListView) getView().findViewById(R.id.list_view);
                countriesList.setAdapter(new AccountItemAdapter(getActivity(), countries));
                countriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
                        Country country = countries.get(i);
                        // Hosts that do not implement AccountDetailsCallback are ignored, yet the
                        // dialog still dismisses.
                        try {
                            ((AccountDetailsCallback) getActivity()).bindAccount(country);
                        } catch (ClassCastException ignore) {
                        }
                        dismiss();
                    }
                });
            }
        }

        protected void onPreExecute() {
            progressWheel.setBarColor(CountryPickerDialogFragment.this.getResources().getColor(R.color.reserve_gold));
            // -1 as an ARGB int is opaque white.
            progressWheel.setBackgroundColor(-1);
            progressWheel.spin();
        }
    }

}
