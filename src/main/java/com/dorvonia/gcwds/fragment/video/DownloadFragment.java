/*
 * Lists the download tasks held by VideoDownloadManager and acts on taps according to a two-value
 * mode flag. In preview mode, a tap opens a finished video in TbsVideo or pauses or starts an
 * unfinished download. In delete mode, a tap asks for confirmation and then removes the service
 * task, the saved task and the file. While resumed, the fragment is registered as the manager's UI
 * so the manager can call refresh; the tab callbacks at the end switch the mode and pass it to the
 * adapter.
 */
package com.dorvonia.gcwds.fragment.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.adapter.DownLoadAdapter;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.fragment.WatchFragment;
import com.dorvonia.gcwds.framework.BaseFragment;
import com.dorvonia.gcwds.logic.DialogLogic;
import com.dorvonia.gcwds.logic.VideoDownloadManager;
import com.dorvonia.gcwds.logic.video.VideoTask;
import com.dorvonia.gcwds.helper.NetworkHelper;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.gcwds.util.ViewUtils;
import com.dorvonia.lib.download.DownloadService;
import com.dorvonia.lib.download.Status;
import com.tencent.smtt.sdk.TbsVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 下载列表界面
 */
public class DownloadFragment extends BaseFragment implements
View.OnClickListener, WatchFragment.tabChange,DownloadService.DownloadUi {
	private DownLoadAdapter adapter;
	private ListView listview;
	private List<VideoTask> list = new ArrayList<VideoTask>();
	private TextView nodata_text;
	/**
	 * The flag is compared with the two fields below rather than with literals. isPreview is false
	 * and isDelete is true, so state == isPreview holds exactly when state is false.
	 */
	private boolean state = false;//true下载管理状态；false视频预览状态
	private boolean isDelete = true;//对应下载管理状态
	private boolean isPreview = false;//对应视频预览状态

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = ViewUtils.inflaterView(getActivity(), null,
				R.layout.fragment_download);
		nodata_text = (TextView) v.findViewById(R.id.nodata_text);
		listview = (ListView) v.findViewById(R.id.lv_video);
		// The adapter gets this same list instance, so after initData clears and refills it,
		// adapter.refresh shows the new contents.
		adapter = new DownLoadAdapter(getActivity(), list,state);
		listview.setAdapter(adapter);
		// This runs after nodata_text is looked up, because initData sets that view's visibility.
		initData();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				final VideoTask task = (VideoTask) adapter.getItem(position);
				if (task != null) {
					if (state == isPreview) {
						if (task.isComplete()) {
							TbsVideo.openVideo(getActivity(), task.getPath(),null);
						}else{
							if(!NetworkHelper.isNetworkConnected()){
								UserToast.show(getActivity(),"您当前没有连接任何网络,无法下载");

							}else{
								// RUNNING pauses the download, while PAUSED, PENDING and FAILED
								// start it; any other status leaves the tap without effect.
								if(task.getDownloadItem().getStatus()==Status.RUNNING){
									try {
										task.getDownloadItem().pause();
									  } catch (Exception e) {
									     e.printStackTrace();
										}
								}else if(task.getDownloadItem().getStatus()==Status.PAUSED||
										task.getDownloadItem().getStatus()==Status.PENDING||
							task.getDownloadItem().getStatus()==Status.FAILED){
							        try {
										 task.getDownloadItem().start();
								      } catch (Exception e) {
									      e.printStackTrace();
									      } 
								}

							}


						}
					}else{//删除
						new DialogLogic.ConfirmBuilder(getActivity())
						.setTitle("确认删除视频：")
						.setMessage(task.getName())
						.setConfirm("删除", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//去除下载任务
								try {
									// Each removal step has its own try, so a failure in the
									// service or the manager still lets the later steps delete the
									// file and refresh the list.
									DownloadService.remove(task.getType(), task.getTaskId());
								} catch (Exception e) {
									e.printStackTrace();
								}
								//从保存的任务列表中移除
								try {
									VideoDownloadManager.getInstance().removeTask(task.getTaskId());
								} catch (Exception e) {
									e.printStackTrace();
								}
								//删除文件
								deleteVideo(task.getPath());
								//刷新
								refresh();
							}
						}).show();
					}
				}
			}
		});
		return v;
	}

	/**
	 * 删除视频文件
	 * @param videoPath --文件绝对路径
	 */
	private void deleteVideo(String videoPath) {
		try {
			// A missing file is skipped, and the boolean result of delete is ignored.
			File mVideoFile = new File(videoPath);
			if (mVideoFile.exists()) {
				mVideoFile.delete();
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		list.clear();
		// The list is rebuilt from the manager's map values, in the order its key set iterates.
		// With an empty map, the no-data text is shown.
		Set<String> key = VideoDownloadManager.getInstance().getAll().keySet();
		Iterator<String> iterator = key.iterator();
		while (iterator.hasNext()) {
			final VideoTask item = VideoDownloadManager.getInstance().getAll().get(iterator.next());
			list.add(item);
		}
		if (list.size() > 0) {
			nodata_text.setVisibility(View.GONE);
		} else {
			nodata_text.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration lasts only while the fragment is resumed; onPause clears it again. The
		// refresh here picks up changes made while the fragment was hidden.
		VideoDownloadManager.getInstance().setUi(this);
		refresh();
	}

	@Override
	public void onPause() {
		VideoDownloadManager.getInstance().setUi(null);
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void refresh() {
		initData();
		adapter.refresh();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean deleteSelected() {
		//列表为空时恢复状态
		if (list.size()==0) {
			state = isPreview;
		}else{
			state = isDelete;
		}
		adapter.setDelete(state);
		refresh();
		return state;
	}
	
	@Override
	public void completeSelected() {
		state = isPreview;
		adapter.setDelete(state);
		refresh();
	}

	@Override
	public void fragmentStop() {
		state = isPreview;
		adapter.setDelete(state);
		refresh();
	}
}
