/*
 * Maps tab positions 0 to 4 to fragments. Each fragment is created on first request and reused by
 * this factory from then on. Any other position returns null.
 */
package com.dorvonia.gcwds.adapter;

import com.dorvonia.gcwds.fragment.ActiveFragment;
import com.dorvonia.gcwds.fragment.ContactFragment;
import com.dorvonia.gcwds.fragment.ConversationFragment;
import com.dorvonia.gcwds.fragment.MineFragment;
import com.dorvonia.gcwds.fragment.WalkingFragment;
import com.dorvonia.gcwds.framework.BaseFragment;

public class TabFactory {
	private WalkingFragment walkingFragment;
	private ActiveFragment activeFragment;
	private ConversationFragment conversationFragment;
	private ContactFragment contactFragment;
	private MineFragment mineFragment;

	public BaseFragment getItem(int position){
		BaseFragment fragment = null;
		switch(position){
		case 0:
			if(walkingFragment == null){
				walkingFragment = new WalkingFragment();
			}
			fragment = walkingFragment;
			break;
		case 1:
			if(activeFragment == null){
				activeFragment = new ActiveFragment();
			}
			fragment = activeFragment;
			break;
		case 2:
			if(conversationFragment == null){
				conversationFragment = new ConversationFragment();
			}
			fragment =  conversationFragment;
			break;
		case 3:
			if(contactFragment == null){
				contactFragment = new ContactFragment();
			}
			fragment =  contactFragment;
			break;
		case 4:
			if(mineFragment == null){
				mineFragment = new MineFragment();
			}
			fragment =  mineFragment;
			break;
		default:
			break;
		}
		return fragment;
	}

	/**
	 * Returns the same cached instance as position 2 and creates it if needed, so callers reach
	 * the fragment the tab shows.
	 */
	public ConversationFragment getConversationFragment() {
		if(conversationFragment == null){
			conversationFragment = new ConversationFragment();
		}
		return conversationFragment;
	}
}
