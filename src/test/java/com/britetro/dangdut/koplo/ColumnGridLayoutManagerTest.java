/*
 * Checks the columns that ColumnGridLayoutManager gives a grid three screens wide when asked for
 * two. The default device keeps two, and the tablet configuration gives six, also after the grid
 * is detached and attached again.
 */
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
	private Host host;
	private Audioplayer player;

	/** Lays out a grid three screens wide, with at least two columns, in the player's window. */
	private RecyclerView wideGrid() {
		host = new Host(AudioCacheService.class);
		player = Robolectric.buildActivity(Audioplayer.class).setup().get();
		RecyclerView grid = new RecyclerView(player);
		grid.setLayoutManager(new ColumnGridLayoutManager(player, 2));
		// With columns half the screen wide, a width of three screens holds 3 × 2 = 6 on the
		// tablet.
		player.addContentView(grid, new ViewGroup.LayoutParams(3 * DisplayUtils.getScreenWidth(player), 100));
		// The span count is read only after a layout pass has given the grid its width.
		host.runUntil(() -> grid.getWidth() > 0);
		return grid;
	}

	private static int spanCount(RecyclerView grid) {
		return ((ColumnGridLayoutManager) grid.getLayoutManager()).getSpanCount();
	}

	@Test
	public void aPhoneKeepsTheGivenColumns() {
		assertEquals(2, spanCount(wideGrid()));
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp")
	public void aTabletFitsColumnsOfTheWidthThatTwoHaveAcrossItsScreenAgainWhenReattached() {
		RecyclerView grid = wideGrid();
		assertEquals(6, spanCount(grid));
		ViewGroup parent = (ViewGroup) grid.getParent();
		parent.removeView(grid);
		parent.addView(grid);
		host.step();
		assertEquals(6, spanCount(grid));
	}
}
