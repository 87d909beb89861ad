/*
 * Tests SplashConfig.getSplash: a dated entry whose period covers today wins over undated ones
 * whatever their ratios. With no such entry, undated entries are drawn by ratio. Zero-ratio and
 * expired entries are never drawn, and repeated draws check this.
 */
package com.aldadex.general.splashScreen;

import static org.junit.Assert.assertSame;

import com.aldadex.general.global.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SplashConfigTest {

	SplashEntry entry(int ratio, Date start, Date end) {
		SplashEntry se = new SplashEntry((Global) RuntimeEnvironment.getApplication());
		se.setRatio(ratio);
		if (start != null) se.setDatePeriodStart(start);
		if (end != null) se.setDatePeriodEnd(end);
		return se;
	}

	@Test
	public void aDatedEntryForTodayWins() {
		long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
		// Start and end are both today's midnight, so the end date counts for the whole day.
		Date midnight = new org.joda.time.LocalDate().toDate();
		SplashConfig sc = new SplashConfig();
		sc.addSplashEntry(entry(100, null, null));
		SplashEntry today = entry(1, midnight, midnight);
		sc.addSplashEntry(today);
		// Ended two days ago, so its ratio of 100 does not count.
		sc.addSplashEntry(entry(100, new Date(now - 3 * day), new Date(now - 2 * day)));
		for (int i = 0; i < 20; i++)
			assertSame(today, sc.getSplash());
	}

	@Test
	public void undatedEntriesArePickedByRatio() {
		long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
		SplashConfig sc = new SplashConfig();
		sc.addSplashEntry(entry(0, null, null));
		SplashEntry only = entry(50, null, null);
		sc.addSplashEntry(only);
		sc.addSplashEntry(entry(50, new Date(now - 3 * day), new Date(now - 2 * day)));
		for (int i = 0; i < 50; i++)
			assertSame(only, sc.getSplash());
	}
}
