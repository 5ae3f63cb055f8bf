/*
 * Base for preference screens that pass an AlarmBundle, which holds the shared AppSettings, to and
 * from other settings activities through intents, and that turn billing results into unlocked
 * features. Started screens receive the bundle in their intent. Their OK results are read back
 * into it and the UI is refreshed, except for request code 900, which goes to the listener given
 * to launch. Purchases are acknowledged asynchronously, marked unlocked in the app preferences,
 * and reported through flags that checkAsyncMessages turns into dialogs only while the fragment is
 * resumed.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import app.settings2.SettingsUtils;
import app.sound.PlaylistSound;
import app.sound.SoundCallback;
import app.sound.SoundItem;
import app.sound.SoundSpec;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingResult;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import location.StoredLocation;
import app.launcher.ActionState;
import app.launcher.ActivityResultListener;
import core.Action;
import logging.AppLog;

public abstract class BaseSettingsFragment extends PreferenceFragment implements ActionState
{
	/**
	 * Carries appSettings. It is written into each intent started from here and into the result
	 * returned by finishWithResult.
	 */
	public AlarmBundle activityLauncher = new AlarmBundle();
	public Context appContext;
	public BaseSettingsActivity settingsActivity;
	/**
	 * Reserved for launch; any other request code is treated as a settings screen returning the
	 * bundle.
	 */
	public final int resultRequestCode = 900;
	public ActivityResultListener resultCallback;
	/**
	 * Set by billing callbacks and cleared by checkAsyncMessages once its dialog is shown, so
	 * these messages wait until the fragment is resumed.
	 */
	boolean unlockPending;
	boolean acknowledgeFailedAsyncMessage;

	/**
	 * Static, so an activity can open a settings screen with the bundle without needing a fragment
	 * instance.
	 */
	public static void startSettingsActivity(Activity activity, AlarmBundle bundle,
	                                    int requestCode, Class cls) {
		Intent intent = new Intent(activity,cls);
		bundle.writeToIntent(intent);
		activity.startActivityForResult(intent, requestCode);
	}

	public abstract void refreshUi();

	/**
	 * Runs from the unlock dialog's action. It shows the download dialog only if this screen was
	 * opened with the install extra.
	 */
	private void installDynamicFeature()
	{
		if(isDynamicInstallNeeded())
		{
			SettingsUtils.showDownloadDialog(appContext);
		}
	}

	/**
	 * Reads the extra that startActivityWithInstall puts on the intent; it is false when absent.
	 */
	public boolean isDynamicInstallNeeded() {return settingsActivity.getIntent().getBooleanExtra("needsDynamicFeatureInstallation",false);}

	/**
	 * Saves settings and refreshes first, then writes the bundle into the host activity's own
	 * intent and returns it as RESULT_OK before finishing. The argument is unused and the result
	 * is always true.
	 */
	public boolean finishWithResult(String ignored) {
		reloadSettings();
		Intent data = settingsActivity.getIntent();
		activityLauncher.writeToIntent(data);
		settingsActivity.setResult(Activity.RESULT_OK, data);
		settingsActivity.finish();
		return true;
	}

	public Intent createIntent(Class cls)
	{
		Intent intent = new Intent(settingsActivity, cls);
		activityLauncher.writeToIntent(intent);
		return intent;
	}

	public Preference preferenceByKey(String key)
	{
		return findPreference(key);
	}

	/**
	 * Sets the title to the playlist string, a dash and the playlist name built from soundUri. The
	 * key must name an existing preference.
	 */
	public Preference setPlaylistPreferenceTitle(String key,String soundUri)
	{
		Preference pref = findPreference(key);
		PlaylistSound sound = new PlaylistSound(soundUri, "", appContext);
		pref.setTitle(appContext.getString(R.string.playlist) + " - " + sound.listName);

		return pref;
	}

	public void logEvent(String eventName)
	{
		SettingsUtils.logAnalyticsEvent(appContext, eventName, null, FirebaseAnalytics.getInstance(appContext));
	}

	/**
	 * A success code with a null purchase list falls through to the last branch and is logged as
	 * error code 0.
	 */
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases,
	                               com.android.billingclient.api.BillingClient billingClient, FirebaseAnalytics firebaseAnalytics) {

		// 0: ok, 1: canceled by the user
		if (billingResult.getResponseCode() == 0
				&& purchases != null) {
			acknowledgePurchases(purchases, billingClient, firebaseAnalytics);
		} else if (billingResult.getResponseCode() == 1) {
			AppLog.errorLog.log("InApp", "User Canceled");
		} else {
			String msg = ("onBillingError " + billingResult.getResponseCode());
			msg += billingResult.getDebugMessage();
			AppLog.errorLog.log("InApp",msg);
		}
	}

	public void onCheckResult(Context appContext,StoredLocation location, Action onSuccess)
	{
		if(isAdded())
		{
			if (location == null)
			{
				SettingsUtils.showGpsError(appContext);

			} else
			{
				onSuccess.run();
			}
		}
	}

	/**
	 * Each qualifying purchase gets its own acknowledge request, and the callback keeps that
	 * purchase so its result unlocks the right products.
	 */
	public void acknowledgePurchases(List<Purchase> purchases,
	                                 com.android.billingclient.api.BillingClient billingClient, final FirebaseAnalytics firebaseAnalytics)
	{
		for (final Purchase purchase : purchases)
		{
			// purchased (state 1) but not yet acknowledged
			if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
				billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
								.setPurchaseToken(purchase.getPurchaseToken())
								.build(),
						billingResult -> acknowledgePurchase(purchase,firebaseAnalytics,billingResult));
			}
		}
	}

	/**
	 * Moves the acknowledge result onto the UI thread, where the dialogs and fragment state are
	 * handled.
	 */
	private void acknowledgePurchase(final Purchase purchase, final FirebaseAnalytics firebaseAnalytics, final BillingResult billingResult) {
		// post this on ui thread
		settingsActivity.runOnUiThread(new Runnable() {
			public void run() {
				onAcknowledgeResult(billingResult, purchase, firebaseAnalytics);
			}
		});
	}

	/**
	 * Success unlocks the products. Failure queues a message dialog through the flag instead of
	 * showing it directly.
	 */
	private void onAcknowledgeResult(BillingResult billingResult,Purchase purchase, FirebaseAnalytics firebaseAnalytics)
	{
		if(billingResult.getResponseCode()==0) {
			unlockPurchase(purchase,firebaseAnalytics);
		}
		else
		{
			acknowledgeFailedAsyncMessage =true;
			checkAsyncMessages();
			AppLog.errorLog.log("InApp","Acknowledge failed: "+billingResult.getResponseCode());
		}
	}

	/**
	 * Persists the bundle's settings before redrawing, so the UI reflects what is stored.
	 */
	public void reloadSettings()
	{
		SettingsUtils.saveAppSettings(appContext,activityLauncher.appSettings);
		refreshUi();
	}

	public void startActivityWithRequest(int requestCode,Class activityClass)
	{
		startActivityForResult(createIntent(activityClass),requestCode);
	}

	/**
	 * Same as startActivityWithRequest, plus the flag that isDynamicInstallNeeded reads in the
	 * started screen.
	 */
	public void startActivityWithInstall(int requestCode, Class activityClass,boolean needsInstallation)
	{
		Intent intent = createIntent(activityClass);
		intent.putExtra("needsDynamicFeatureInstallation",needsInstallation);
		startActivityForResult(intent,requestCode);
	}

	/**
	 * Stores true under key in the app preferences; apply writes it in the background.
	 */
	public void saveFlag(String key)
	{
		SharedPreferences appPrefs = SettingsUtils.getAppPreferences(appContext);
		SharedPreferences.Editor editor = appPrefs.edit();
		editor.putBoolean(key, true);
		editor.apply();
	}

	/**
	 * Returning false rejects the change, so the list keeps its old value until the sound item
	 * calls onChanged and applyPreference stores the choice.
	 */
	private boolean onPreferenceChange2(SoundSpec soundSpec,Action onSuccess,Preference preference, Object o)
	{
		String stringValue = (String) o;
		SoundItem soundItem = SettingsUtils.getLanguageSettings(appContext,soundSpec,stringValue, (ListPreference) preference);

		soundItem.selectSound(settingsActivity,appContext, settingsActivity, new SoundCallback()
		{
			public void onChanged()
			{
				applyPreference(soundSpec,soundItem,preference,onSuccess);
			}
		});

		return false;
	}

	/**
	 * Builds the list for the given category by swapping it into soundSpec and restoring the saved
	 * category afterwards. It then binds the change listener with request code 901.
	 */
	public void updateListPreference(ListPreference categoryPreference,String category,SoundSpec soundSpec,Action onSuccess)
	{

		String savedCategory = soundSpec.category;
		soundSpec.category = category;
		SettingsUtils.applyListPreference(appContext,soundSpec,(ListPreference)categoryPreference,settingsActivity, activityLauncher,false,"");
		soundSpec.category = savedCategory;
		SettingsUtils.bindPreference(categoryPreference, SettingsUtils.hasAvailableEntry(appContext,soundSpec,(ListPreference)categoryPreference), appContext,
				settingsActivity, activityLauncher,901,
				(preference, o) -> onPreferenceChange2(soundSpec,onSuccess,preference,o),null);
	}

	/**
	 * onSuccess runs only when applySoundSelection reports that the selection was applied.
	 */
	private void applyPreference(SoundSpec soundSpec,SoundItem soundItem, Preference preference, Action onSuccess)
	{
		if(SettingsUtils.applySoundSelection(appContext,soundSpec,soundItem,settingsActivity, (ListPreference) preference,
				settingsActivity.fragment,activityLauncher,false,""))
		{
			onSuccess.run();
		}
	}

	/**
	 * Saves each product id as unlocked under its base name and applies it at once. The pending
	 * flag is set and checked per product, so a resumed screen can show the unlock dialog once for
	 * each product.
	 */
	public void unlockPurchase(Purchase purchase,FirebaseAnalytics firebaseAnalytics)
	{
		AppLog.errorLog.log("InApp","unlockPurchase");
		String logText = "onProductPurchased ";
		for (String productId : purchase.getProducts())
		{
			AppLog.errorLog.log("InApp","productId:"+productId);
			logText += productId+" ";
			SharedPreferences appPrefs = SettingsUtils.getAppPreferences(appContext);
			SharedPreferences.Editor e = appPrefs.edit();
			activityLauncher.appSettings.saveUnlocked(productId,e,true);
			e.apply();
			unlockPending =true;
			checkAsyncMessages();
			SettingsUtils.logAnalyticsEvent(appContext,"my_purchased",SettingsUtils.stripPackagePrefix(productId),firebaseAnalytics);
		}
		logText += purchase.toString();
		AppLog.errorLog.log("InApp",logText);
	}

	@Override
	public void launch(Intent intent, ActivityResultListener onResult)
	{
		resultCallback = onResult;
		startActivityForResult(intent,resultRequestCode);
	}

	/**
	 * Only RESULT_OK is handled here; other results just go to the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode==Activity.RESULT_OK)
		{
			if (requestCode == resultRequestCode)
			{
				if (resultCallback != null) {resultCallback.onActivityResult(resultCode,data);}
				else {
					AppLog.errorLog.log("","Error: startActivityResponse is null");
				};

			}
			else
			{
				// Any other request code returns an updated bundle that replaces the settings held
				// here.
				activityLauncher.readFromIntent(data,appContext);
				refreshUi();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Direct Boot support for Nougat and beyond
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.N)
		{
			getPreferenceManager().setStorageDeviceProtected();
		}
	}

	/**
	 * Shows the messages that were queued while the fragment was not resumed.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		checkAsyncMessages();
	}

	/**
	 * The flags stay set until the fragment is resumed; each is cleared right after its dialog is
	 * shown.
	 */
	public void checkAsyncMessages()
	{
	  AppLog.errorLog.log("InApp", "checkForAsyncMessages isResumed():"+isResumed()+" unlockAsyncMessage:"+unlockPending+
				" acknowledgeFailedAsyncMessage:"+acknowledgeFailedAsyncMessage);
		if(this.isResumed())
		{
			if(unlockPending)
			{
				SettingsUtils.showUnlockedFeatureDialog(appContext, activityLauncher.appSettings, new Action()
				{
					@Override
					public void run()
					{
						installDynamicFeature();
					}
				});

				unlockPending = false;
			}

			if(acknowledgeFailedAsyncMessage)
			{
				SettingsUtils.showMessageDialog(getString(R.string.acknowledge_failed),appContext);
				acknowledgeFailedAsyncMessage = false;
			}
		}
	}
}
