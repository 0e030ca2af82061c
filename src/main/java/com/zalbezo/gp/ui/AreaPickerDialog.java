/*
 * Builds a list of area codes from two string array resources, "area_codes" and "area_cities",
 * paired by index. The constructor loads the arrays, builds the rows, and shows the dialog. A tap
 * reports the pair at that position to AreaSelectCallback and closes the list. "area_cities" must
 * have at least as many entries as "area_codes", because both are read at the same index.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalbezo.gp.utils.MResource;

/**
 * Lists the area codes of the "area_codes" array (beside the "area_cities" names); a tap hands
 * the chosen one to the callback and closes the list. Constructing it shows it.
 */
class AreaPickerDialog implements AdapterView.OnItemClickListener {

    private final Dialog dialog;
    private final AreaSelectCallback callback;
    private final String[] codes;
    private final String[] cities;

    AreaPickerDialog(Activity activity, AreaSelectCallback callback) {
        this.callback = callback;
        codes = activity.getResources().getStringArray(MResource.getIdByName(activity, "array", "area_codes"));
        cities = activity.getResources().getStringArray(MResource.getIdByName(activity, "array", "area_cities"));
        String[] items = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            // Each row reads "city +code"; for example, a city "Paris" with code "33" gives the
            // row "Paris +33".
            items[i] = cities[i] + " +" + codes[i];
        }
        dialog = new Dialog(activity);
        // Android requires window features to be requested before setContentView adds content, so
        // this order must stay.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_area_layout"));
        ListView list = dialog.findViewById(MResource.getIdByName(activity, "id", "lv_area"));
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(this);
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The rows were built in the same order as both arrays, so the tapped position also
        // indexes the city and the code.
        callback.onSelect(cities[position], codes[position]);
        dialog.dismiss();
    }
}
