/*
 * A stand-in for Play services maps, whose served versions need the Play services app: its
 * SupportMapFragment, with only the members the app calls.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Play services maps' SupportMapFragment: a support Fragment that a layout's
 * &lt;fragment class="com.google.android.gms.maps.SupportMapFragment"&gt; holds. Its content is a
 * plain View where a map would be drawn; getMap() hands out the fragment's one GoogleMap stand-in.
 */
public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	public GoogleMap getMap() {
		// Never null here; the library's returns null until the fragment's map is ready.
		return map;
	}
}
