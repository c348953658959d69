/*
 * Checks that MapDistance.pointsDistanceShortest returns the given map points ordered nearest
 * first from an origin, and that it sets each point's distance.
 */
package cn.com.torbelor.weixin.service;

import static org.junit.Assert.*;

import cn.com.torbelor.weixin.entity.TweixMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MapDistanceTest {

	@Test
	public void pointsAreSortedByDistance() {
		List<TweixMap> maps = new ArrayList<TweixMap>();
		maps.add(new TweixMap(1L, "120.30", "30.30", "far"));
		maps.add(new TweixMap(2L, "120.11", "30.11", "near"));
		maps.add(new TweixMap(3L, "120.20", "30.20", "mid"));
		List<TweixMap> sorted = MapDistance.pointsDistanceShortest(maps, "120.10", "30.10");
		assertEquals("near", sorted.get(0).getAddress());
		assertEquals("mid", sorted.get(1).getAddress());
		assertEquals("far", sorted.get(2).getAddress());
		// The nearest point lies 0.01 degree off on both axes, roughly 1.5 km near latitude 30, so
		// the bound of 1 to 2 expects the distance in kilometres.
		assertTrue(sorted.get(0).getDistance() < 2 && sorted.get(0).getDistance() > 1);
	}
}
