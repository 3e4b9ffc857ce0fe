/*
 * Shows the contacts that can be invited to someone who is not logged in, and offers login and
 * registration. The view is built in one pass: the layout is inflated, the two buttons are wired,
 * then the contact list from ContactManager is read once. Only a non-empty list makes the count
 * line visible and fills the list with one name per row through an anonymous CommonAdapter. Either
 * button starts its own screen and finishes the host activity.
 */
package com.dorvonia.gcwds.fragment.unlogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.LoginActivity;
import com.dorvonia.gcwds.activity.RegisterFirstActivity;
import com.dorvonia.gcwds.adapter.CommonAdapter;
import com.dorvonia.gcwds.adapter.FriendExpandableAdapter;
import com.dorvonia.gcwds.framework.BaseFragment;
import com.dorvonia.gcwds.manager.ContactManager;
import com.dorvonia.gcwds.view.ViewHolder;

import java.util.ArrayList;

/**
* @ClassName: UnLoginContactFragment
* @Description: 未登录状态下的通讯录页面.
*/
public class UnLoginContactFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "UnLoginContactFragment";

	private ListView lvContact;
	private TextView tvSum;

	private CommonAdapter<FriendExpandableAdapter.AndroidContact> adapter;

	private Button buttonLogin;
	private Button buttonRegister;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_unlogin_contact, container, false);
		tvSum = (TextView) view.findViewById(R.id.tv_sum);
		lvContact = (ListView) view.findViewById(R.id.lv_contact_list);

		buttonLogin = (Button) view.findViewById(R.id.button_login);
		buttonRegister = (Button) view.findViewById(R.id.button_register);

		// Must run after both buttons are looked up; the listener calls them directly and would
		// throw on a null field.
		setListener();

		// The result must not be null, because isEmpty is called on it without a check.
		ArrayList<FriendExpandableAdapter.AndroidContact> list = ContactManager.getIntance(getActivity()).getContactList();
		// On an empty list no adapter is set and tvSum keeps whatever visibility the layout gives
		// it.
		if (!list.isEmpty()) {
			tvSum.setVisibility(View.VISIBLE);
			String str = getString(R.string.can_invite_contact);
			// The count is the only format argument; with 3 contacts the string resource is
			// formatted with 3.
			String info = String.format(str, list.size());
			tvSum.setText(info);
			adapter = new CommonAdapter<FriendExpandableAdapter.AndroidContact>(getActivity(), list, R.layout.item_contact_unlogin) {
				@Override
				public void convert(ViewHolder holder, FriendExpandableAdapter.AndroidContact item, int position) {
					// Each row shows only the contact's name; the position is not used.
					holder.setText(R.id.tv_name, item.getName());
				}
			};
			lvContact.setAdapter(adapter);
		}
		return view;
	}
	
	private void setListener() {
		buttonLogin.setOnClickListener(this);
		buttonRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Clicks are told apart by comparing the view with the stored button references, so both
		// fields must stay set to the views that got this listener.
		if (view == buttonLogin) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			// Finishing right after starting the new screen takes the host activity off the back
			// stack, so Back does not return to this page.
			getActivity().finish();
		} else if (view == buttonRegister) {
			Intent intent = new Intent(getActivity(), RegisterFirstActivity.class);
			startActivity(intent);
			getActivity().finish();
		}
	}
}
