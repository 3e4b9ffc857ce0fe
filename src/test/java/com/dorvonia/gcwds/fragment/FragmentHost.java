package com.dorvonia.gcwds.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dorvonia.gcwds.framework.BaseFragmentActivity;

/**
 * The screen of the fragments' own version, as it hosted them: one page filling the window, made
 * afresh like MainActivity's tabs (the system's saved pages are not restored).
 */
public class FragmentHost extends BaseFragmentActivity {
	public static final String FRAGMENT = "fragment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		try {
			Fragment page = (Fragment) Class.forName(getIntent().getStringExtra(FRAGMENT)).newInstance();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
