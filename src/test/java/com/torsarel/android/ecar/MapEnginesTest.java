package com.torsarel.android.ecar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.torsarel.android.ecar.engine.map.CurrentAMapLocation;
import com.torsarel.android.ecar.engine.map.GeoEngine;
import com.torsarel.android.ecar.engine.map.LocationAMapEngine;
import com.torsarel.android.ecar.engine.map.PoiEngine;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The app's location and place-search engines over the device's fix and the place data. */
public class MapEnginesTest extends AppTestBase {

	/** One answer of PoiEngine: a result, or the Integer code of a failure. */
	static class Got implements PoiEngine.OnPoiResult, PoiEngine.OnRegeoResult {
		Object v;

		public void onResult(PoiResult r) { v = r; }
		public void onResult(RegeocodeResult r) { v = r; }
		public void onFail(int code) { v = code; }

		Object await() {
			waitFor("search answer", () -> v != null);
			return v;
		}
	}

	private static CurrentAMapLocation current(LocationAMapEngine engine) {
		CurrentAMapLocation[] out = new CurrentAMapLocation[1];
		engine.getCurrentLocation(r -> out[0] = r);
		waitFor("location", () -> out[0] != null);
		return out[0];
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void locationEngineReportsTheDeviceFix() {
		LocationAMapEngine engine = LocationAMapEngine.getInstance(app);
		AMapLocation fix = current(engine).getLocation();
		assertEquals(0, fix.getErrorCode());
		assertEquals(30.27, fix.getLatitude(), 1e-9);
		assertEquals(120.15, fix.getLongitude(), 1e-9);
		assertEquals("浙江省杭州市西湖区保俶路128号", fix.getAddress());

		// a second request while one is pending is told to wait, and the first still gets its fix
		CurrentAMapLocation[] two = new CurrentAMapLocation[2];
		engine.getCurrentLocation(r -> two[0] = r);
		engine.getCurrentLocation(r -> two[1] = r);
		assertNotNull("second request not answered at once", two[1]);
		assertNull(two[1].getLocation());
		waitFor("first request", () -> two[0] != null);
		assertNotNull(two[0].getLocation());

		// MainActivity's continuous fixes: a moved device is reported at the next interval, until destroy()
		List<AMapLocation> seen = new ArrayList<>();
		engine.getDynamicCurrentLocation(seen::add);
		idle(1);
		assertEquals(1, seen.size());
		setLocation(app, 30.2713, 120.1536);
		idle(10);
		assertEquals(2, seen.size());
		assertEquals(30.2713, seen.get(1).getLatitude(), 1e-9);
		assertEquals("浙江省杭州市西湖区省府路8号", seen.get(1).getAddress());
		engine.destroy();
		idle(30);
		assertEquals(2, seen.size());

		// no fix on the device: the failure result, with no location
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		assertNull(current(engine).getLocation());
	}

	@Test
	public void poiEngineFindsTheNearestPlaces() {
		setStatic("com.torsarel.android.ecar.engine.map.PoiEngine", "geoEngine", null);
		PoiEngine poi = PoiEngine.getInstance(app);
		LatLonPoint point = new LatLonPoint(30.27, 120.15);
		Got regeo = new Got();
		poi.getResearch(point, 200, regeo);
		RegeocodeAddress address = ((RegeocodeResult) regeo.await()).getRegeocodeAddress();
		assertEquals("浙江省杭州市西湖区保俶路128号", address.getFormatAddress());

		// MapAddressActivity's nearby search: its categories, 500 m, in the city the reverse geocode gave
		String categories = "公司企业|商务住宅|风景名胜|公共设施";
		Got near = new Got();
		poi.getBoundSearch(point, "", categories, address.getCity(), 500, 10, 0, near);
		List<String> titles = new ArrayList<>();
		for (PoiItem item : ((PoiResult) near.await()).getPois()) {
			titles.add(item.getTitle());
		}
		assertEquals(List.of("保俶路小区", "浙江省人民政府"), titles);

		// nothing near the point: FAIL_NO_RESULT, which the screen shows as "附近搜索无结果"
		Got none = new Got();
		poi.getBoundSearch(new LatLonPoint(39.9, 116.4), "", categories, address.getCity(), 500, 10, 0, none);
		assertEquals(GeoEngine.FAIL_NO_RESULT, none.await());

		// a Hangzhou key search that finds nothing fails, after a key search that found places
		List<Object> got = new ArrayList<>();
		GeoEngine geo = new GeoEngine(app);
		geo.setOnGeoResultListener(new GeoEngine.OnGeoResultListener() {
			public void onPoiSearched(PoiResult r) { got.add("found"); }
			public void onRegeocodeSearched(RegeocodeResult r) { }
			public void onGeocodeSearched(com.amap.api.services.geocoder.GeocodeResult r) { }
			public void onFail(int code) { got.add(code); }
		});
		geo.poiSearch("保俶路");
		idle(1);
		geo.poiSearchInHangzhou("无此地点");
		idle(1);
		assertEquals(List.of("found", GeoEngine.FAIL_NO_RESULT), got);
	}
}
