/*
 * Shows a two-option radio dialog for the current user's leader flag. It preselects the option
 * from CurrentUser. On a newly checked option it writes is_leader into a CsUserEdit, hands that to
 * PersonalProfileActivity.save() and closes. The initial checked state is set before the listeners
 * are attached, so the preselection itself never triggers a save.
 */
package com.dorvonia.gcwds.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.PersonalProfileActivity;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.framework.BaseDialog;
import com.dorvonia.gcwds.helper.UnitHelper;
import com.dorvonia.protocol.message.CsUserEdit;

public class DialogPositionChoose extends BaseDialog {
	
	private RadioButton rbMember;
	private RadioButton rbLeader;
	private TextView tvTitle;
	private String title = "";

	/**
	 * Only is_leader is set on this request before save(); its other fields are left at their
	 * defaults.
	 */
	private CsUserEdit in = new CsUserEdit();
	private PersonalProfileActivity personalProfileActivity;
	
	public DialogPositionChoose(PersonalProfileActivity context, String title) {
		super(context, R.style.PayDialogStyle);
		this.personalProfileActivity = context;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_position_choose);
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(title);
		
		initRadioButton();
	}
	
	private void initRadioButton() {
		rbMember = (RadioButton) findViewById(R.id.rb_member);
		rbLeader = (RadioButton) findViewById(R.id.rb_leader);
		
		// Each button gets its own drawable instance, a 20dp square placed on its right side.
		Drawable drawable = personalProfileActivity.getResources().getDrawable(R.drawable.selector_button_radio);  
	    Drawable drawableWoman = personalProfileActivity.getResources().getDrawable(R.drawable.selector_button_radio);  
	    int bounds = UnitHelper.dip2px(personalProfileActivity, 20);  
	    drawable.setBounds(0, 0, bounds, bounds);  
	    drawableWoman.setBounds(0, 0, bounds, bounds);  
	    rbMember.setCompoundDrawables(null, null, drawable, null);
	    rbLeader.setCompoundDrawables(null, null, drawableWoman, null);
	    
	    // A value of 0 checks member and 1 checks leader. Any other value leaves both unchecked.
	    if (CurrentUser.getUser().getLeader() == 0) {
			rbMember.setChecked(true);
			rbLeader.setChecked(false);
		} else if (CurrentUser.getUser().getLeader() == 1) {
			rbMember.setChecked(false);
			rbLeader.setChecked(true);
		} else {
			rbMember.setChecked(false);
			rbLeader.setChecked(false);
		}
		
	    rbMember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Acts only when this button becomes checked. Unchecking the other button fires
				// that button's listener, but its isChecked() guard ignores the event, so one
				// selection sends one save. Clicking an already-checked RadioButton fires no
				// change.
				if(rbMember.isChecked()){
					rbLeader.setChecked(false);
					in.is_leader = 0;
					personalProfileActivity.save(in, personalProfileActivity.getString(R.string.modify_failed));
					dismiss();
				}
			}
		});
	    
	    rbLeader.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(rbLeader.isChecked()){
					rbMember.setChecked(false);
					in.is_leader = 1;
					personalProfileActivity.save(in, personalProfileActivity.getString(R.string.modify_failed));
					dismiss();
				}
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	
}
