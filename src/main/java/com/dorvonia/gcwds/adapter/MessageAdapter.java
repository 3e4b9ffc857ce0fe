/*
 * Backs a chat ListView with an in-memory list of EMMessage and hands row creation, view types and
 * binding to MessageFactory. Every change to the list goes through a refresh call, which queues a
 * Handler message on the main looper. handleMessage then prepends, appends or replaces messages,
 * notifies the list and moves the scroll position. The list is changed only inside handleMessage,
 * and notifyDataSetChanged follows in the same call. The lock object is held both while queuing
 * and while applying.
 */
package com.dorvonia.gcwds.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.dorvonia.gcwds.adapter.message.MessageFactory;
import com.dorvonia.gcwds.adapter.message.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter{
	public static final String TAG = "MessageAdapter";
	private MessageFactory factory;
	private ListView listView;
	
	/**
	 * Its ordinal travels in Message.arg1 and is compared by ordinal. REFRESH adds no data and
	 * only triggers notifyDataSetChanged.
	 */
	public enum Direction{
		PREPEND, APPEND,INIT,REFRESH
	}
	
	private ArrayList<EMMessage> messages = new ArrayList<EMMessage>();
	/**
	 * Row position whose fillView call gets true as its last argument. It is set to the number of
	 * prepended messages so that it marks the first previously shown message, and reset to 0 on
	 * INIT.
	 */
	private int forceTimePos;
	
	public MessageAdapter(Activity context, String username, EMMessage.ChatType chatType, int screenWidth, int screenHeight, ListView listView){
		this.listView = listView;
		factory = new MessageFactory(context,this, username , chatType, screenWidth, screenHeight, listView);
	}
	
	public int getViewTypeCount(){
		return factory.getTypeCount();
	}
	
	public int getItemViewType(int position) {
        EMMessage message = getItem(position);
        return factory.getItemViewType(message);
    }

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public EMMessage getItem(int position) {
		// A position past the end gives null instead of throwing.
		return position < getCount() ? messages.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final EMMessage message = messages.get(position);
        ViewHolder holder;
        if (convertView == null) {
        	// The factory builds the view for this message's type; recycled views match because
        	// getItemViewType classifies through the same factory.
        	convertView = factory.createView(message);
        	holder = factory.getViewHolder(message,convertView);
        	convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // The previous message goes to fillView alongside the current one; the first row gets
        // null.
        EMMessage lastMsg = position >0 ? messages.get(position - 1):null;
        factory.fillView(holder, message , lastMsg , position, position == forceTimePos);
        return convertView;
    }

    private static final int HANDLER_MESSAGE_REFRESH_LIST = 1;
	private Object lock = new Object();

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			synchronized (lock) {
				if (HANDLER_MESSAGE_REFRESH_LIST == msg.what) {
					// This local list shadows the adapter's field. For REFRESH, obj is null and no
					// branch below reads it.
					List<EMMessage> messages = (List<EMMessage>) msg.obj;
                    if(msg.arg1 == Direction.APPEND.ordinal()){
						MessageAdapter.this.messages.addAll(messages);
					} else if(msg.arg1 == Direction.PREPEND.ordinal()){
						MessageAdapter.this.messages.addAll(0,messages);
						// Example: with 5 messages shown and 20 prepended, the old first message
						// moves to index 20, so forceTimePos becomes 20.
						forceTimePos = messages.size();
					} else if(msg.arg1 == Direction.INIT.ordinal()){
						MessageAdapter.this.messages.clear();
						forceTimePos = 0;
						MessageAdapter.this.messages.addAll(messages);
					}
					notifyDataSetChanged();
                    // forceBottom wins. Otherwise PREPEND restores the view near the old first
                    // row, offset by the divider height plus 48; INIT jumps to the end; APPEND
                    // scrolls smoothly to the end. REFRESH moves nothing, since obtainMessage
                    // starts with arg2 at 0.
                    if(msg.arg2 == 1){
					listView.setSelection(MessageAdapter.this.messages.size());
                    } else if(msg.arg1 == Direction.PREPEND.ordinal()){
                        listView.setSelectionFromTop(messages.size()+1, listView.getDividerHeight() + 48);
                    } else if(msg.arg1 == Direction.INIT.ordinal()){
                        listView.setSelection(MessageAdapter.this.messages.size());
                    }else if(msg.arg1 == Direction.APPEND.ordinal()){
                        listView.smoothScrollToPosition(MessageAdapter.this.messages.size());
                    }
				}
			}
		}
	};

	public void refresh(List<EMMessage> msgs, Direction direction,
			boolean forceBottom) {
		synchronized (lock) {
			// Every queued list is applied in order, so a message sent or received meanwhile stays.
			Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
            msg.arg1 = direction.ordinal();
            msg.arg2 = forceBottom ? 1 : 0;
			msg.obj = msgs;
			handler.sendMessage(msg);
		}

	}
    /**
     * Wraps the single message in a new list and never forces a scroll to the bottom.
     */
    public void refresh(EMMessage message,Direction direction){
        List<EMMessage> messages = new ArrayList<EMMessage>();
        messages.add(message);
        refresh(messages,direction,false);
    }
	/**
	 * Queues REFRESH with no list, so the handler only calls notifyDataSetChanged.
	 */
	public void refresh(){
		synchronized (lock) {
			Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
            msg.arg1 = Direction.REFRESH.ordinal();
			handler.sendMessage(msg);
		}
	}


}
