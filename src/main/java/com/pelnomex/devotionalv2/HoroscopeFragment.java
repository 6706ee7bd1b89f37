/*
 * Builds a plain ListView, then asks the server for the signs; the answer arrives on the main
 * thread, is parsed into HoroscopeUnit objects, and each row shows the English and "tl" names. A
 * tap opens BaseActivity as "HoroscopeDetail" with the sign's English name and its months.
 */
package com.pelnomex.devotionalv2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.pelnomex.devotionalv2.models.HoroscopeUnit;

/** Lists the signs from the server; a tap opens that sign's months. */
public class HoroscopeFragment extends Fragment {

    /**
     * Empty until the answer is parsed, so no row can be tapped before then; handleSuccess
     * replaces the array, and the click listener reads the current one so positions match the
     * names.
     */
    HoroscopeUnit[] signs = new HoroscopeUnit[0];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ListView signList = new ListView(getContext());
        signList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BaseActivity.class);
                intent.putExtra("actionName", "HoroscopeDetail");
                intent.putExtra("selectedSign", signs[position].en_sign);
                // The months are turned back into JSON with Gson so they travel as a String extra.
                intent.putExtra("months", new Gson().toJson(signs[position].months));
                startActivity(intent);
            }
        });
        new DevotionalRequest(getContext()).getHoroscope(new DevotionalRequestHandler() {
            @Override
            public void handleSuccess(String message) {
                signs = new Gson().fromJson(message, HoroscopeUnit[].class);
                String[] names = new String[signs.length];
                for (int i = 0; i < signs.length; i++) {
                    names[i] = signs[i].en_sign + "  " + signs[i].tl_sign;
                }
                // The answer can arrive after the fragment is detached, when getContext() is null;
                // the list is then left unchanged.
                if (getContext() != null) {
                    signList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
                }
            }

            @Override
            public void handleFailure(String message) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Failed to connect.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return signList;
    }
}
