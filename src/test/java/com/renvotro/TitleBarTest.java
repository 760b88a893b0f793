/*
 * Inflates the details_list layout and tests the TitleBar inside it. The tests cover ignored blank
 * titles, a feature mask that swaps the title for extra menu icons, the badge, subtitle and status
 * icon showing and hiding, and the search field taking the title's place while reporting typed
 * text.
 */
package com.renvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvotro.ui.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

	private TitleBar bar;

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		// The layout is inflated with a null parent and only the title bar is kept, so each test
		// gets a fresh bar.
		bar = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.details_list, null)
				.findViewById(R.id.title_bar);
	}

	private int shown(int id) {
		return bar.findViewById(id).getVisibility();
	}

	private String text(int id) {
		return ((TextView) bar.findViewById(id)).getText().toString();
	}

	@Test
	public void featureMaskTitleAndExtraMenuIcons() {
		assertEquals(View.VISIBLE, shown(R.id.title));
		assertEquals(View.GONE, shown(R.id.extra_menu_items));
		bar.setTitle("Harbor of Wonders");
		// A title made only of spaces is ignored, so the earlier title stays.
		bar.setTitle("  ");
		assertEquals("Harbor of Wonders", text(R.id.title));

		bar.setFeatures(TitleBar.Feature.EXTRA_MENU_ITEMS);
		assertEquals(View.GONE, shown(R.id.title));
		assertEquals(View.VISIBLE, shown(R.id.extra_menu_items));
		List<View> clicked = new ArrayList<View>();
		// clicked::add records each click, so a size of 1 after one click shows that the icon's
		// click reached the listener exactly once.
		bar.addExtraMenuIcon(R.drawable.info, clicked::add);
		LinearLayout extras = bar.findViewById(R.id.extra_menu_items);
		assertEquals(1, extras.getChildCount());
		extras.getChildAt(0).performClick();
		assertEquals(1, clicked.size());
	}

	@Test
	public void subtitleStatusIconAndBadgeShowAndHide() {
		bar.setNotificationCount(3);
		assertEquals(View.VISIBLE, shown(R.id.notification_count));
		assertEquals("3", text(R.id.notification_count));
		// A count of 0 hides the badge with INVISIBLE, keeping its space. By contrast, the blank
		// subtitle and the -1 status icon below both give GONE.
		bar.setNotificationCount(0);
		assertEquals(View.INVISIBLE, shown(R.id.notification_count));

		bar.setSubTitleText("Lagoon Landing");
		assertEquals(View.VISIBLE, shown(R.id.sub_title));
		assertEquals("Lagoon Landing", text(R.id.sub_title));
		bar.setSubTitleText(" ");
		assertEquals(View.GONE, shown(R.id.sub_title));

		bar.setStatusIconImage(R.drawable.green);
		assertEquals(View.VISIBLE, shown(R.id.statusImage));
		bar.setStatusIconImage(-1);
		assertEquals(View.GONE, shown(R.id.statusImage));
	}

	@Test
	public void searchFieldTakesTheTitlesPlaceAndReportsTyping() {
		List<String> typed = new ArrayList<String>();
		bar.setOnSearchTextChangeEventListener(text -> typed.add(text.toString()));
		bar.showSearchBar();
		// The search field shows while the title becomes INVISIBLE rather than GONE, so the bar
		// keeps its layout.
		assertEquals(View.INVISIBLE, shown(R.id.title));
		assertTrue(bar.isSearchBarVisible());

		((EditText) bar.findViewById(R.id.search_text)).setText("coaster");
		// Setting the text reports exactly one change, carrying the whole string.
		assertEquals(Arrays.asList("coaster"), typed);
		bar.hideSearchBar();
		assertEquals(View.VISIBLE, shown(R.id.title));
		assertEquals(View.GONE, shown(R.id.search_text));
	}
}
