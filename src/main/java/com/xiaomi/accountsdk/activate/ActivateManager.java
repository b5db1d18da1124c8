/*
 * Binds to a remote activation service and relays SIM activation requests to it. startActivateSim
 * does not wait for an outcome: it binds, makes the remote call once connected, and unbinds when
 * the callback reports or the call throws. getActivateInfoAsync wraps the same binding in an
 * ActivateTask, a FutureTask that is completed only by remote callbacks or connection events, and
 * every completion path releases the binding. blockingGetActivateInfo waits on that future and
 * turns failures into null. Every bind intent goes through routeIntent, which targets
 * sServicePackage or a fixed fallback package.
 */
package com.xiaomi.accountsdk.activate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivateManager {
	private static final String TAG = "ActivateManager";

	/**
	 * Holds the application context, so no caller activity is kept alive; inner tasks use it to
	 * bind and unbind.
	 */
	Context mContext;

	/**
	 * Each call builds a new manager; nothing is cached.
	 */
	public static ActivateManager getInstance(Context context) {
		return new ActivateManager(context);
	}

	private ActivateManager(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context should not be null!");
		}
		mContext = context.getApplicationContext();
	}

	/**
	 * Devices without the telephony feature return quietly before the index check, so a negative
	 * simIndex only throws where telephony exists. The outcome is only logged and never reaches
	 * the caller.
	 */
	public void startActivateSim(final int simIndex, final int state, final String error, final String info,
			final int category, final boolean needChangeOptr) {
		if (!isTelephonyAvailable(mContext)) {
			return;
		}

		if (simIndex < 0) {
			throw new IllegalArgumentException("negative sim index is not allowed");
		}

		// The connection unbinds itself once the remote reports a result or an error, or once the
		// remote call throws.
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.d(TAG, "P" + Process.myPid() + "_U" + Process.myUid() + "onServiceConnected");
				ActivateService activateService = ActivateService.Stub.asInterface(service);
				ActivateCallback.Stub cb = new ActivateCallback.Stub() {
					@Override
					public void onResult(Bundle result) throws RemoteException {
						unbindService();
						Log.d(TAG, "startActivateSim onResult");
					}

					@Override
					public void onError(int errorCode, String errorMessage) throws RemoteException {
						unbindService();
						Log.d(TAG, "startActivateSim onResult " + errorCode + " " + errorMessage);
					}
				};
				try {
					activateService.startActivateSim(simIndex, state, error, info, cb, category, needChangeOptr);
				} catch (RemoteException e) {
					Log.w(TAG, "startActivateSim() caught RemoteException and will ignore:", e);
					unbindService();
				}
			}

			// Passes this anonymous connection to unbindService, so it must be the same object
			// that was given to bindService below.
			final void unbindService() {
				mContext.unbindService(this);
				Log.d(TAG, "P" + Process.myPid() + "_U" + Process.myUid() + " service unbinded");
			}
		};
		Intent serviceIntent = new Intent(ServiceIntents.ACTION_ACTIVATE_SERVICE);
		routeIntent(serviceIntent, mContext, IntentType.SERVICE);
		// Binding is asynchronous; the remote call happens later in onServiceConnected.
		mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Binding starts at once inside start(); invokeRemote runs after connection and hands the
	 * task's callback to the service, which completes the returned future.
	 */
	public ActivateFuture<Bundle> getActivateInfoAsync(final int simIndex) {
		if (simIndex < 0) {
			throw new IllegalArgumentException("negative sim index is not allowed");
		}
		return new ActivateTask() {
			@Override
			protected void invokeRemote() throws RemoteException {
				getService().getActivateInfo(simIndex, getCallback());
			}
		}.start();
	}

	/**
	 * Blocks until the remote answers, so it throws IllegalStateException on the main thread
	 * unless the future is already done. IO failures, service failures and cancellations,
	 * including interruption, all become null.
	 */
	public Bundle blockingGetActivateInfo(int simIndex) {

		ActivateFuture<Bundle> future = getActivateInfoAsync(simIndex);
		try {
			return future.getResult();
		} catch (IOException e) {
			Log.w(TAG, "blockingGetActivateInfo error and return null:", e);
		} catch (CloudServiceFailureException e) {
			Log.w(TAG, "blockingGetActivateInfo error and return null:", e);
		} catch (OperationCancelledException e) {
			Log.w(TAG, "blockingGetActivateInfo error and return null:", e);
		}
		return null;
	}

	private enum IntentType {
		ACTIVITY, SERVICE
	}

	/**
	 * Resolves the intent against sServicePackage as an activity or a service, depending on
	 * intentType; if nothing resolves, the package is switched to the fallback without a second
	 * check.
	 */
	private static void routeIntent(Intent intent, Context context, IntentType intentType) {
		if (sServicePackage == null) {
			throw new IllegalStateException("ActivateManager.sActivateServiceHostPackage == null.");
		}
		intent.setPackage(sServicePackage);
		boolean unresolved = false;
		PackageManager pm = context.getPackageManager();
		if (intentType == IntentType.ACTIVITY) {
			unresolved = pm.resolveActivity(intent, 0) == null;
		} else {
			unresolved = pm.resolveService(intent, 0) == null;
		}
		// the host package cannot handle the intent, so fall back to xmsf
		if (unresolved) {
			Log.w(TAG, "fallabck to com.xiaomi.xmsf," + intent.toString());
			intent.setPackage("com.xiaomi.xmsf");
		}
	}

	/**
	 * Public and mutable; routeIntent reads it on every bind, so a change applies to later
	 * requests, and null makes binding throw.
	 */
	public static String sServicePackage = "com.xiaomi.simactivate.service";

	private static boolean isTelephonyAvailable(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm.hasSystemFeature("android.hardware.telephony");
	}

	public interface ActivateFuture<V> {
		V getResult() throws IOException, CloudServiceFailureException, OperationCancelledException;
	}

	/**
	 * toFailure produces this for error code 7, and internalGetResult turns it into a
	 * CloudServiceFailureException carrying code 7.
	 */
	private static class InvalidCredentialsException extends Exception {
		public InvalidCredentialsException() {
		}
	}

	/**
	 * The wrapped callable throws if run, and run() is never called here, so only set and
	 * setException complete the task. The result callback and the connection events drive those
	 * calls. Subclasses supply invokeRemote.
	 */
	abstract class ActivateTask extends FutureTask implements ServiceConnection, ActivateFuture {
		private ActivateService mService;
		/**
		 * bound allows bind() only once; unbound ensures unbindService runs at most once, even
		 * when completion and disconnection both call unbind.
		 */
		private final AtomicBoolean bound = new AtomicBoolean(false);
		private final AtomicBoolean unbound = new AtomicBoolean(false);
		private ActivateCallback mCallback = new ResultCallback();

		protected ActivateTask() {
			super(new Callable() {
				@Override
				public Object call() throws Exception {
					return neverCalled();
				}

				public Bundle neverCalled() throws Exception {
					throw new IllegalStateException("this should never be called");
				}
			});
		}

		protected ActivateCallback getCallback() {
			return mCallback;
		}

		protected ActivateService getService() {
			return mService;
		}

		/**
		 * Returns this task, so callers see only the ActivateFuture view.
		 */
		public final ActivateFuture<Bundle> start() {
			bind();
			return this;
		}

		/**
		 * If bindService returns false, the future fails at once with
		 * CloudServiceFailureException.
		 */
		protected void bind() {
			if (!bound.compareAndSet(false, true)) {
				throw new IllegalStateException("Could only bind() once");
			}
			if (!bindService()) {
				setException(new CloudServiceFailureException("fail to bind ActivateService"));
			}
		}

		protected void unbind() {
			if (unbound.compareAndSet(false, true)) {
				mContext.unbindService(this);
				Log.d(TAG, "P" + Process.myPid() + "_U" + Process.myUid() + " service unbinded");
			}
		}

		@Override
		public Object getResult() throws IOException, CloudServiceFailureException, OperationCancelledException {
			return blockingGet();
		}

		/**
		 * Any call to set goes through complete, so storing a result also unbinds; complete calls
		 * super.set to avoid recursing back here.
		 */
		@Override
		protected void set(Object bundle) {
			complete((Bundle) bundle);
		}

		protected boolean bindService() {
			Intent serviceIntent = new Intent(ServiceIntents.ACTION_ACTIVATE_SERVICE);
			routeIntent(serviceIntent, mContext, IntentType.SERVICE);
			return mContext.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
		}

		/**
		 * The main-thread check is skipped when the future is done, because get then returns at
		 * once. A null timeout waits without limit. In an ExecutionException, IOException,
		 * CloudServiceFailureException and Error are rethrown as they are,
		 * InvalidCredentialsException becomes code 7, and any other cause is wrapped.
		 */
		private Bundle internalGetResult(Long timeoutSeconds, TimeUnit unit)
				throws IOException, CloudServiceFailureException, OperationCancelledException {
			if (!isDone()) {
				checkNotMainThread();
			}

			try {
				if (timeoutSeconds == null) {
					return (Bundle) get();
				}
				return (Bundle) get(timeoutSeconds.longValue(), unit);
			} catch (CancellationException e) {
				Log.w(TAG, "internalGetResult caught Exception and will re-throw", e);
			} catch (TimeoutException e) {
				Log.w(TAG, "internalGetResult caught Exception and will re-throw", e);
			} catch (InterruptedException e) {
				Log.w(TAG, "internalGetResult caught Exception and will re-throw", e);
			} catch (ExecutionException e) {
				Log.w(TAG, "internalGetResult caught Exception and will re-throw", e);
				Throwable cause = e.getCause();
				if ((cause instanceof IOException)) {
					throw ((IOException) cause);
				}
				if ((cause instanceof CloudServiceFailureException)) {
					throw ((CloudServiceFailureException) cause);
				}
				if ((cause instanceof Error)) {
					throw ((Error) cause);
				}
				if ((cause instanceof InvalidCredentialsException)) {
					throw new CloudServiceFailureException(cause, 7);
				}
				throw new CloudServiceFailureException(cause);
			} finally {
				// Runs on every exit; after a timeout or interruption it marks the future
				// cancelled, so a late callback's set stores nothing.
				cancel(true);
			}
			// Reached only after a cancellation, timeout or interruption.
			throw new OperationCancelledException();
		}

		/**
		 * The result is stored before the connection is released. If the future is already done,
		 * super.set is ignored but unbind still runs at most once.
		 */
		protected void complete(Bundle result) {
			super.set(result);
			unbind();
		}

		@Override
		protected void setException(Throwable throwable) {
			super.setException(throwable);
			unbind();
		}

		public Bundle blockingGet() throws IOException, OperationCancelledException, CloudServiceFailureException {
			return internalGetResult(null, null);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Without telephony, no remote call is made and the future fails at once.
			if (!isTelephonyAvailable(mContext)) {
				setException(new CloudServiceFailureException("telephony is not available"));
				return;
			}
			Log.d(TAG, "P" + Process.myPid() + "_U" + Process.myUid() + "onServiceConnected");
			// mService must be assigned before invokeRemote, because subclasses read it through
			// getService.
			mService = ActivateService.Stub.asInterface(service);
			try {
				invokeRemote();
			} catch (RemoteException e) {
				setException(e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// A service that exits before calling back fails the future; once the task is complete
			// this is skipped and only mService is cleared.
			if (!isDone()) {
				Log.w(TAG, "cloud service disconnected, but task is not completed");
				setException(new CloudServiceFailureException("active service exits unexpectedly"));
			}
			mService = null;
		}

		/**
		 * Codes 1, 3, 4, 9, 10 and 11 become CloudServiceFailureException carrying the code; 6
		 * becomes IOException and 7 becomes InvalidCredentialsException. For example, code 6
		 * reaches a getResult caller as a plain IOException.
		 */
		private Exception toFailure(int failureType) {
			switch (failureType) {
			case 1:
			case 9:
			case 10:
			case 11:
				return new CloudServiceFailureException(null, failureType);
			case 3:
				return new CloudServiceFailureException(null, failureType);
			case 4:
				return new CloudServiceFailureException(null, failureType);
			case 6:
				return new IOException();
			case 7:
				return new InvalidCredentialsException();
			}
			return new CloudServiceFailureException("Unknown activation failure " + failureType);
		}

		/**
		 * Threads without a looper pass; only the context's main looper triggers the exception.
		 */
		private void checkNotMainThread() {
			Looper looper = Looper.myLooper();
			if ((looper != null) && (looper == mContext.getMainLooper())) {
				IllegalStateException exception = new IllegalStateException(
						"calling this from your main thread can lead to deadlock");
				Log.w(TAG, "calling this from your main thread can lead to deadlock and/or ANRs", exception);

				throw exception;
			}
		}

		protected abstract void invokeRemote() throws RemoteException;

		/**
		 * Binder callback invoked by the remote service; both methods complete the future, and so
		 * unbind it.
		 */
		class ResultCallback extends ActivateCallback.Stub {
			@Override
			public void onResult(Bundle result) throws RemoteException {
				complete(result);

			}

			@Override
			public void onError(int errorCode, String errorMessage) throws RemoteException {
				setException(toFailure(errorCode));
			}
		}
	}
}
