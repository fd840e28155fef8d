/*
 * Shows the city names from a string array resource as a plain list. Tapping one returns that
 * city, with its id, to whoever listens for IA_City, then closes the page.
 */
package com.k12.teacher.frag.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.k12.teacher.R;
import com.k12.teacher.bean.CityBean;
import com.k12.teacher.core.TitleFrag;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市 from the app's city list (each entry "id,name"); the choice goes out as broadcast 6802
 * with a CityBean.
 */
public class CityFrag extends TitleFrag implements AdapterView.OnItemClickListener {
    public static final int FID = 6800;
    public static final int IA_City = FID + 2;
    /**
     * Kept parallel to the adapter's names, so index i in both lists is the same city, which
     * onItemClick relies on.
     */
    private final List<CityBean> mCities = new ArrayList<CityBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frg_city, null);
            setTitleText("选择城市");
            List<String> names = new ArrayList<String>();
            for (String entry : getResources().getStringArray(R.array.cities)) {
                // Limit 2 splits only at the first comma, so "12,a,b" gives id "12" and name
                // "a,b".
                String[] idName = entry.split(",", 2);
                mCities.add(new CityBean(idName[0], idName[1]));
                names.add(idName[1]);
            }
            ListView lv = (ListView) findViewById(R.id.mLv);
            lv.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
            lv.setOnItemClickListener(this);
        }
        return mRoot;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mCities directly, because the adapter holds the names in the same
        // order.
        broadcast(IA_City, 0, mCities.get(position));
        pop(true);
    }
}
