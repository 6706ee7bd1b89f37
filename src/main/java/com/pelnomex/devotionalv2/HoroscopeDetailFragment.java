/*
 * Turns each object in horoscopeList into a two-line row of the month's name and value, so
 * horoscopeList must be set before the view is created.
 */
package com.pelnomex.devotionalv2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

/** Lists each month of the sign: its month_name and month_value. */
public class HoroscopeDetailFragment extends Fragment {

    JSONArray horoscopeList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // optString gives an empty string for a missing key, so such a row still shows; each entry
        // is read as an object.
        String[] months = new String[horoscopeList.length()];
        for (int i = 0; i < months.length; i++) {
            JSONObject month = horoscopeList.optJSONObject(i);
            months[i] = month.optString("month_name") + "\n" + month.optString("month_value");
        }
        ListView monthList = new ListView(getContext());
        // A single-text platform row; the "\n" splits name and value onto two lines.
        monthList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, months));
        return monthList;
    }
}
