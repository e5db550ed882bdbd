package com.torvania.talkwee.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.torvania.talkwee.Modal.Country;
import com.torvania.talkwee.R;

import java.util.ArrayList;

/** Spinner rows of countries, each showing the country's name in textViewResourceId. */
public class CountryAdapter extends ArrayAdapter<Country> {

    public CountryAdapter(Context context, int textViewResourceId, ArrayList<Country> countries) {
        super(context, R.layout.countrysingle, textViewResourceId, countries);
    }
}
