/*
 * Runs the settings screen. onCreateView inflates the layout, initViews binds each row to this
 * fragment's onClick and the two checkboxes to MusicServiceHolder, and loadSettingsValues fills in
 * the stored values. onClick dispatches on the view id to confirm dialogs, choice dialogs, system
 * intents or AppUtils helpers. The listeners of the reset-score, clear-keywords and clear-cache
 * confirms carry out the follow-up work. Both region dialogs share the regionChoices list with
 * their click handlers, which read the tapped index from the view tag. Clearing the cache runs a
 * HistoryLoadTask whose hooks clear the cache and the player session, show a message, then finish
 * the activity and exit the app.
 */
package com.qualaria.playmusic.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.facebook.UiLifecycleHelper;
import com.qualaria.playmusic.R;
import com.qualaria.playmusic.callback.TextCallback;
import com.qualaria.playmusic.config.AppConfig;
import com.qualaria.playmusic.config.AppConstants;
import com.qualaria.playmusic.data.PlayerSession;
import com.qualaria.playmusic.gui.LoadingDialog;
import com.qualaria.playmusic.model.CurrentUser;
import com.qualaria.playmusic.task.HistoryLoadListener;
import com.qualaria.playmusic.task.HistoryLoadTask;
import com.qualaria.playmusic.util.Analytics;
import com.qualaria.playmusic.util.AppUtils;
import com.qualaria.playmusic.util.ContextHelper;
import com.qualaria.playmusic.util.MessageHelper;
import com.qualaria.playmusic.util.MusicServiceHolder;

import java.util.ArrayList;

/**
 * Settings fragment contains settings for this application
 */
public class SettingsFragment extends BaseFragment implements OnClickListener {

	// ------------------------------------------------------------------
	// Private Members -
	// ------------------------------------------------------------------
	private View rootView;
	private TextView valueTimeSleepTxt, regionNameTxt, versionTxt, regionYoutubeNameTxt;
	private LinearLayout rateLayout, feedbackLayout, aboutLayout, shareLayout, regionYoutubeLayout, regionLayout,
			setTimeSleepLayout, resetScoreFavorAllSongLayout, cleanKeySearchLayout, cleanCacheLayout, numberMostListenLayout,
			selectLocationLayout, soundEffectLayout;
	/**
	 * Holds the most recently started cache-clearing task.
	 */
	private HistoryLoadTask cleanCacheTask;
	private LoadingDialog loadingDialog = null;
	private TextView valueNumberMostListenTxt, selectLocationTxt;
	private CheckBox autoCacheSongCheckBox, autoPlaySongCheckBox;
	TextCallback valueTextListener = new TextCallback() {
		@Override
		public void onTextChanged(String text) {
			valueNumberMostListenTxt.setText(text);
		}
	};

