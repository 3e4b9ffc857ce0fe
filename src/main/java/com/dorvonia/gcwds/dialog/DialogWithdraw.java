/*
 * A modal dialog, styled with the pay dialog theme, that shows the alarm text passed to its
 * constructor and closes when its confirm button is tapped.
 */
package com.dorvonia.gcwds.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.framework.BaseDialog;

public class DialogWithdraw extends BaseDialog
{
    public static final String TAG = "DialogWithdraw";
    
    private TextView tvAlarm;
    private TextView tvSure;
    private String alarm;

    /**
     * Only stores the text here; it reaches the screen in onCreate, because the TextView exists
     * only once the layout has been inflated.
     */
    public DialogWithdraw(Context context, String alarm)
    {
        super(context, R.style.PayDialogStyle);
        this.alarm = alarm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_withdraw);
        // findViewById returns these views only after setContentView, so these lookups must stay
        // below it.
        tvAlarm = (TextView) findViewById(R.id.tv_alarm);
        tvAlarm.setText(alarm);
        tvSure = (TextView) findViewById(R.id.button_sure);
        tvSure.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }
    
    

    /**
     * Only passes through to the base dialog's dismiss.
     */
    @Override
    public void dismiss()
    {
        super.dismiss();
    }
}
