package com.britetro.dangdut.koplo;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program in its host, Robolectric: runs Audioplayer as Android would and prints what
 * its screen shows. The property "touches" lists them, separated by ";": "tap N" taps the N-th track.
 * After each, the screen is printed again.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() {
		Host host = new Host(null);
		Audioplayer player = Robolectric.buildActivity(Audioplayer.class).setup().get();
		System.out.print(host.settle(player));
		RecyclerView tracks = player.findViewById(R.id.tracks);
		for (String line : System.getProperty("touches", "").split(";")) {
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty()) {
				continue;
			}
			if (words[0].equals("tap")) {
				tracks.getChildAt(Integer.parseInt(words[1]) - 1).performClick();
			}
			System.out.println("> " + line.trim());
			System.out.print(host.settle(player));
		}
	}
}
