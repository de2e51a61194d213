package com.britetro.dangdut.koplo;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {
	/** Lays out a grid three screens wide, with at least two columns, in the player's window. */
	private int spanCountOfAWideGrid() {
		Host host = new Host(AudioCacheService.class);
		Audioplayer player = Robolectric.buildActivity(Audioplayer.class).setup().get();
		RecyclerView grid = new RecyclerView(player);
		ColumnGridLayoutManager manager = new ColumnGridLayoutManager(player, 2);
		grid.setLayoutManager(manager);
		player.addContentView(grid, new ViewGroup.LayoutParams(3 * DisplayUtils.getScreenWidth(player), 100));
		host.runUntil(() -> grid.getWidth() > 0);
		return manager.getSpanCount();
	}

	@Test
	public void aPhoneKeepsTheGivenColumns() {
		assertEquals(2, spanCountOfAWideGrid());
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp")
	public void aTabletFitsColumnsOfTheWidthThatTwoHaveAcrossItsScreen() {
		assertEquals(6, spanCountOfAWideGrid());
	}
}
