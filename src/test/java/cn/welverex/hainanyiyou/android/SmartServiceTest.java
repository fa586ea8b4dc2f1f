package cn.welverex.hainanyiyou.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.Serializable;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.welverex.hainanyiyou.android.android.data.PromotionItem;
import cn.welverex.hainanyiyou.android.android.data.SaleData;
import cn.welverex.hainanyiyou.android.android.data.ZndlLocation;

/** Started, the service locates the device and sends its clients the sales and promotion feeds. */
@RunWith(RobolectricTestRunner.class)
public class SmartServiceTest {

	private static Serializable sent(String action, String key) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return i.getSerializableExtra(key);
			}
		}
		return null;
	}

	@Test
	public void broadcastsLocationSaleAndPromotion() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(SmartService.class).create().startCommand(0, 1);
		for (int i = 0; i < 100 && sent("com.smart.xjy.notify.UPDATE_PROMOTION", PromotionItem.class.getName()) == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(100);
		}
		ZndlLocation here = (ZndlLocation) sent("com.smart.xjy.notify.UPDATE_LOCATION", ZndlLocation.class.getName());
		assertEquals(20.044, here.latitude, 1e-6);
		assertEquals("海口市", here.city);
		assertEquals("兴隆咖啡", ((SaleData) sent("com.smart.xjy.notify.UPDATE_SALES", SaleData.class.getName())).title);
		assertEquals("南山门票八折",
				((PromotionItem) sent("com.smart.xjy.notify.UPDATE_PROMOTION", PromotionItem.class.getName())).title);
	}
}
