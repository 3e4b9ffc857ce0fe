/*
 * Shows the wallet balance and minimum withdrawal fetched from WalkHelper on every resume, and
 * opens transaction details or the withdrawal page in WebViewActivity. The status callback stores
 * balance, minWithdraw and isWithdrawing in fields and updates the views on the UI thread. The
 * withdraw button later reads those fields to choose between a warning dialog and the withdrawal
 * page. Both actions check the network first and show a toast when offline.
 */
package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.dialog.DialogWithdraw;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.NetworkHelper;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.gcwds.walk.WalkHelper;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.protocol.message.ScWalletStatus;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;
import com.umeng.analytics.MobclickAgent;

public class WalletActivity extends BaseActivity {

    public static final String TAG = "WalletActivity";
    /**
     * Stays 10 until a successful status reply replaces it.
     */
    private float minWithdraw = 10; // 最小可提现额度
    
    /**
     * Built once at class load from the gcwds.server system property, or the default host when it
     * is unset, plus a fixed jump path.
     */
    public static final String WITHDRAW_URL = System.getProperty("gcwds.server", "https://pc.wallet-host.example") + "/jump?url=wallet/withdraw";
    public static final String TRANSCTION_DETAILS_URL = System.getProperty("gcwds.server", "https://pc.wallet-host.example") + "/jump?url=wallet/detail";
    /**
     * Zero until the first successful reply, so a tap before then shows the warning dialog while
     * the minimum is still 10.
     */
    private float balance; // 余额
	private SecondaryTitleBarView titleBar;
	private TextView tvAmount;
	private Button buttonWithdraw;
	private boolean isWithdrawing = false;
	private TextView tvMinWithdraw;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetched on each resume, so coming back from the withdrawal page shows fresh values.
		WalkHelper.getInstance().getWalletStatus(new ServiceCallback<ScWalletStatus>() {
            @Override
            public void onSuccess(final ScWalletStatus walletStatus) {
				Console.d(TAG, "walletStatus is " + walletStatus);
				// When success is false, the fields and views keep their earlier values.
				if(walletStatus.success) {
					final String amountFormat = getString(R.string.amount);
					balance = walletStatus.getBalance();
					final String amount = String.format(amountFormat, balance);
					minWithdraw = walletStatus.getMinWithdraw();
					isWithdrawing = walletStatus.getIsWithdrawing();
					// View changes go through runOnUiThread, which runs them at once if already on
					// the UI thread and posts them otherwise.
					runOnUiThread(new Runnable() {
					   public void run() {
							// While a withdrawal is pending, the button is disabled and its text
							// changes, so no second request can start.
							if(isWithdrawing) {
								buttonWithdraw.setEnabled(false);
								buttonWithdraw.setText(getString(R.string.withdrawing));
							} else {
								buttonWithdraw.setEnabled(true);
								buttonWithdraw.setText(getString(R.string.withdraw));
							}
							tvAmount.setText(amount);
				    		tvMinWithdraw.setText(String.format(getString(R.string.withdraw_one), minWithdraw));
					   }
					});
				}
            }
            @Override
		    public void onFail(String url, ProtocolException exception, String result) {
            	// A failure is only logged; the screen keeps whatever was shown before.
            	super.onFail(url, exception, result);
				Console.d(TAG, "walletStatus is " + exception);
            }
		});
	}
	
	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_wallet);
	}

	@Override
	public void findViewById() {
		
		titleBar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
		titleBar.showRightText();
		titleBar.setRightText(getString(R.string.transaction_details));
		tvAmount = (TextView) findViewById(R.id.tv_red_packet_amount);
		buttonWithdraw = (Button) findViewById(R.id.button_withdraw);
		tvMinWithdraw = (TextView) findViewById(R.id.tv_min_withdraw);
	}

	@Override
	public void setListener() {
		titleBar.setLeftListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleBar.setRightTextListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetworkHelper.isNetworkConnected()) {
					MobclickAgent.onEvent(WalletActivity.this, "transaction_details");
					Intent intent = new Intent();
					intent.setClass(WalletActivity.this, WebViewActivity.class);
					// Extra key under which the page address is passed to WebViewActivity.
					intent.putExtra("bundle_url", TRANSCTION_DETAILS_URL);
					startActivity(intent);
				} else {
					UserToast.show(R.string.network_unavailable);
				}
			}
		});
		buttonWithdraw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetworkHelper.isNetworkConnected()) {
					MobclickAgent.onEvent(WalletActivity.this, "withdraw");
					// With balance 8.5 and minimum 10 the dialog shows; with balance 10 the
					// withdrawal page opens, since only strictly less is refused.
					if(balance < minWithdraw) {
					    String alarm = String.format(getString(R.string.wallet_alarm), minWithdraw);
					    DialogWithdraw dialog = new DialogWithdraw(WalletActivity.this, alarm);
					    dialog.show();
					} else {
					    Intent intent = new Intent();
					    intent.setClass(WalletActivity.this, WebViewActivity.class);
					    intent.putExtra("bundle_url", WITHDRAW_URL);
					    startActivity(intent);
				    }
				} else {
					UserToast.show(R.string.network_unavailable);
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Closes the screen directly, as the title bar's left button does through onBackPressed.
		finish();
	}
}
