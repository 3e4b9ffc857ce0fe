/*
 * Hosts two switchable child panes, a VideoFragment and a DownloadFragment, in one content area,
 * with a tab strip whose underline and text colors mark the selected pane. On activity creation it
 * finds its views, adds both panes once and selects the VideoFragment tab. The delete icon works
 * only while the download tab is selected: it swaps in the delete title bar when the download pane
 * accepts deletion, and the complete button swaps back and tells the pane to finish. Stopping the
 * fragment restores the normal title bar.
 */
package com.dorvonia.gcwds.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.SearchActivity;
import com.dorvonia.gcwds.fragment.video.DownloadFragment;
import com.dorvonia.gcwds.fragment.video.VideoFragment;
import com.dorvonia.gcwds.framework.BaseFragment;
import com.dorvonia.gcwds.view.TitleBarDeleteView;

public class WatchFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Normal title bar
	 */
	private TitleBarDeleteView titlebar;
	/**
	 * Title bar shown while editing the download list
	 */
	private RelativeLayout delete_titlebar;
	/**
	 * Button that finishes the delete mode
	 */
	private Button delete_complete;

	/**
	 * Music fragment
	 */
	private VideoFragment music;
	/**
	 * Music line click area
	 */
	private RelativeLayout music_line;
	/**
	 * Team fragment
	 */
	private DownloadFragment downloadFragment;
	/**
	 * Team line click area
	 */
	private RelativeLayout team_line;

	/**
	 * Music and team switching object
	 */
	private Fragment[] fragments;

	/**
	 * Music and team bottom lines, recolored on switching
	 */
	private View rightBottomLine, leftBottomLine;

	private TextView music_text, team_text;

	/**
	 * True while the download pane is shown; it gates the delete and complete actions in onClick.
	 */
	private boolean isTeamSelected = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		titlebar = (TitleBarDeleteView) getView().findViewById(R.id.titlebar);
		titlebar.setLeftImg(R.drawable.ic_master);
		titlebar.setRightImg(R.drawable.ic_search);
		music_line = (RelativeLayout) getView().findViewById(R.id.music_line);
		team_line = (RelativeLayout) getView().findViewById(R.id.team_line);
		music_line.setOnClickListener(this);
		team_line.setOnClickListener(this);
		rightBottomLine = (View) getView().findViewById(R.id.rightBottomLine);
		leftBottomLine = (View) getView().findViewById(R.id.leftBottomLine);
		music_text = (TextView) getView().findViewById(R.id.music_text);
		team_text = (TextView) getView().findViewById(R.id.team_text);
		delete_titlebar = (RelativeLayout) getView().findViewById(
				R.id.delete_titlebar);
		delete_complete = (Button) getView().findViewById(R.id.delete_complete);
		delete_complete.setOnClickListener(this);

		titlebar.setRightImgListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SearchActivity.getSearchActivity(getActivity());
			}
		});

		titlebar.setDeleteListener(this);

		fragments = new Fragment[2];
		// Panes are created only if absent, so a rerun of onActivityCreated on this instance
		// reuses them.
		if (music == null) {
			music = new VideoFragment();
		}
		fragments[0] = music;
		if (downloadFragment == null) {
			downloadFragment = new DownloadFragment();
		}
		fragments[1] = downloadFragment;

		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		// Adding only panes that are not yet attached keeps the same fragment from being added to
		// the container twice.
		if (!downloadFragment.isAdded()) {
			ft.add(R.id.content, downloadFragment);
		}
		if (!music.isAdded()) {
			ft.add(R.id.content, music);
		}
		// This initial hide and show is overridden by the click below, which runs musicSelected
		// and leaves the VideoFragment pane visible with the delete icon hidden.
		ft.hide(music).show(downloadFragment).commit();
		music_line.performClick();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_watch, container, false);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Resets the title bars so delete mode does not persist after the fragment stops.
		titlebar.setVisibility(View.VISIBLE);
		delete_titlebar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.music_line:
			musicSelected();
			break;

		case R.id.team_line:
			teamSelected();
			break;

		case R.id.titlebar_deleteimg:
			if (isTeamSelected) {
				// Delete mode is entered only if the download pane reports that a deletion
				// selection began.
				if (downloadFragment.deleteSelected()) {
					titlebar.setVisibility(View.GONE);
					delete_titlebar.setVisibility(View.VISIBLE);
				}
			}
			break;

		case R.id.delete_complete:
			if (isTeamSelected) {
				titlebar.setVisibility(View.VISIBLE);
				delete_titlebar.setVisibility(View.GONE);
				// The title bars are restored before the pane finishes its selection.
				downloadFragment.completeSelected();
			}
			break;

		}
	}

	/**
	 * Select the music section
	 */
	private void musicSelected() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ft.show(music).hide(downloadFragment).commit();
		// The selected tab gets color_54b9f9 on its underline and text and the other tab gets
		// color_aaaaaa; teamSelected mirrors this.
		rightBottomLine.setBackgroundColor(getResources().getColor(
				R.color.color_aaaaaa));
		leftBottomLine.setBackgroundColor(getResources().getColor(
				R.color.color_54b9f9));
		music_text.setTextColor(getResources().getColor(R.color.color_54b9f9));
		team_text.setTextColor(getResources().getColor(R.color.color_aaaaaa));
		titlebar.hideDeleteIcon();
		isTeamSelected = false;
	}

	/**
	 * Selected team
	 */
	private void teamSelected() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ft.show(downloadFragment).hide(music).commit();
		rightBottomLine.setBackgroundColor(getResources().getColor(
				R.color.color_54b9f9));
		leftBottomLine.setBackgroundColor(getResources().getColor(
				R.color.color_aaaaaa));
		music_text.setTextColor(getResources().getColor(R.color.color_aaaaaa));
		team_text.setTextColor(getResources().getColor(R.color.color_54b9f9));
		titlebar.showDeleteIcon();
		isTeamSelected = true;
	}

	/**
	 * Callbacks a pane can offer its host; the boolean from deleteSelected says whether delete
	 * mode should begin.
	 */
	public interface tabChange {

		/**
		 * Called when the fragment becomes invisible
		 */
		void fragmentStop();

		/**
		 * Finish the selection operation
		 */
		void completeSelected();

		/**
		 * Select the deletion operation
		 */
		boolean deleteSelected();
	}
}