	OnClickListener emptyClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};
	/**
	 * Runs when the confirm dialog from showResetScoreDialog reports a click; it takes the dialog
	 * id from PlayerSession and shows the result message with it.
	 */
	private DialogInterface.OnClickListener resetScoreListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			int resetScoreId = PlayerSession.getInstance(activity).getResetScoreId();
			MessageHelper.showDialog(activity, resetScoreId, activity.getString(R.string.o1ld_o4smhr9fsh0rxkws3rga5dniaotbh4mrp1sq),
					activity.getString(R.string.iuxqgnexnrc7fntjhly0wv4fnmqckbmd6uioe37j2));
		}
	};

	/**
	 * Keywords are cleared before the message dialog opens, so the session has already changed by
	 * the time the message shows.
	 */
	private DialogInterface.OnClickListener cleanKeySearchListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			int cleanKeySearchId = PlayerSession.getInstance(activity).getCleanKeySearchId();
			resetKeySearch();
			MessageHelper.showDialog(activity, cleanKeySearchId,
					activity.getString(R.string.g3y0dj4or1sfi7t01kztp2a8v6tdu34w_hynpwfpb),
					activity.getString(R.string.apiowm1_tphnwxmsoblnntqdejnq9brtk_rqoij0h));
		}
	};

	/**
	 * All cache work happens in the task started by runCleanCache; this listener only starts it.
	 */
	private DialogInterface.OnClickListener cleanCacheListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			runCleanCache();
		}
	};

	private OnClickListener regionChoiceListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The tag must be an Integer set by the choice dialog. A null tag fails on unboxing,
			// and another type throws ClassCastException. It indexes the regionChoices list built
			// when this dialog opened.
			int position = (Integer) v.getTag();
			// The change is prepared before the new region is stored; clearSelection then leaves
			// only the tapped choice marked.
			AppUtils.prepareRegionChange();
			clearSelection();
			regionChoices.get(position).setSelected(true);
			// Stores the region and raises the changed flag; the name row is then updated directly
			// rather than waiting for onResume.
			MusicServiceHolder.getInstance(activity).setRegion(regionChoices.get(position));
			MusicServiceHolder.getInstance(activity).setRegionChanged(true);
			regionNameTxt.setText(regionChoices.get(position).getName());
		}
	};

	private OnClickListener regionYoutubeChoiceListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Same rule as the region handler: an Integer tag indexing the regionChoices list built
			// by showRegionYoutubeDialog().
			int position = (Integer) v.getTag();
			// Same sequence as the region handler, but writes the YouTube region and its own
			// changed flag.
			AppUtils.prepareRegionChange();
			clearSelection();
			regionChoices.get(position).setSelected(true);
			MusicServiceHolder.getInstance(activity).setRegionYoutube(regionChoices.get(position));
			MusicServiceHolder.getInstance(activity).setRegionYoutubeChanged(true);
			regionYoutubeNameTxt.setText(regionChoices.get(position).getName());
		}
	};
	/* callback for clean cache task */
	private HistoryLoadListener cleanCacheTaskCallback = new HistoryLoadListener() {

		// The task decides when each of these three hooks runs; this one deletes the app cache.
		@Override
		public void onTaskStart() {
			AppUtils.clearCache(activity);
		}

		@Override
		public void onTaskComplete() {
			int dialogId = ContextHelper.getDialogId(activity);
			MessageHelper.showDialog(activity, dialogId, activity.getString(R.string.fdq_2r9j83umwlov3rgtj0avo1xx0dshad2kk3hfs),
					activity.getString(R.string.wt1ylqqfa8x6wmhg3h44gu0lotyhpgrtl8prezrnd));
			// The activity is finished right after the message dialog is requested, and then the
			// whole app exits.
			activity.finish();
			AppUtils.exitApp();
		}

		@Override
		public void onClearPlayer() {
			// Clears the stored player session as part of the cache clean.
			PlayerSession.getInstance(activity).clearSession();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The order matters: rootView must be inflated before initViews finds views in it, and
		// loadSettingsValues writes to views that initViews looked up.
		layoutInflater = inflater;
		viewContainer = container;
		rootView = inflater.inflate(R.layout.qxbcjizmfkt5rsjmuiyn84jovy7b7zdocqxy0jy2h, container, false);

		initViews();
		loadSettingsValues();
		Analytics.init(activity);
		Analytics.trackScreen("Settings Screen_PLAYMUSIC");
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Unlike the views, the helper is created in onViewCreated, after onCreateView has
		// returned.
		uiLifecycleHelper = new UiLifecycleHelper(activity, sessionCallback);
		uiLifecycleHelper.onCreate(savedInstanceState);
	}

	/**
	 * Initializes view
	 */
	private void initViews() {
		// Only debug builds show this message on opening.
		if (AppConfig.isDebug) {
			showMessage(activity.getString(R.string.mrc_a48xgrmoxfmavumhma97_rupxeoyo22rb_ogv));
		}

		versionTxt = (TextView) rootView.findViewById(R.id.versionTxt);
		valueTimeSleepTxt = (TextView) rootView.findViewById(R.id.valueTimeSleepTxt);
		regionNameTxt = (TextView) rootView.findViewById(R.id.nameRegionTxt);
		regionLayout = (LinearLayout) rootView.findViewById(R.id.regionLayout);
		regionLayout.setOnClickListener(this);
		regionYoutubeNameTxt = (TextView) rootView.findViewById(R.id.nameRegionYoutubeTxt);
		regionYoutubeLayout = (LinearLayout) rootView.findViewById(R.id.regionYoutubeLayout);
		regionYoutubeLayout.setOnClickListener(this);
		soundEffectLayout = (LinearLayout) rootView.findViewById(R.id.soundEffectLayout);
		soundEffectLayout.setOnClickListener(this);

		rateLayout = (LinearLayout) rootView.findViewById(R.id.rateLayout);
		rateLayout.setOnClickListener(this);
		shareLayout = (LinearLayout) rootView.findViewById(R.id.shareLayout);
		shareLayout.setOnClickListener(this);
		feedbackLayout = (LinearLayout) rootView.findViewById(R.id.feedbackLayout);
		feedbackLayout.setOnClickListener(this);
		aboutLayout = (LinearLayout) rootView.findViewById(R.id.aboutLayout);
		aboutLayout.setOnClickListener(this);
		setTimeSleepLayout = (LinearLayout) rootView.findViewById(R.id.setTimeSleepLayout);
		setTimeSleepLayout.setOnClickListener(this);
		resetScoreFavorAllSongLayout = (LinearLayout) rootView.findViewById(R.id.resetScoreFavorAllSongLayout);
		resetScoreFavorAllSongLayout.setOnClickListener(this);
		cleanKeySearchLayout = (LinearLayout) rootView.findViewById(R.id.cleanKeySearchLayout);
		cleanKeySearchLayout.setOnClickListener(this);
		cleanCacheLayout = (LinearLayout) rootView.findViewById(R.id.cleanCacheSongLayout);
		cleanCacheLayout.setOnClickListener(this);
		numberMostListenLayout = (LinearLayout) rootView.findViewById(R.id.numberMostListenLayout);
		numberMostListenLayout.setOnClickListener(this);
		selectLocationLayout = (LinearLayout) rootView.findViewById(R.id.selectLocationLayout);
		selectLocationLayout.setOnClickListener(this);
		valueNumberMostListenTxt = (TextView) rootView.findViewById(R.id.valueNumberMostListenTxt);
		selectLocationTxt = (TextView) rootView.findViewById(R.id.selectLocationTxt);
		autoCacheSongCheckBox = (CheckBox) rootView.findViewById(R.id.autoCacheSongCheckBox);
		// Each box is set from the stored value before its listener is attached, so the initial
		// setChecked does not write that value back.
		autoCacheSongCheckBox.setChecked(MusicServiceHolder.getInstance(activity).isAutoCacheSong());
		autoCacheSongCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MusicServiceHolder.getInstance(activity).setAutoCacheSong(autoCacheSongCheckBox.isChecked());
				// After storing, the public constant is reloaded from the holder, so both hold the
				// same auto-cache flag.
				AppConstants.autoCacheSongEnabled = MusicServiceHolder.getInstance(activity).isAutoCacheSong();
			}
		});
		autoPlaySongCheckBox = (CheckBox) rootView.findViewById(R.id.autoPlaySongCheckBox);
		autoPlaySongCheckBox.setChecked(MusicServiceHolder.getInstance(activity).isAutoPlaySong());
		autoPlaySongCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MusicServiceHolder.getInstance(activity).setAutoPlaySong(autoPlaySongCheckBox.isChecked());
			}
		});

	}

	/**
	 * Loads settings values
	 */
	private void loadSettingsValues() {
		// If the package lookup throws, "1.0" is shown; the version is appended to whatever label
		// text the layout gave versionTxt.
		String version = "1.0";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (Exception e) {}
		versionTxt.setText(versionTxt.getText() + version);
		// A stored count of 0 is treated as unset: the default from AppConstants is saved first,
		// and the saved value is then shown.
		if (MusicServiceHolder.getInstance(activity).getNumberMostListen() == 0) {
			MusicServiceHolder.getInstance(activity).setNumberMostListen(AppConstants.defaultNumberMostListen);
		}
		valueNumberMostListenTxt.setText(String.valueOf(MusicServiceHolder.getInstance(activity).getNumberMostListen()));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Region names are reloaded on each resume, so the rows match the values currently stored
		// in MusicServiceHolder.
		regionNameTxt.setText(MusicServiceHolder.getInstance(activity).getRegion().getName());
		regionYoutubeNameTxt.setText(MusicServiceHolder.getInstance(activity).getRegionYoutube().getName());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Pressing home closes the whole activity and returns false, so the superclass is not
			// called for it.
			activity.finish();
			return false;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rateLayout:
			rateApp();
			break;
		case R.id.shareLayout:
			shareApp();
			break;
		case R.id.feedbackLayout:
			sendFeedback();
			break;
		case R.id.regionLayout:
			showRegionDialog();
			break;
		case R.id.setTimeSleepLayout:
			onSleepTimerClick();
			break;
		case R.id.regionYoutubeLayout:
			showRegionYoutubeDialog();
			break;
		case R.id.resetScoreFavorAllSongLayout:
			showResetScoreDialog();
			break;
		case R.id.cleanKeySearchLayout:
			showCleanKeySearchDialog();
			break;
		case R.id.cleanCacheSongLayout:
			showCleanCacheDialog();
			break;
		case R.id.aboutLayout:
			AppUtils.showAbout(activity);
			break;
		case R.id.soundEffectLayout:
			openSoundEffects();
			break;
		// These two rows are clickable but take no action.
		case R.id.numberMostListenLayout:
			doNothing();
			break;
		case R.id.selectLocationLayout:
			doNothing();
			break;
		default:
			break;
		}

	}

	/**
	 * Empty click handler
	 */
	private void doNothing() {

	}

	/**
	 * Processes clicking on sleep timer
	 */
	private void onSleepTimerClick() {
		openSleepTimer();

	}

	/**
	 * Shows reset score dialog
	 */
	private void showResetScoreDialog() {
		AppUtils.showConfirmDialog(activity, getString(R.string.hkxrdl17csmp6qgohz_5opgejgd6b3f4rcic01tfv),
				getString(R.string.plzyv_sbc0pbe6zk699jntlj2og0eunw127ss3d14), true, resetScoreListener);
	}

	/**
	 * Shows clean key search dialog
	 */
	private void showCleanKeySearchDialog() {
		AppUtils.showConfirmDialog(activity, getString(R.string.wtgo6u6aoattr2tna1up2tld4ehyymo_27ta2kv9r),
				getString(R.string.c6j2bg7d6xqmzvp7hpvlmhh83eh5fjkbxu6yc09oy), true, cleanKeySearchListener);
	}

	/**
	 * Shows clean cache dialog
	 */
	private void showCleanCacheDialog() {
		AppUtils.showConfirmDialog(activity, getString(R.string.ilfa9mru0t67t7cfbz5n0sk6811vwg8psfug8b7m2),
				getString(R.string.xxor7pstsj6mr3mlpooq6qdaj9e56vxtossqtnsz5), true, cleanCacheListener);
	}

	/**
	 * Displays dialog for user to choice his region
	 */
	private void showRegionDialog() {
		// Both region dialogs share regionChoices and rebuild it on every open. A click tag
		// therefore always refers to the list of the dialog currently shown.
		regionChoices = buildRegionChoices();
		AppUtils.showChoiceDialog(activity, getString(R.string.x3hvjn0lslz5wuozf82cfjte9hedh74i28rrg4had), regionChoices, regionChoiceListener);
	}

	/**
	 * Displays dialog for user to choice his region youtube
	 */
	private void showRegionYoutubeDialog() {
		// Choices are built from the stored app region, not the YouTube one, so that region is the
		// one marked when this dialog opens.
		regionChoices = buildRegionChoices();
		AppUtils.showChoiceDialog(activity, getString(R.string.qpvqb59jise79bxfrbek7g92864grenb41ugdmsm8), regionChoices,
				regionYoutubeChoiceListener);
	}

	/**
	 * Opens the audio effect control panel
	 */
	private void openSoundEffects() {
		Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
		PackageManager manager = activity.getPackageManager();
		// Starts the panel only if some activity resolves the intent; no handler and a failed
		// start both show the same toast. The request code is 13.
		ResolveInfo info = manager.resolveActivity(intent, 0);
		if (info != null) {
			try {
				startActivityForResult(intent, 13);
			} catch (Exception e) {
				MessageHelper.showToast(activity, R.string.hieokvn_6jrauqyl_29kytmx3cavbiyzi3qkab0k6);
			}
		} else {
			MessageHelper.showToast(activity, R.string.hieokvn_6jrauqyl_29kytmx3cavbiyzi3qkab0k6);
		}
	}
	/**
	 * Runs task to clear cache
	 */
	private void runCleanCache() {
		cleanCacheTask = new HistoryLoadTask(cleanCacheTaskCallback);
		cleanCacheTask.execute();
	}

	/**
	 * Opens this app's store page
	 */
	private void rateApp() {
		// Opens the store page through a market: URI built from this package's name.
		AppUtils.openUrl(activity, "market://details?id=" + activity.getPackageName());
	}

	/**
	 * Shares the app's store link as text
	 */
	private void shareApp() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Shares the same market: URI as plain text through a chooser.
		intent.putExtra(Intent.EXTRA_TEXT, "market://details?id=" + activity.getPackageName());
		startActivity(Intent.createChooser(intent, getString(R.string.frag_share)));
	}

	/**
	 * Opens a mail app for feedback
	 */
	private void sendFeedback() {
		// A bare "mailto:" sets no recipient or subject; it only limits the chooser to apps that
		// handle mail links.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		startActivity(Intent.createChooser(intent, getString(R.string.frag_feedback)));
	}

	/**
	 * Shows the sleep timer choices; the chosen one is shown in the row
	 */
	private void openSleepTimer() {
		AppUtils.showSleepTimer(activity, new TextCallback() {
			@Override
			public void onTextChanged(String text) {
				valueTimeSleepTxt.setText(text);
			}
		});
	}

	/**
	 * Unselects all region choices
	 */
	private void clearSelection() {
		// Unmarks every entry in the list shared by both region dialogs.
		for (CurrentUser choice : regionChoices) {
			choice.setSelected(false);
		}
	}

	/**
	 * Builds the region choices with the stored region marked
	 */
	private ArrayList<CurrentUser> buildRegionChoices() {
		// AppUtils builds a new list on each call, given the stored region so that it can be shown
		// as chosen.
		return AppUtils.buildChoices(activity, MusicServiceHolder.getInstance(activity).getRegion());
	}

	/**
	 * Clears saved search keywords
	 */
	private void resetKeySearch() {
		// Clears the saved search keywords kept in PlayerSession.
		PlayerSession.getInstance(activity).clearKeywords();
	}

	/**
	 * Shows the text through MessageHelper on the host activity.
	 */
	private void showMessage(String message) {
		MessageHelper.showMessage(activity, message);
	}

}
