/*
 * Shows stored invitation messages in a list, keeping only those whose sender is known locally
 * with a non-empty nickname. refresh reads the messages from InviteMessageDao, asks UserManager to
 * fetch any unknown senders, and reruns itself once they load. It hands the filtered list to a
 * main-looper Handler that copies it into data and notifies the adapter. Contact events, listened
 * for between onStart and onStop, trigger the same refresh. A long press deletes by sender id
 * through the DAO, and a tap opens the sender's profile.
 */
package com.dorvonia.gcwds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.adapter.InviteMessageAdapter;
import com.dorvonia.gcwds.data.InviteMessage;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.db.InviteMessageDao;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.UnitHelper;
import com.dorvonia.gcwds.listener.ContactListener;
import com.dorvonia.gcwds.listener.LoadUserInformationListener;
import com.dorvonia.gcwds.manager.DorvoniaMananger;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InviteMessageActivity extends BaseActivity {
  private static final int MESSAGE_WHAT_REFRESH = 1;

  public static final String TAG = "InviteMessageActivity";

  /**
   * Backing list handed to the adapter in onCreate; it is replaced in place rather than reassigned
   * so the adapter keeps seeing the same list.
   */
  private List<InviteMessage> data = new ArrayList<InviteMessage>();

  private ListView lvMessage;

  private InviteMessageAdapter adapter;

  private SecondaryTitleBarView titleBar;

  /**
   * Bound to the main looper so the list contents and adapter change on the main thread, whichever
   * thread called refresh.
   */
  private Handler handler = new Handler(Looper.getMainLooper()) {

    @Override
    public void handleMessage(Message msg) {
      if (MESSAGE_WHAT_REFRESH == msg.what) {
        hideProgress();
        try {
          @SuppressWarnings("unchecked")
          List<InviteMessage> newData = (List<InviteMessage>) msg.obj;
          // Clear then addAll replaces the whole contents, so every refresh shows exactly the
          // latest filtered snapshot.
          data.clear();
          data.addAll(newData);
          adapter.notifyDataSetChanged();
        } catch (Exception ex) {
          Console.printStackTrace(ex);
        }
      }
    }
    
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // lvMessage must already be bound by the time super.onCreate returns, because it is used right
    // below.
    adapter = new InviteMessageAdapter(this, 1, data);
    lvMessage.setDivider(getResources().getDrawable(R.color.divider_line));
    lvMessage.setDividerHeight(UnitHelper.dip2px(this, 0.5f));
    lvMessage.setAdapter(adapter);
    // Needed for onCreateContextMenu to fire on a long press of a row.
    registerForContextMenu(lvMessage);
  }

  @Override
  public void loadViewLayout() {
    setContentView(R.layout.activity_invite_message);
  }

  @Override
  public void findViewById() {
    lvMessage = (ListView) findViewById(R.id.lv_message);
    titleBar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
  }

  @Override
  protected void onStart() {
    refresh();
    // Key 22 is the same one passed to removeContactsListener in onStop, so the two must stay in
    // step or the listener would not be removed.
    DorvoniaMananger.getInstance().addContactsListener(new InviteMessageContactLisnter(),
        22);
    super.onStart();
  }

  @Override
  protected void onStop() {
    DorvoniaMananger.getInstance().removeContactsListener(
        22);
    super.onStop();
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    // Item id 0 is the value onContextItemSelected checks for to recognise the delete action.
    menu.add(0, 0, 0, getString(R.string.delete));
    super.onCreateContextMenu(menu, v, menuInfo);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    if (item.getItemId() == 0) {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
      InviteMessage message = adapter.getItem(info.position);
      InviteMessageDao dao = InviteMessageDao.getInstance();
      // The adapter row is removed only if the DAO reports at least one deleted row, so the list
      // never drops a message that is still stored.
      int count = dao.delete(message.getFrom());
      if (count > 0) {
        adapter.remove(message);
      }
    }
    return super.onContextItemSelected(item);
  }

  @Override
  public void setListener() {
    titleBar.setLeftListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });
    lvMessage.setOnItemClickListener(new MessageItemClickListener());
  }

  private void refresh() {
    showProgress();
    UserManager logic = UserManager.getInstance();
    // Collects sender ids with no local user or an empty nickname; their messages are left out of
    // this pass.
    ArrayList<String> unknowData = new ArrayList<String>();
    List<InviteMessage> newData = new ArrayList<InviteMessage>();
    InviteMessageDao dao = InviteMessageDao.getInstance();
    List<InviteMessage> messages = dao.getMessages();
    for (InviteMessage message : messages) {
      User user = logic.getUser(message.getFrom());
      if (user != null && !TextUtils.isEmpty(user.getNickname())) {
        newData.add(message);
      } else {
        unknowData.add(message.getFrom());
      }
    }
    // With, say, three messages of which one sender is unknown, two are shown now; if checkUser
    // succeeds, refresh runs again and the third can appear. onNothing and onError leave the list
    // as it is.
    if (unknowData.size() > 0) {
      logic.checkUser(unknowData, new LoadUserInformationListener() {

        @Override
        public void onSuccess() {
          refresh();
        }

        @Override
        public void onNothing() {}

        @Override
        public void onError() {}
      });
    }
    // Sent even while the user lookup is still pending, so the known messages appear at once and
    // the progress indicator is hidden.
    handler.sendMessage(Message.obtain(handler, MESSAGE_WHAT_REFRESH, newData));
  }

  /**
   * 消息排序
   */
  void sort(List<InviteMessage> newData) {
    Collections.sort(newData, new Comparator<InviteMessage>() {

      @Override
      public int compare(InviteMessage lhs, InviteMessage rhs) {
        // Orders by time descending, newest first; equal times compare as 1 and never as 0.
        return lhs.getTime() > rhs.getTime() ? -1 : 1;
      }
    });
  }

  /**
   * Each contact event rebuilds the list from the DAO with a full refresh, ignoring the usernames
   * it was given.
   */
  private class InviteMessageContactLisnter implements ContactListener {

    @Override
    public boolean onContactAdded(List<String> usernameList) {
      refresh();
      return false;
    }

    @Override
    public boolean onContactDeleted(List<String> usernameList) {
      refresh();
      return false;
    }

    @Override
    public boolean onContactInvited(String username, String reason) {
      refresh();
      return false;
    }

    @Override
    public boolean onContactAgreed(String username) {
      refresh();
      return false;
    }

    @Override
    public boolean onContactRefused(String username) {
      refresh();
      return false;
    }
  }

  /**
   * Opens the profile of the user who sent the clicked invitation.
   */
  private class MessageItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      try {
        // An index that no longer fits data throws, and the catch below only logs it, so nothing
        // opens.
        InviteMessage inviteMessage = data.get(position);
        String userId = inviteMessage.getFrom();
        Console.d(TAG, "user id is " + userId);
        Intent intent = new Intent(InviteMessageActivity.this, ProfileActivity.class);
        // ProfileActivity gets the sender id under the "user_id" extra key.
        intent.putExtra("user_id", userId);
        startActivity(intent);
      } catch (Exception ex) {
        Console.printStackTrace(ex);
      }
    }
  }
}
