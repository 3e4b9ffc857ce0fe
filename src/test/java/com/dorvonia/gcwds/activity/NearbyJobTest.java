package com.dorvonia.gcwds.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.protocol.message.Stranger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/** Nearby people — located through the phone's last known position, listed, filtered by sex and role, opened. */
@RunWith(AppTestRunner.class)
public class NearbyJobTest {
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((Stranger) list.getAdapter().getItem(i)).nickname);
		return names;
	}

	private static Peer dancer(String mobile, String name, String sex, String leader, String lat) {
		Peer p = new Peer(mobile, name);
		Accounts.call("user/edit", "user_id", p.id, "sid", p.sid, "sex", sex, "is_leader", leader);
		Accounts.call("user/geo", "user_id", p.id, "sid", p.sid, "lat", lat, "lng", "116.40");
		return p;
	}

	@Test
	public void locateListFilterOpen() {
		Accounts.loggedIn("13600000801");
		Peer mia = dancer("13600000802", "Mia", "female", "1", "39.901");
		dancer("13600000803", "Ned", "male", "0", "39.902");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.90);
		here.setLongitude(116.40);
		here.setTime(System.currentTimeMillis());
		gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		gps.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		NearByActivity nearby = Robolectric.buildActivity(NearByActivity.class).setup().get();
		ListView list = nearby.findViewById(R.id.listView);
		Ui.waitUntil("people nearby", () -> names(list).size() == 2);
		assertEquals(List.of("Mia", "Ned"), names(list));

		TextView filter = nearby.findViewById(R.id.tv_right);
		assertEquals("筛选", filter.getText().toString());
		filter.performClick();
		nearby.findViewById(R.id.sex_man).performClick();
		nearby.findViewById(R.id.cancelButton).performClick(); // changed the mind: nothing applied
		assertEquals(View.GONE, nearby.findViewById(R.id.serch_line).getVisibility());
		assertEquals(List.of("Mia", "Ned"), names(list));

		filter.performClick();
		nearby.findViewById(R.id.sex_woman).performClick();
		nearby.findViewById(R.id.searchButton).performClick();
		Ui.waitUntil("women only", () -> names(list).equals(List.of("Mia")));
		filter.performClick();
		nearby.findViewById(R.id.allsex).performClick();
		nearby.findViewById(R.id.leader_no).performClick();
		nearby.findViewById(R.id.searchButton).performClick();
		Ui.waitUntil("members only", () -> names(list).equals(List.of("Ned")));

		filter.performClick();
		nearby.findViewById(R.id.leader_is).performClick();
		nearby.findViewById(R.id.searchButton).performClick();
		Ui.waitUntil("leaders only", () -> names(list).equals(List.of("Mia")));
		list.performItemClick(null, 0, 0);
		assertEquals(mia.id, shadowOf(nearby).getNextStartedActivity().getStringExtra("user_id"));
	}
}
