/*
 * Shows a strip of days and, for the chosen day, a per-channel list of episodes. onCreateView
 * wires both adapters to this fragment, scrolls the day strip near the selected day and starts
 * ScheduleLoader for it. onScheduleLoaded stores the channels, and setDetails then builds the
 * channel logo row and fills the list with the selected channel's episodes. setDetails also
 * restarts a main-thread runnable that, while today is selected, scrolls once to the running
 * episode and re-posts itself every minute. selectedChannelPosition, scheduleChannels and
 * shouldScrollToRunningPosition are shared between these steps; onStop cancels the runnable.
 */
package nat.geo.play2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nat.geo.play2.R;
import nat.geo.play2.ShowDetailsActivity;
import nat.geo.play2.VideoEpisodeActivity;
import nat.geo.play2.adapters.Schedule.DaysAdapter;
import nat.geo.play2.adapters.Schedule.ScheduleAdapter;
import nat.geo.play2.interfaces.ScheduleContentSelectedInterface;
import nat.geo.play2.interfaces.ScheduleLoaderInterface;
import nat.geo.play2.loader.ScheduleLoader;
import nat.geo.play2.model.Channel;
import nat.geo.play2.model.Episode;
import nat.geo.play2.model.GoogleCustomDimen;
import nat.geo.play2.model.Schedule.ScheduleChannel;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.AppSettings;
import nat.geo.play2.util.GoogleTracker;
import nat.geo.play2.util.TimeUtils;
import nat.geo.play2.util.TranslationManager;
import nat.geo.play2.widget.controls.RecyclerViewList;
import nat.geo.play2.widget.controls.RefreshProgressBar;

public class ScheduleFragment extends _BaseFragment implements ScheduleContentSelectedInterface, ScheduleLoaderInterface
{
	private static final String DIALOG_TAG_INFO = "info_dialog";
	/**
	 * Milliseconds between runs of the repeating runnable: 60000 ms is one minute.
	 */
	private static final int SCHEDULE_UPDATE_INTERVAL = 60000;

	private boolean isTablet;
	/**
	 * Index into scheduleChannels. setDetails resets it to 0 when out of range: with three
	 * channels and position 2 selected, a reload with two channels falls back to 0.
	 */
	private int selectedChannelPosition;
	private int selectedDay;

	private View rootView;
	private Handler handler;
	private RefreshProgressBar refreshBar;
	private View bottomGradient;
	private LinearLayout channelsContainer;
	private LinearLayout channelsList;
	private ImageView scrollLeft;
	private ImageView scrollRight;

	private RecyclerViewList daysListView;
	private LinearLayoutManager daysListViewManager;
	private DaysAdapter daysAdapter;

	private RecyclerViewList scheduleListView;
	private LinearLayoutManager scheduleListViewManager;
	private ScheduleAdapter scheduleAdapter;

	/**
	 * Raised by setDetails and cleared by the runnable, so the list jumps to the running episode
	 * once per load rather than every minute.
	 */
	private boolean shouldScrollToRunningPosition;
	private ArrayList<ScheduleChannel> scheduleChannels;

    boolean isVisited=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		isTablet = getResources().getBoolean(R.bool.isTablet);

		selectedChannelPosition = 0;

		rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
		// Bound to the main looper so the runnable runs on the UI thread, where it touches the
		// list views.
		handler = new Handler(Looper.getMainLooper());
		refreshBar = (RefreshProgressBar)rootView.findViewById(R.id.refreshBar);
		bottomGradient = rootView.findViewById(R.id.bottom_gradient);
		daysListView = (RecyclerViewList)rootView.findViewById(R.id.daysListView);
		daysListViewManager = (LinearLayoutManager)daysListView.getLayoutManager();
		daysAdapter = new DaysAdapter(getActivity().getApplicationContext());
		daysAdapter.setListener(this);
		daysListView.setAdapter(daysAdapter);
		// How many days to show before the selected one: two on tablets, one on phones.
		int offset;
		if(isTablet)
		{
			offset = 2;
		}
		else
		{
			offset = 1;
		}
		// Selected day 5 on a tablet places item 3 80 px from the start. Selected day 1 gives -1,
		// so the strip scrolls straight to day 1 instead.
		if(daysAdapter.getSelectedDayPosition() - offset >= 0)
		{
			daysListViewManager.scrollToPositionWithOffset(daysAdapter.getSelectedDayPosition() - offset, 80);
		}
		else
		{
			daysListViewManager.scrollToPosition(daysAdapter.getSelectedDayPosition());
		}

		scheduleListView = (RecyclerViewList)rootView.findViewById(R.id.scheduleListView);
		scheduleListViewManager = (LinearLayoutManager)scheduleListView.getLayoutManager();
		scheduleAdapter = new ScheduleAdapter(getActivity().getApplicationContext());
		scheduleAdapter.setListener(this);
		scheduleListView.setAdapter(scheduleAdapter);

		channelsContainer = (LinearLayout)rootView.findViewById(R.id.channelsContainer);
		channelsList = (LinearLayout)rootView.findViewById(R.id.channelsList);

		scrollLeft = (ImageView)rootView.findViewById(R.id.left_arrow_imageView);
		scrollRight = (ImageView)rootView.findViewById(R.id.right_arrow_imageView);

