/*
 * Robolectric tests of the offer wall: its header, app list and footer, two walls opened at once,
 * a refused key, taps on apk and web apps, and the pages behind the footer buttons. Activities are
 * not launched for real: the tests take the intent that AdsManager.showAdsWall or a footer button
 * started and build the activity from it with Robolectric. Views are found by fixed ids and child
 * positions (header id 1, list id 2, points as the header's fourth child, footer as the page's
 * last child), so the wall's layout must keep these positions.
 */
package com.sp.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sp.ads.wall.AdsWallActivity;
import com.sp.ads.wall.AdsWallJifenActivity;
import com.sp.ads.wall.vo.AdApkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsWallTest {

	/** the host opens the wall: the Activity that AdsManager.showAdsWall starts */
	private static AdsWallActivity openWall(Activity host) {
		AdsManager.showAdsWall();
		// showAdsWall takes no context, so the intent it starts is read from the application
		// rather than the host activity.
		Intent intent = shadowOf(host.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(AdsWallActivity.class, intent).setup().get();
	}

	private static AdsWallActivity openLoadedWall(Activity host) {
		AdsWallActivity wall = openWall(host);
		// Loaded means both served apps are listed and the points text is no longer empty.
		Host.await("the wall's list and points", () -> list(wall).getAdapter().getCount() == 2 && !points(wall).equals(""));
		return wall;
	}

	private static ListView list(Activity wall) {
		return wall.findViewById(2);
	}

	private static String points(Activity wall) {
		ViewGroup header = wall.findViewById(1);
		return ((TextView) header.getChildAt(3)).getText().toString();
	}

	private static ViewGroup footer(Activity wall) {
		ViewGroup page = (ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
		return (ViewGroup) page.getChildAt(page.getChildCount() - 1);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theWallShowsHeaderAppsAndFooter() {
		Activity host = Host.start();
		// With the reader app installed, its row reads 已安装 instead of 点击安装.
		Host.install(host, "com.example.reader");

		AdsWallActivity wall = openLoadedWall(host);

		ViewGroup header = wall.findViewById(1);
		assertEquals(AppApplication.WALL_TIP, ((TextView) header.getChildAt(1)).getText());
		// 100 is the points total the server returns for this user.
		assertEquals("100", points(wall));
		View game = list(wall).getAdapter().getView(0, null, list(wall));
		assertEquals("星际游戏", text(game, 2));
		assertEquals("安装即得积分", text(game, 3));
		// The app's score of 10 shows with a plus sign.
		assertEquals("+10", text(game, 4));
		assertEquals("点击安装", text(game, 5));
		assertEquals("已安装", text(list(wall).getAdapter().getView(1, null, list(wall)), 5));
		Host.await("the app's icon", () -> ((ImageView) game.findViewById(1)).getDrawable() instanceof BitmapDrawable);
		// the row, scrolled to an app whose icon has not come, shows the old app's icon no longer
		wall.infos.add(new AdApkInfo(3, "http://img.adnet.example/static/none.png", 2, "", "com.example.none", "", "", "5", ""));
		// Passing the game row as convertView for an app whose icon never arrives must reset the
		// image, so the recycled row shows no drawable.
		list(wall).getAdapter().getView(2, game, list(wall));
		assertNull(((ImageView) game.findViewById(1)).getDrawable());
		assertEquals(AppApplication.WALL_FOOT_TEXT, ((TextView) footer(wall).getChildAt(3)).getText());
		// Opening the wall logs type 13 with ad id 0.
		Host.await("the wall view logged", () -> Host.reported("save_install_log", "type", "13", "0"));

		// The header's first child closes the wall.
		header.getChildAt(0).performClick();
		assertTrue(wall.isFinishing());
	}

	@Test
	public void twoWallsOpenedAtOnceEachListTheApps() {
		Activity host = Host.start();

		AdsWallActivity[] walls = new AdsWallActivity[2];
		// the network is slow: the stand-in answers once both walls are open
		synchronized (Host.server().received) {
			walls[0] = openWall(host);
			walls[1] = openWall(host);
		}

		Host.await("both lists", () -> list(walls[0]).getAdapter().getCount() == 2 && list(walls[1]).getAdapter().getCount() == 2);
	}

	@Test
	public void aRefusedAppKeyClosesTheWall() {
		Activity host = Host.start();
		AdsManager.mAppKey = "unknown";

		AdsWallActivity wall = openWall(host);

		// A refused key finishes the wall instead of leaving an empty list.
		Host.await("the wall closed", () -> wall.isFinishing());
	}

	@Test
	public void aTapOnAnApkAppDownloadsItReportsTheClickAndAddsItsScore() {
		AdsWallActivity wall = openLoadedWall(Host.start());
		int before = Integer.parseInt(points(wall));

		// Row 0 is the apk app.
		list(wall).performItemClick(list(wall).getAdapter().getView(0, null, list(wall)), 0, 0);

		assertEquals(1, shadowOf((DownloadManager) wall.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
		// The tap adds the app's 10 points, so 100 becomes 110.
		Host.await("the new points", () -> points(wall).equals(String.valueOf(before + 10)));
		assertTrue(Host.reported("stats", "stats_type", "click", "1"));
		// Only one click statistic is sent, for app 1.
		assertEquals(1, Host.reports("stats", "stats_type", "click"));
		// Ends the queued download as failed before the test returns.
		Host.finishDownload(wall, DownloadManager.STATUS_FAILED);
	}

	@Test
	public void aTapOnAPageAppOpensTheBrowserOrOffersTheNetworkSettings() throws Exception {
		AdsWallActivity wall = openLoadedWall(Host.start());
		View row = list(wall).getAdapter().getView(1, null, list(wall));

		// Row 1 is the web app.
		list(wall).performItemClick(row, 1, 1);
		assertEquals("http://www.adnet.example/reader.html", shadowOf(wall).getNextStartedActivity().getDataString());
		Host.assertOpensAnyBrowser(wall, () -> list(wall).performItemClick(row, 1, 1), "http://www.adnet.example/reader.html");

		shadowOf((ConnectivityManager) wall.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		list(wall).performItemClick(row, 1, 1);
		Host.assertOffersNetworkSettings(wall);
	}

	/** the page that a footer button opens */
	private static AdsWallJifenActivity openPage(AdsWallActivity wall, int button) {
		footer(wall).getChildAt(button).performClick();
		Intent intent = shadowOf(wall).getNextStartedActivity();
		return Robolectric.buildActivity(AdsWallJifenActivity.class, intent).setup().get();
	}

	private static WebView webView(Activity page) {
		ViewGroup content = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// The WebView is the first child of the content root's second child.
		return (WebView) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
	}

	@Test
	public void theFooterButtonsOpenTheirPages() {
		AdsWallActivity wall = openLoadedWall(Host.start());

		AdsWallJifenActivity feedback = openPage(wall, 0);
		assertEquals("http://bai.sohu.com/feedback/fb.do?type=36", shadowOf(webView(feedback)).getLastLoadedUrl());
		AdsWallJifenActivity faq = openPage(wall, 2);
		WebView web = webView(faq);
		assertEquals("http://www.baidu.com", shadowOf(web).getLastLoadedUrl());

		// A tel: link leaves the page's last loaded URL unchanged, while an http link is loaded in
		// the same view.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086");
		assertEquals("http://www.baidu.com", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.baidu.com/more");
		assertEquals("http://www.baidu.com/more", shadowOf(web).getLastLoadedUrl());

		((ViewGroup) faq.findViewById(1)).getChildAt(0).performClick();
		assertTrue(faq.isFinishing());
	}
}
