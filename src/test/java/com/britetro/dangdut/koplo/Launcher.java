package com.britetro.dangdut.koplo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Starts the program in its host, Robolectric: runs Audioplayer as Android would and prints what
 * its screen shows, with its dialogs and toasts. The property "touches" lists touches, separated
 * by ";": "tap N" taps the N-th track, "hold N" holds it, "choose A" chooses the action A in the
 * dialog shown. After each, the screen is printed again.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launcher.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() {
		// The device's decoder: Robolectric's MediaPlayer plays what it is told the length of.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Host host = new Host(AudioCacheService.class);
		Audioplayer player = Robolectric.buildActivity(Audioplayer.class).setup().get();
		print(host.settle(player), player);
		RecyclerView tracks = player.findViewById(R.id.tracks);
		for (String line : System.getProperty("touches", "").split(";")) {
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty()) {
				continue;
			}
			if (words[0].equals("tap")) {
				tracks.getChildAt(Integer.parseInt(words[1]) - 1).performClick();
			} else if (words[0].equals("hold")) {
				tracks.getChildAt(Integer.parseInt(words[1]) - 1).performLongClick();
			} else if (words[0].equals("choose")) {
				String action = line.trim().substring("choose".length()).trim();
				ShadowAlertDialog actions = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
				actions.clickOnItem(Arrays.asList(actions.getItems()).indexOf(action));
			}
			System.out.println("> " + line.trim());
			print(host.settle(player), player);
		}
	}

	private static void print(String screen, Audioplayer player) {
		System.out.print(screen);
		for (int id = 2; id <= 3; id++) {
			Dialog dialog = shadowOf(player).getDialogById(id);
			if (dialog != null && dialog.isShowing()) {
				System.out.println("[dialog] " + shadowOf((AlertDialog) dialog).getMessage());
			}
		}
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		if (latest != null && latest.isShowing() && latest.getListView() != null) {
			System.out.println("[dialog] " + shadowOf(latest).getTitle() + ": " + String.join(", ", shadowOf(latest).getItems()));
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
	}
}
