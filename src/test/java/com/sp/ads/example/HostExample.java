/*
 * Prints, without assertions, what a user of HostActivity would see. It waits for the banner's
 * image, opens the interstitial and waits for its dialog, then opens the wall and lists its rows.
 * It fails only when an await times out or a view has a different type than its cast. Views are
 * found by fixed child positions and ids, so a change to those layouts breaks the lookups.
 */
package com.sp.ads.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import adnet.AdServer;

import com.sp.ads.AdsBanner;
import com.sp.ads.Host;
import com.sp.ads.wall.AdsWallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

/**
 * Runs HostActivity under Robolectric against the stand-in ad server with its data file
 * (stubs/adnet/ads.properties, or -Dadnet.data=FILE) and prints what the host's user sees:
 * mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	/**
	 * Gives "image WxH" for a BitmapDrawable that has a bitmap, and "no image" for a null drawable
	 * or any other kind.
	 */
	private static String image(Drawable drawable) {
		Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		return bitmap == null ? "no image" : "image " + bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	@Test
	public void run() throws Exception {
		// Without -Dadnet.data, the data file is stubs/adnet/ads.properties. proxyThisJvm sends
		// this JVM's HTTP to this server instead of Host's.
		AdServer server = new AdServer(new File(System.getProperty("adnet.data", "stubs/adnet/ads.properties")),
				new File("stubs/adnet/static")).proxyThisJvm();
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

		AdsBanner banner = (AdsBanner) host.banner.getChildAt(0);
		Host.await("the banner's ad", () -> ((ImageView) banner.getChildAt(1)).getDrawable() != null);
		// Prints one line per stats request, each naming that request's ads_id next to the image
		// now in the banner.
		for (Map<String, String> ad : server.received("stats")) {
			System.out.println("banner: ad " + ad.get("ads_id") + " shown, " + image(((ImageView) banner.getChildAt(1)).getDrawable()));
		}

		host.interstitial.performClick();
		Host.await("the interstitial", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		System.out.println("interstitial: dialog shown, " + image(((ImageView) ShadowDialog.getLatestDialog().findViewById(2)).getDrawable()));

		host.wall.performClick();
		// Robolectric only records the started intent, so the wall activity is built here from
		// that intent.
		AdsWallActivity wall = Robolectric.buildActivity(AdsWallActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ListView list = wall.findViewById(2);
		TextView points = (TextView) ((ViewGroup) wall.findViewById(1)).getChildAt(3);
		Host.await("the wall", () -> list.getAdapter().getCount() > 0 && points.getText().length() > 0);
		System.out.println("wall: " + ((TextView) ((ViewGroup) wall.findViewById(1)).getChildAt(1)).getText() + ", 我的积分 " + points.getText());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing null as convertView asks for a fresh row, not a reused one.
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			System.out.println("wall: " + ((TextView) row.findViewById(2)).getText() + " - " + ((TextView) row.findViewById(3)).getText()
					+ " " + ((TextView) row.findViewById(4)).getText() + " " + ((TextView) row.findViewById(5)).getText());
		}
		server.stop();
	}
}
