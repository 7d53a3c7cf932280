/*
 * Loads on-demand settings, either plain or with wallet data, for subclasses, and reports
 * completion through the onSettingsLoaded and onSettingsWithWalletLoaded hooks. Each load checks
 * the timestamp BookingController keeps for that kind of settings and reuses the stored data when
 * it is at most five minutes old. Otherwise it fetches by the user's origin, stores the result in
 * BookingController and then calls the hook. The pending network subscription is kept so that
 * onDestroy can dispose it.
 */
package ee.valmero.ui;

import android.util.Log;
import android.view.View;

import ee.valmero.model.BusinessOnDemandSettings;
import ee.valmero.model.BusinessOnDemandSettingsWithWallet;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class AbstractOnDemandBaseFragment extends AbstractBaseFragment {
	/**
	 * 5 × 60 × 1000 = 300000 ms.
	 */
	private static final int FIVE_MINUTES_IN_MILLIS = 5 * 60 * 1000;

	public static final String TAG = "AbstractOnDemandBaseFragment";

	private DisposableObserver<?> loadSettingsSubscription;

	@Override
	public void onDestroy() {
		// Disposing stops a pending request from calling back into a fragment that is being
		// destroyed.
		if (loadSettingsSubscription != null && !loadSettingsSubscription.isDisposed()) {
			loadSettingsSubscription.dispose();
		}
		super.onDestroy();
	}

	protected void loadSettings(final View view) {
		final Date lastSettingUpdate = getBookingController().getSettingsUpdated();
		if (lastSettingUpdate != null) {
			// Data updated 240000 ms ago is within 300000, so the stored settings are used without
			// a request; data from 360000 ms ago triggers a reload. A null timestamp means nothing
			// is stored yet, so the network is used.
			if (Calendar.getInstance().getTimeInMillis() - lastSettingUpdate.getTime() > FIVE_MINUTES_IN_MILLIS) {
				loadSettingsOverNetwork(view);
			} else {
				onSettingsLoaded(view);
			}
		} else {
			loadSettingsOverNetwork(view);
		}
	}

	private void loadSettingsOverNetwork(final View view) {
		// getUserSession() must be non-null and hold a user here, because the user's origin
		// selects which settings are fetched.
		loadSettingsSubscription =
			getBusinessServiceController().getOnDemandSettings(
				getUserSession().getUser().getOrigin()
			)
			.subscribeWith(
				new DisposeOnCompleteObserver<List<BusinessOnDemandSettings>>() {
					@Override
					public void onNext(List<BusinessOnDemandSettings> settings) {
						// A null list leaves the stored settings unchanged and skips
						// onSettingsLoaded.
						if (settings == null) return;
						getBookingController().setSettings(settings);

						onSettingsLoaded(view);
					}

					@Override
					public void onError(Throwable error) {
						super.onError(error);
						// On failure the hook is not called, so the subclass receives no
						// completion signal.
						Log.e(TAG, "Failed loading ondemand settings", error);
					}
				});
	}

	protected void loadSettingsWithWallet(final View view) {
		final Date lastSettingUpdate = getBookingController().getSettingsWithWalletUpdated();
		if (lastSettingUpdate != null) {
			if (Calendar.getInstance().getTimeInMillis() - lastSettingUpdate.getTime() > FIVE_MINUTES_IN_MILLIS) {
				loadSettingsWithWalletOverNetwork(view);
			} else {
				onSettingsWithWalletLoaded(view);
			}
		} else {
			loadSettingsWithWalletOverNetwork(view);
		}
	}

	private void loadSettingsWithWalletOverNetwork(final View view) {
		// Mirrors loadSettingsOverNetwork, but stores the result with setSettingsWithWallet and
		// calls onSettingsWithWalletLoaded.
		loadSettingsSubscription =
				getBusinessServiceController().getOnDemandSettingsWithWallet(
						getUserSession().getUser().getOrigin()
				)
						.subscribeWith(
								new DisposeOnCompleteObserver<BusinessOnDemandSettingsWithWallet>() {
									@Override
									public void onNext(BusinessOnDemandSettingsWithWallet settings) {
										if (settings == null) return;
										getBookingController().setSettingsWithWallet(settings);

										onSettingsWithWalletLoaded(view);
									}

									@Override
									public void onError(Throwable error) {
										super.onError(error);
										Log.e(TAG, "Failed loading ondemand settings with wallet", error);
									}
				});
	}

	/**
	 * The empty defaults let a subclass override only the hook for the load it uses.
	 */
	public void onSettingsLoaded(final View view) { }

	public void onSettingsWithWalletLoaded(final View view) { }
}
