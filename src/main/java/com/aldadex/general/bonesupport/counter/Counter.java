/*
 * Drives the step timer on its own thread, ticking the shared Monitor once per wall-clock second.
 * At startup it reads the persisted start date from the Monitor. If that start plus the total of
 * all step durations is still in the future, it resumes mid-run; otherwise it begins a fresh run.
 * Either way it stores the start time back before the tick loop begins, and the loop ends once
 * stopThread clears the flag.
 */
package com.aldadex.general.bonesupport.counter;

import android.util.Log;

import com.aldadex.general.bonesupport.helper.BSHelper;
import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.global.Global;

import org.joda.time.LocalDateTime;

public class Counter extends Thread {

    private long startTime;
    private long counts;
    private String TAG = "Counter";
    private Monitor monitor;
    private Global appState;
    /**
     * Volatile because stopThread is called from another thread while this loop reads the flag on
     * each tick.
     */
    private volatile boolean run;

    public Counter(Monitor monitor){
        this.monitor = monitor;
        this.appState = appState;
        counts = 0;

    }

    public void stopThread(){
        run = false;
    }

    @Override
    public void run() {
        super.run();
        run = true;

        // With no stored start date the default of 0 yields a date long past, so endDate is not
        // after now and a fresh run starts.
        LocalDateTime startDate = monitor.getStartDate();
        LocalDateTime endDate = startDate.plusSeconds((int) BSHelper.getTotalTimerSeconds());
        Log.d(TAG, "countThread, endDate: " + endDate + ", totalSecs: " + BSHelper.getTotalTimerSeconds() + ", startDate: " + startDate + ", currenTime: " + new LocalDateTime() + ", endIsAfter: " + endDate.isAfter(new LocalDateTime()));
        // Resume a timer that is still running, otherwise start a new one
        if(endDate.isAfter(new LocalDateTime())){
            startTime = startDate.toDate().getTime();
            // Whole seconds already elapsed, so a resumed timer continues mid-step; increaseCount
            // below brings the monitor up to counts.
            counts = (System.currentTimeMillis() - startTime) / 1000;
            // For example, a run started 12.4 s ago gives counts 12. The monitor is set to 11, and
            // increaseCount moves it to 12, which falls inside stepInject (10–14 s).
            monitor.setCurrentTimeSeconds(counts - 1);
            monitor.increaseCount();
            monitor.setCounterRunning(true);
            Log.d(TAG, "countThread, counts: " + counts);
        }else{
            monitor.removeStartDate();
            startTime = System.currentTimeMillis();
            // start sets the monitor's seconds to 0, and the first increaseCount one second later
            // moves them to 1.
            monitor.start();
        }

        monitor.addStartDate(new LocalDateTime(startTime));
        while(run){
            // Ticks are scheduled against startTime rather than against the previous tick, so
            // delays don't accumulate; with counts 12 the next tick falls at startTime + 13000 ms.
            long sleepTime = startTime + 1000 * (counts + 1) - System.currentTimeMillis();
            Log.d(TAG, "run, sleepTime: " + sleepTime);

            try {
                // After a stall sleepTime is negative: no sleep then, the ticks catch up.
                if (sleepTime > 0) sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Checked after the sleep so that a stop requested during the sleep adds no extra
            // tick.
            if(!run){
                break;
            }

            counts++;
            monitor.increaseCount();
        }

    }
}