		if(scrollLeft != null)
		{
			scrollLeft.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The left arrow steps back a week, clamped at the first day: day 10 goes to 3
					// and day 4 goes to 0; it does nothing on day 0.
					if(daysAdapter.getSelectedDayPosition() != 0)
					{
						if(daysAdapter.getSelectedDayPosition() - 7 >= 0)
						{
							selectDay(daysAdapter.getSelectedDayPosition() - 7);
						}
						else
						{
							selectDay(0);
						}
					}
				}
			});
		}

		if(scrollRight != null)
		{
			scrollRight.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The right arrow steps forward a week, clamped at the last day: with 14 days,
					// day 3 goes to 10 and day 10 goes to 13; it does nothing on the last day.
					if(daysAdapter.getSelectedDayPosition() != daysAdapter.getItemCount() - 1)
					{
						if(daysAdapter.getSelectedDayPosition() + 7 < daysAdapter.getItemCount())
						{
							selectDay(daysAdapter.getSelectedDayPosition() + 7);
						}
						else
						{
							selectDay(daysAdapter.getItemCount() - 1);
						}
					}
				}
			});
		}

		// The first load uses whatever day the days adapter starts with as selected.
		loadSchedule(daysAdapter.getSelectedDay());

		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if(!isVisited) {
				isVisited=true;
				GoogleTracker.trackScreens(GoogleTracker.ScreenNames.SCHEDULE.getName(),GoogleCustomDimen.buildCustomDimensions());

			}
		}else{
			isVisited=false;
		}
	}

	private void setDetails()
	{
		refreshBar.hide();
		// Hidden on every refresh; setChannelsList shows it again only when there is more than one
		// channel.
		channelsContainer.setVisibility(View.GONE);

		// A null or empty result hides the list and does not restart the runnable; any pending run
		// was already cancelled by onStop or a previous setDetails.
		if(scheduleChannels == null || scheduleChannels.size() == 0)
		{
			scheduleListView.setVisibility(View.GONE);
		}
		else
		{
			scheduleListView.setVisibility(View.VISIBLE);

			if(selectedChannelPosition >= scheduleChannels.size())
			{
				selectedChannelPosition = 0;
			}

			ArrayList<Channel> channels = new ArrayList<Channel>();
			for(ScheduleChannel sChannel : scheduleChannels)
			{
				channels.add(sChannel.channel);
			}
			setChannelsList(channels);

			// The list contents are about to be replaced, so the scroll position and expanded rows
			// from the previous channel or day are reset.
			scheduleListViewManager.scrollToPositionWithOffset(0, 0);
			scheduleAdapter.clearExpandedPositions();
			scheduleAdapter.setItemsList(scheduleChannels.get(selectedChannelPosition).episodes);

			// isToday() reads the items just set above, so it must run after setItemsList. A
			// running position of -1 means there is nothing to scroll to.
			if(daysAdapter.isTodaySelected(isToday()) && scheduleAdapter.getRunningPosition() != -1)
			{
				shouldScrollToRunningPosition = true;
			}

			// Runs immediately, in place of any loop already pending. While today stays selected, it
			// keeps posting itself again.
			handler.removeCallbacks(runnable);
			runnable.run();
		}
	}

	private boolean isToday()
	{
		// Returns true when at least one item airs after the time from TimeUtils.getCurrentDay();
		// the loop does not stop early, and an empty adapter gives false.
		Date currentTime = TimeUtils.getCurrentDay().getTime();
		boolean isToday = false;
		for(int i = 0; i < scheduleAdapter.getItemCount(); i++)
		{
			if(scheduleAdapter.getItem(i).getAiringDate().after(currentTime))
			{
				isToday = true;
			}
		}

		return isToday;
	}

	// While today is shown, scrolls once to the running item and re-schedules itself every interval
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// When another day is selected the runnable neither scrolls nor re-posts, which ends
			// the repeating loop.
			if(daysAdapter.isTodaySelected(isToday()))
			{
				int runningPosition = scheduleAdapter.getRunningPosition();
				if(shouldScrollToRunningPosition)
				{
					scheduleListViewManager.scrollToPositionWithOffset(runningPosition, 0);
					shouldScrollToRunningPosition = false;
				}

				handler.postDelayed(runnable, SCHEDULE_UPDATE_INTERVAL);
			}
		}
	};

	/**
	 * Shared by the arrow buttons and onDaySelected: updates the adapter's selection, reloads the
	 * schedule for that date and brings the day into view.
	 */
	private void selectDay(int position)
	{
		daysAdapter.selectDay(position);
		Date selectedDate = daysAdapter.getItem(position);
		loadSchedule(selectedDate);
		daysListViewManager.scrollToPosition(position);
	}

	public void loadSchedule(Date date)
	{
		// The refresh bar shown here is hidden again by setDetails or onScheduleFailed.
		refreshBar.show();
		// The loader receives the date as a string formatted by TimeUtils' international
		// formatter.
		SimpleDateFormat sdf = TimeUtils.getSimpleFormatterInternational();
		ScheduleLoader.start(sdf.format(date), this);
	}

	private void setChannelsList(ArrayList<Channel> channels)
	{
		if(channels.size() > 1)
		{
			channelsContainer.setVisibility(View.VISIBLE);
		}

		// The row is rebuilt from scratch on every setDetails, so the selected logo always matches
		// selectedChannelPosition.
		channelsList.removeAllViews();

		for(int ii = 0; ii < channels.size(); ii++)
		{
			// A final copy is needed by the click listener. A click stores the index and re-runs
			// setDetails, which rebuilds this row and swaps the episode list without reloading.
			final int position = ii;
			Channel item = channels.get(position);

			ImageView imageView = new ImageView(getActivity().getApplicationContext());
			imageView.setPadding((int)getActivity().getResources().getDimension(R.dimen.ngp_margin_m), 0, (int)getActivity().getResources().getDimension(R.dimen.ngp_margin_m), 0);

			// A channel without a logo URL still gets a blank, clickable slot.
			if(!TextUtils.isEmpty(item.bugURL))
			{
				Picasso.with(getActivity().getApplicationContext()).load(item.bugURL).fit().centerInside().into(imageView);
			}

			imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					selectedChannelPosition = position;
					setDetails();
				}
			});
			imageView.setBackground(getResources().getDrawable(R.drawable.d_schedule_channel_background));

			imageView.setSelected(position == selectedChannelPosition);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)getActivity().getResources().getDimension(R.dimen.ngp_schedule_channel_width), LinearLayout.LayoutParams.MATCH_PARENT);
			channelsList.addView(imageView, lp);
		}

	}

	@Override
	public void onStop()
	{
		super.onStop();

		// The handler is null if onCreateView never ran.
		if(handler != null)
		{
			handler.removeCallbacks(runnable);
		}
	}

	@Override
	public void onDaySelected(int position)
	{
		selectDay(position);
	}

	@Override
	public void onInfoSelected(Episode episode, int position)
	{
		// Any existing info dialog with the same tag is removed first. Tablets then show the new
		// one as a dialog, while phones add it over android.R.id.content. On phones the add
		// happens only while this transaction is still empty, so it happens only when no earlier
		// dialog was removed through it.
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		ScheduleInfoDialogFragment fragment = (ScheduleInfoDialogFragment)getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_INFO);
		if(fragment != null)
		{
			transaction.remove(fragment).commit();
		}
		fragment = ScheduleInfoDialogFragment.newInstance(episode, position);
		if(isTablet)
		{
			fragment.show(getActivity().getSupportFragmentManager(), DIALOG_TAG_INFO);
		}
		else
		{
			if(transaction.isEmpty())
			{
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.add(android.R.id.content, fragment, DIALOG_TAG_INFO).commit();
			}
		}
	}

	@Override
	public void onRowStateChanged(int position, boolean isExpanded)
	{
		// Tablets only. The bottom gradient fades out when the last visible row is expanded and
		// fades back in for any other change.
		if(isTablet)
		{
			if(position == scheduleListViewManager.findLastVisibleItemPosition())
			{
				if(isExpanded)
				{
					bottomGradient.animate().alpha(0.0f).setDuration(250);
				}
				else
				{
					bottomGradient.animate().alpha(1.0f).setDuration(250);
				}
			}
			else
			{
				bottomGradient.animate().alpha(1.0f).setDuration(250);
			}
		}
	}

	@Override
	public void onReminderSelected(Episode episode, int position)
	{
		// AppSettings decides from the id, type and availability date. When allowed, a reminder is
		// stored in the current profile for the availability date; otherwise a translated toast is
		// shown.
		if(AppSettings.canSetReminder(episode.id, AppConstants.ProfileItemType.EPISODE, episode.getAvailableDate()))
		{
			AppManager.getCurrentProfile().addReminder(episode.id, episode.availableDate, AppConstants.ReminderType.AVAILABILITY);
		}
		else
		{
			Toast.makeText(getActivity().getApplicationContext(), TranslationManager.getTString(R.string.can_not_add_reminder), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPlaySelected(Episode episode, int position)
	{
		Intent intent = new Intent(getActivity(), VideoEpisodeActivity.class);
		intent.putExtra("episodeId", episode.id);
		intent.putExtra("section", AppConstants.AdSections.SECTION_OTHER.getValue());
		startActivity(intent);
	}

	@Override
	public void onShowLinkSelected(int showId)
	{
		Intent intent = new Intent(getActivity(), ShowDetailsActivity.class);
		intent.putExtra("showId", showId);
		startActivity(intent);
	}

	@Override
	public void onScheduleLoaded(ArrayList<ScheduleChannel> scheduleChannels)
	{
		// The new channels are stored before setDetails runs, because setDetails reads the field
		// and not the argument.
		this.scheduleChannels = scheduleChannels;
		setDetails();
	}

	@Override
	public void onScheduleFailed(String errorMessage)
	{
		// On failure the previous list and channels stay on screen, and only the progress bar is
		// hidden.
		refreshBar.hide();
		Toast.makeText(AppManager.getContext(), errorMessage, Toast.LENGTH_SHORT).show();
	}
}
