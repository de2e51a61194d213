package com.britetro.dangdut.koplo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The part of Android that the tests and the launcher play: it runs the services that the app
 * starts (one instance a class, as Android keeps them), hands out the bound service, and turns
 * the main looper.
 */
final class Host {
	final Application app = RuntimeEnvironment.getApplication();
	final Map<Class<?>, Service> services = new HashMap<>();
	/** The host of the process that runs now; a new host ends it. */
	private static Host running;
	private final Class<? extends Service> bound;

	/**
	 * Starts a fresh process (the app's static state cleared; its files stay) in which bindService
	 * calls for the given class connect to its running instance. The process before it is ended.
	 */
	Host(Class<? extends Service> bound) {
		if (running != null) {
			running.end();
		}
		running = this;
		try {
			for (Class<?> type : new Class<?>[] {LocalBroadcastManager.class, AudioCacheService.class}) {
				Field field = type.getDeclaredField(type == LocalBroadcastManager.class ? "mInstance" : "cacheMaps");
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		AudioplayerPlaylistManager.setCurrentPlaylist(null);
		this.bound = bound;
		if (bound != null) {
			Service service = service(bound, new Intent(app, bound));
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, bound),
					service.onBind(new Intent(app, bound)));
		}
	}

	/**
	 * Ends the process's IntentService workers as its death would: their queued intents are dropped,
	 * and the one at hand is waited for, so that nothing they do reaches the next process (its
	 * LocalBroadcastManager, the cache map registry).
	 */
	private void end() {
		for (Service service : services.values()) {
			if (service instanceof IntentService) {
				try {
					Field field = IntentService.class.getDeclaredField("mServiceLooper");
					field.setAccessible(true);
					Looper looper = (Looper) field.get(service);
					looper.quit();
					looper.getThread().join(10_000);
				} catch (ReflectiveOperationException | InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	<T extends Service> T service(Class<T> type, Intent intent) {
		return (T) services.computeIfAbsent(type,
				k -> Robolectric.buildService((Class<T>) k, intent).create().get());
	}

	/** Delivers the started services' intents and runs the main looper once. */
	void step() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Robolectric lists a bindService intent (no action) among the started ones; it starts nothing.
			if (bound != null && intent.getAction() == null
					&& intent.getComponent().getClassName().equals(bound.getName())) {
				continue;
			}
			try {
				Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Service.class);
				service(type, intent).onStartCommand(intent, 0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Runs the app until the condition holds; fails after ten seconds. */
	void runUntil(BooleanSupplier condition) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				throw new AssertionError("the app did not get there in time");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the app until its screen has not changed for two seconds. */
	String settle(Activity activity) {
		String shown = screen(activity);
		long still = System.nanoTime();
		while (System.nanoTime() - still < 2_000_000_000L) {
			runUntil(() -> true);
			String now = screen(activity);
			if (!now.equals(shown)) {
				shown = now;
				still = System.nanoTime();
			}
		}
		return shown;
	}

	/** The texts that the activity's window shows, one a line. */
	static String screen(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
