/*
 * Robolectric tests of the news portal against the office server from TestEnv.start(): the section
 * pager with its tabs, each section's grouped news list with an optional slideshow header, the
 * paged list of one group, and the article screen. News arrives from background work, so the
 * helpers wait with await, which moves the main looper forward on each poll while the condition is
 * checked. section waits for a section's list to hold more than its headers. row returns the
 * on-screen row, or builds one from the adapter. swipe drags a pager and then runs frames until
 * the scroll settles.
 */
package com.zenvilix.byoa.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.byoa.web.adapter.NewsFragmentPagerAdapter;

import java.time.Duration;

import officeserver.OfficeServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebNewsTest {
	private OfficeServer server;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.start();
	}

	/** Lets the main looper draw frames, then waits for done. */
	static void await(java.util.function.BooleanSupplier done) {
		TestEnv.await(() -> {
			// Each poll advances the main looper by 20 ms, so UI work that background replies have
			// posted gets applied; without this the condition might never come true.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return done.getAsBoolean();
		});
	}

	/** The list of section page i once its news has arrived. */
	static ListView section(WebMainActivity a, int i) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.web_main_news);
		Fragment f = ((NewsFragmentPagerAdapter) pager.getAdapter()).getItem(i);
		// Both the fragment's view and its news must exist: a list with only its slideshow header
		// has a count equal to its header count.
		await(() -> f.getView() != null && list(f.getView()).getCount() > list(f.getView()).getHeaderViewsCount());
		return list(f.getView());
	}

	static ListView list(View v) {
		return (ListView) v.findViewById(R.id.lv_web_main_news);
	}

	/** The row at position as the user sees it. */
	static View row(ListView l, int position) {
		// The child index is taken relative to the first visible position; for example, with first
		// visible 2, position 5 is child 3.
		View v = l.getChildAt(position - l.getFirstVisiblePosition());
		// Rows that are off screen are built fresh from the adapter with no view to reuse.
		return v != null && position >= l.getFirstVisiblePosition() ? v : l.getAdapter().getView(position, null, l);
	}

	static String rowText(ListView l, int position) {
		return TestEnv.text(row(l, position));
	}

	/** A finger's drag over most of the pager's width, right to left, with the frames that end the scrolls. */
	static void swipe(ViewPager pager) {
		frames(pager);
		pager.beginFakeDrag();
		for (int i = 0; i < 6; i++) {
			// Six moves of a tenth of the width each drag 60% of it leftward; on a 360 px pager
			// that is 6 × −36 = −216 px.
			pager.fakeDragBy(-pager.getWidth() / 10f);
		}
		pager.endFakeDrag();
		frames(pager);
	}

	static void frames(ViewPager pager) {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// Nothing draws in the test, so computeScroll is called on each 16 ms frame to move
			// the pager's scroll on; 40 frames give 640 ms.
			pager.computeScroll();
		}
	}

	static int drawn(View v) {
		// The resource id the background came from, which tells the selected and normal dot
		// drawables apart.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static WebMainActivity portal() {
		return Robolectric.buildActivity(WebMainActivity.class).setup().get();
	}

	@Test
	public void sectionsSwitchByTabAndSwipeAndShowTheirGroups() {
		WebMainActivity a = portal();
		ListView news = section(a, 0);
		// the slideshow, then four groups of at most five
		assertEquals(1, news.getHeaderViewsCount());
		assertEquals(13, news.getCount());
		assertEquals("本地要闻 更多", rowText(news, 1));
		assertEquals("本地要闻23 2024-05-23", rowText(news, 2));
		assertEquals("本地要闻19 2024-05-19", rowText(news, 6));
		assertEquals("基层简讯 更多", rowText(news, 7));
		assertEquals("外媒看宝应 更多", rowText(news, 11));

		ViewGroup tabs = (ViewGroup) a.findViewById(R.id.web_main_menu_title);
		assertEquals("新闻频道 党建园地 党务公开 学习教育", TestEnv.text(tabs));
		ViewPager pager = (ViewPager) a.findViewById(R.id.web_main_news);
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		// The selected tab's text turns this color; the tab left behind goes back to black, as
		// checked after the swipe.
		assertEquals(0xff33b5e5, ((TextView) ((ViewGroup) tabs.getChildAt(1)).getChildAt(0)).getCurrentTextColor());
		ListView djyd = section(a, 1);
		assertEquals(1, djyd.getHeaderViewsCount());
		assertEquals("组织要闻 更多", rowText(djyd, 1));
		assertEquals("农村工作 更多", rowText(djyd, 9));

		swipe(pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(0xff33b5e5, ((TextView) ((ViewGroup) tabs.getChildAt(2)).getChildAt(0)).getCurrentTextColor());
		assertEquals(0xff000000, ((TextView) ((ViewGroup) tabs.getChildAt(1)).getChildAt(0)).getCurrentTextColor());
		ListView dwgg = section(a, 2);
		// Section 2 has no slideshow header, so its first group's title is at position 0.
		assertEquals(0, dwgg.getHeaderViewsCount());
		assertEquals("公告公示 更多", rowText(dwgg, 0));
		assertEquals("干部任前公示 2024-05-13", rowText(dwgg, 1));
		assertEquals("好书推荐 更多", rowText(section(a, 3), 6));
	}

	@Test
	public void slideshowItemsOfSectionsWithoutASlideshowLeaveTheirGroupsShowing() throws Exception {
		// Marks news 209 and 213 as slideshow items in sections that have no slideshow; their
		// group rows must still show.
		server.find("news", "newsID", "209").put("focus", "#1565C0");
		server.find("news", "newsID", "213").put("focus", "#AD1457");
		WebMainActivity a = portal();
		((ViewGroup) a.findViewById(R.id.web_main_menu_title)).getChildAt(2).performClick();
		assertEquals("干部任前公示 2024-05-13", rowText(section(a, 2), 1));
		assertEquals("中心组专题学习会 2024-05-09", rowText(section(a, 3), 1));
	}

	@Test
	public void slideshowSwipeChangesCaptionAndDotAndTapOpensTheArticle() {
		WebMainActivity a = portal();
		ListView news = section(a, 0);
		ViewPager slides = (ViewPager) news.findViewById(R.id.image_slide_page);
		TextView caption = (TextView) news.findViewById(R.id.tvSlideTitle);
		ViewGroup dots = (ViewGroup) news.findViewById(R.id.layout_circle_images);
		assertEquals(3, slides.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertEquals("本地要闻23", caption.getText().toString());
		assertEquals(R.drawable.web_indicator_dot_selected, drawn(((ViewGroup) dots.getChildAt(0)).getChildAt(0)));

		swipe(slides);
		assertEquals(1, slides.getCurrentItem());
		assertEquals("本地要闻22", caption.getText().toString());
		assertEquals(R.drawable.web_indicator_dot_normal, drawn(((ViewGroup) dots.getChildAt(0)).getChildAt(0)));
		assertEquals(R.drawable.web_indicator_dot_selected, drawn(((ViewGroup) dots.getChildAt(1)).getChildAt(0)));

		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap, not a drag, so the current
		// slide, the second one after the swipe, opens its article, id "122".
		slides.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		slides.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 50, 0));
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(WebNewsInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("122", open.getStringExtra("id"));
	}

	@Test
	public void moreOpensTheGroupsListThatPagesToItsEnd() {
		WebMainActivity a = portal();
		ListView news = section(a, 0);
		row(news, 1).findViewById(R.id.tv_top_more).performClick();
		Intent more = shadowOf(a).getNextStartedActivity();
		assertEquals("1316", more.getStringExtra("listID"));

		WebNewsItemActivity item = Robolectric.buildActivity(WebNewsItemActivity.class, more).setup().get();
		assertEquals("本地要闻", ((TextView) item.findViewById(R.id.top_title)).getText().toString());
		ListView list = list(item.getWindow().getDecorView());
		await(() -> list.getCount() > 1);
		// The first page holds 20 items plus a footer row.
		assertEquals(20 + 1, list.getCount());
		assertEquals(1, list.getFooterViewsCount());
		assertEquals("本地要闻23 2024-05-23", rowText(list, 0));

		// Selecting position 20, the footer, loads the next page: three more items make 23, and
		// the footer goes away once the group ends.
		list.setSelection(20);
		await(() -> list.getFooterViewsCount() == 0);
		assertEquals(23, list.getCount());
		assertEquals("本地要闻01 2024-05-01", rowText(list, 22));

		row(list, list.getFirstVisiblePosition()).findViewById(R.id.tv_news_title).performClick();
		assertEquals(WebNewsInfoActivity.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());
	}

	static WebNewsInfoActivity article(String id) {
		return Robolectric.buildActivity(WebNewsInfoActivity.class, new Intent().putExtra("id", id)).setup().get();
	}

	@Test
	public void articleShowsItsHtmlSharesAndHandsLinksToAnotherApp() {
		WebNewsInfoActivity info = article("123");
		WebView web = (WebView) info.findViewById(R.id.web_news_webView);
		await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>本地要闻23</h3><p>2024-05-23</p><p>全县春季植树活动启动。</p>"));

		info.findViewById(R.id.ib_share).performClick();
		// Sharing starts a chooser; the send intent is wrapped in its EXTRA_INTENT.
		Intent send = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("本地要闻23\n"));

		// Returning true keeps the link out of the WebView, and the screen opens it with
		// ACTION_VIEW instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/a"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(info).getNextStartedActivity().getAction());
	}

	@Test
	public void unknownNewsGivesAnEmptyPage() throws Exception {
		WebNewsInfoActivity info = article("999");
		// An unknown id loads nothing that could be waited for, so the test reads the private
		// loader thread by reflection and waits for it to end.
		java.lang.reflect.Field loader = WebNewsInfoActivity.class.getDeclaredField("mThread");
		loader.setAccessible(true);
		Thread thread = (Thread) loader.get(info);
		await(() -> !thread.isAlive());
		assertNull(shadowOf((WebView) info.findViewById(R.id.web_news_webView)).getLastLoadDataWithBaseURL());
		assertFalse(info.isFinishing());
	}
}
