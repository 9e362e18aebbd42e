/*
 * Stand-in for the Google Maps fragment (a map renderer that is not served here). It shows a plain
 * grey panel and hands out one GoogleMap that keeps the settings the app gives it.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View panel = new View(inflater.getContext());
		panel.setBackgroundColor(Color.rgb(0xB0, 0xB8, 0xA8));
		return panel;
	}

	public GoogleMap getMap() {
		return mMap;
	}
}
