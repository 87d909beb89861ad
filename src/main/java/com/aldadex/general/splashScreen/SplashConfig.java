/*
 * Picks a splash entry by a weighted random draw. addSplashEntry keeps two weight totals: one for
 * entries whose date period contains today and one for entries without a complete period.
 * getSplash draws from the first pool once any entry covering today has been added, and from the
 * second pool otherwise.
 */
package com.aldadex.general.splashScreen;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

public class SplashConfig {

	ArrayList<SplashEntry> splashEntries;
	int maxRand = 0;
	int maxRandToday = 0;
	boolean containsTodaysDate;
	private String TAG = "SplashConfig";
	
	public SplashConfig() {
		splashEntries = new ArrayList<SplashEntry>();
	}

	public void addSplashEntry(SplashEntry se) {
		System.out.println("addSplashEntry(): " + se.getFilename() + ", ratio: " + se.getRatio());
		
		splashEntries.add(se);
		// Once an entry covering today has been added, the flag stays true, and later entries
		// cannot clear it.
		this.containsTodaysDate = this.containsTodaysDate?this.containsTodaysDate:se.getContainsTodaysDate();
        Log.d(TAG, "addSplashEntry: " + this.containsTodaysDate);
		if (se.getContainsTodaysDate()) {
			maxRandToday += se.getRatio();
		}
		else if (se.getDatePeriodStart() == null || se.getDatePeriodEnd() == null) {
			maxRand += se.getRatio();
		}
	}
	
	public SplashEntry getSplash() {
		SplashEntry res = null;
		
		Random random = new Random();
		int randInt = random.nextInt(100);
		
		// With no weight to pick from there is no splash.
		if ((containsTodaysDate ? maxRandToday : maxRand) <= 0) {
			return null;
		}
		if (containsTodaysDate) {
			randInt = random.nextInt(maxRandToday);
		}
		else {
			randInt = random.nextInt(maxRand);
		}
		
		int tot = 0;
		System.out.println("splash randInt: " + randInt + ", maxRand: " + maxRand + ", maxRandToday: " + maxRandToday);
		for (SplashEntry se:splashEntries) {
			System.out.println("se: " + se.getFilename() + ", ratio: " + se.getRatio() + ", tot: " + tot);
			
            // Only entries of the active pool add to tot, so as long as the day has not changed
            // since the entries were added, tot ends at the same total used for the draw. If no
            // entry matches, null is returned.
            if (!(containsTodaysDate?!se.getContainsTodaysDate():se.getDatePeriodStart() != null && se.getDatePeriodEnd() != null)) {
				System.out.println("Splash date start: " + se.getDatePeriodStart() + ", end: " + se.getDatePeriodEnd());
				
				tot += se.getRatio();
				
		        System.out.println("randInt < tot: " + randInt + " < " + tot + ": " + (randInt < tot) + ", maxRand: " + maxRand + ", maxRandToday: " + maxRandToday);
		        
                // Example: with ratios 30 and 70 (maxRand 100), a randInt of 0–29 returns the
                // first entry and 30–99 returns the second.
                if (randInt < tot) {
                    System.out.println("return splash: " + se);
                	return se;
                }
            }
			
		}
		
		System.out.println("return splash: " + res);
		return res;
	}
	
}
