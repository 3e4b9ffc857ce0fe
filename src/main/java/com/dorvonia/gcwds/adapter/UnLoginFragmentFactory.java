/*
 * Maps tab positions 0 to 4 to fragments for the signed-out state. Positions 0 and 1 give
 * WalkingFragment and ActiveFragment; 2 to 4 give the UnLogin variants. Each instance is created
 * on first request and cached in this factory, separately from TabFactory's. A position outside 0
 * to 4 matches no case and returns null.
 */
package com.dorvonia.gcwds.adapter;

import com.dorvonia.gcwds.fragment.ActiveFragment;
import com.dorvonia.gcwds.fragment.WalkingFragment;
import com.dorvonia.gcwds.fragment.unlogin.UnLoginContactFragment;
import com.dorvonia.gcwds.fragment.unlogin.UnLoginConversationFragment;
import com.dorvonia.gcwds.fragment.unlogin.UnLoginMineFragment;
import com.dorvonia.gcwds.framework.BaseFragment;

public class UnLoginFragmentFactory {
	private WalkingFragment walkFragment;
	private ActiveFragment activeFragment;
	private UnLoginConversationFragment conversationFragment;
	private UnLoginContactFragment contactFragment;
	private UnLoginMineFragment mineFragment;
	
	public  BaseFragment getItem(int position){
		BaseFragment baseFragment = null;
		switch (position) {
		case 0:
			if(walkFragment == null){
				walkFragment = new WalkingFragment();
			}
			baseFragment = walkFragment;
			break;
		case 1:
			if(activeFragment == null){
				activeFragment = new ActiveFragment();
			}
		    baseFragment = activeFragment;
			break;
		case 2:
			if(conversationFragment == null){
				conversationFragment = new UnLoginConversationFragment();
			}
		    baseFragment = conversationFragment;
			break;
		case 3:
			if(contactFragment == null){
				contactFragment = new UnLoginContactFragment();
			}
		    baseFragment = contactFragment;
			break;
		case 4:
			if(mineFragment == null){
				mineFragment = new UnLoginMineFragment();
			}
		  baseFragment = mineFragment;
			break;
		}
		return baseFragment;
		
	}

}
