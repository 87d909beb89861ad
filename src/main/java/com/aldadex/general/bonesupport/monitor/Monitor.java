/*
 * Keeps the timer's state: elapsed seconds, the current step derived from them, whether a run is
 * active, and the persisted start time in shared preferences. Counter calls start or
 * setCurrentTimeSeconds once, then increaseCount each second. Each tick recomputes the step from
 * cumulative durations, notifies the registered listener of step changes and seconds left, and
 * shows a toast on the main thread. Reaching stepDone asks the app to stop counting and resets the
 * state, including the stored start date. Most methods are synchronized because ticks arrive on
 * the counter thread.
 */
package com.aldadex.general.bonesupport.monitor;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.aldadex.general.bonesupport.helper.BSHelper;
import com.aldadex.general.global.Global;

import java.util.ArrayList;

import org.joda.time.LocalDateTime;

public class Monitor {

    private String TAG = "Monitor";
    private String START_DATE_KEY = "bonesupport_timer_start_time";

    private Global appState;

    private ArrayList<Listener> listeners;
    /**
     * -1 means not started; 0 and above are seconds since the run began.
     */
    private long currentTimeSeconds;
    private STEP currentStep;
    private boolean counterIsRunning;
    /**
     * Set by updateCurrentState on reaching stepDone.
     */
    private boolean done = false;

    public interface Listener {

        public void onCountUpReceived(long secondsLeft);
        public void onStateChanged(STEP state);

    }

    public Monitor(Global appState) {
        this.appState = appState;
        currentTimeSeconds = -1;
        listeners = new ArrayList<>();
        currentStep = STEP.stepUndefined;
        counterIsRunning = false;
    }

    public synchronized void reset() {
        Log.d(TAG, "reset()");
        // Replacing the list drops listeners, so a UI has to register again after a run ends.
        currentTimeSeconds = -1;
        listeners = new ArrayList<>();
        currentStep = STEP.stepUndefined;
        counterIsRunning = false;
        removeStartDate();
    }

    /**
     * Used for a fresh run; the step keeps its previous value until the first increaseCount
     * recomputes it.
     */
    public synchronized void start() {
        currentTimeSeconds = 0;
    }

    public synchronized void setCurrentTimeSeconds(long seconds) {
        currentTimeSeconds = seconds;
        // Uses getCurrentStepFromSeconds, which unlike updateCurrentState never sets done.
        currentStep = getCurrentStepFromSeconds(seconds);
    }

    public enum STEP {

        /**
         * Arguments are id, title, duration in seconds and a color value; ids 0–6 match positions
         * in BSHelper.stepList.
         */
        stepMix(0, "Mix", 5, -8343441),
        stepMixWait(1, "Wait", 5, -8408724),
        stepInject(2, "Inject", 5, -9065295),
        stepInjectWait(3, "Wait", 5, -12868647),
        stepMold(4, "Mold", 5, -13406029),
        stepMoldWait(5, "Wait", 5, -13350763),
        stepDone(6, "Drilling", 5, -13422453),
        /**
         * An id of -1 makes sumList(id + 1) sum nothing, and getNextStateFromStep maps it to
         * stepMix.
         */
        stepUndefined(-1, "Not started", 0, -8343441);

        public int id;
        public String title;
        public int durationInSec;
        public int color;
        public STEP currentStep;

        STEP(int id, String title, int durationInSec, int color){
            this.id = id;
            this.title = title;
            this.durationInSec = durationInSec;
            this.color = color;
        }
    }

    public synchronized void increaseCount(){

        currentTimeSeconds++;
        Log.d(TAG, "countThread, increaseCount, currentTimeSeconds: " + currentTimeSeconds);

        // oldStep is captured before updateCurrentState overwrites currentStep, so a change can be
        // detected.
        STEP oldStep = currentStep;
        final STEP newStep  = updateCurrentState();

        Log.d(TAG, "countThread, increaseCount, oldStep: "+oldStep+", newStep: "+newStep+", currentTimeSeconds: " + currentTimeSeconds);

        if(newStep.id != oldStep.id){
            for(Listener listener : listeners){
                listener.onStateChanged(currentStep);
            }
            // Toast needs a Looper thread, but this code runs on the counter thread, so the toast
            // is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appState, "New step: " + newStep.title, Toast.LENGTH_LONG).show();
                }
            });
        }

        // Sent on every tick, after any state-change callback, so listeners see the new step
        // first.
        long stepSecondsLeft = getCurrentStepSeconds();
        for(Listener listener : listeners){
            listener.onCountUpReceived(stepSecondsLeft);
        }

        // At stepDone, setCounterRunning(false) resets the monitor, so currentTimeSeconds returns
        // to -1 and the start date is removed.
        if(newStep == STEP.stepDone){
            appState.stopCountThread();
            setCounterRunning(false);
        }

    }

    // Seconds remaining in the current step, or 0 if the timer has not started
    public synchronized long getCurrentStepSeconds(){
        Log.d(TAG, "getCurrentStepSeconds, currentTimeSeconds: " + currentTimeSeconds + ", sumList: " + sumList(BSHelper.stepList, currentStep.id + 1));
        if(currentTimeSeconds >= 0){
            // Remaining time is the end of the current step minus elapsed time: at 7 s in
            // stepMixWait (id 1) the end is sumList(2) = 10, giving 3.
            return -(currentTimeSeconds - sumList(BSHelper.stepList, currentStep.id + 1));
        }else{
            return 0;
        }
    }

    public synchronized STEP updateCurrentState(){

        Log.d(TAG, "updateCurrentState, currentTimeSeconds: " + currentTimeSeconds);
        // Thresholds are cumulative step ends; with 5 s steps, 0–4 is stepMix, 5–9 is stepMixWait,
        // and so on, with 30 and beyond as stepDone.
        if(currentTimeSeconds < 0){
            currentStep = STEP.stepUndefined;
        }else if(currentTimeSeconds < sumList(BSHelper.stepList, 1)){
            currentStep = STEP.stepMix;
        }else if(currentTimeSeconds < sumList(BSHelper.stepList, 2)){
            currentStep = STEP.stepMixWait;
        }else if(currentTimeSeconds < sumList(BSHelper.stepList, 3)){
            currentStep = STEP.stepInject;
        }else if(currentTimeSeconds < sumList(BSHelper.stepList, 4)){
            currentStep = STEP.stepInjectWait;
        }else if(currentTimeSeconds < sumList(BSHelper.stepList, 5)){
            currentStep = STEP.stepMold;
        }else if(currentTimeSeconds < sumList(BSHelper.stepList, 6)){
            currentStep = STEP.stepMoldWait;
        }else{
            currentStep = STEP.stepDone;
            done = true;
        }
        return currentStep;
    }

    /**
     * Uses the same thresholds as updateCurrentState but changes no state, so
     * setCurrentTimeSeconds can preset the step.
     */
    private synchronized STEP getCurrentStepFromSeconds(long seconds){

        if(seconds < 0){
            return STEP.stepUndefined;
        }else if(seconds < sumList(BSHelper.stepList, 1)){
            return STEP.stepMix;
        }else if(seconds < sumList(BSHelper.stepList, 2)){
            return STEP.stepMixWait;
        }else if(seconds < sumList(BSHelper.stepList, 3)){
            return STEP.stepInject;
        }else if(seconds < sumList(BSHelper.stepList, 4)){
            return STEP.stepInjectWait;
        }else if(seconds < sumList(BSHelper.stepList, 5)){
            return STEP.stepMold;
        }else if(seconds < sumList(BSHelper.stepList, 6)){
            return STEP.stepMoldWait;
        }else{
            return STEP.stepDone;
        }
    }

    /**
     * Clearing first keeps at most one listener registered.
     */
    public synchronized void registerListener(Listener listener){
        listeners.clear();
        listeners.add(listener);
    }

    public synchronized void removeListeners(){
        listeners.clear();
    }

    // Sum of the durations of the first 'end' steps
    private synchronized int sumList(ArrayList<STEP> list, int end) {
        int sum = 0;
        for(int i=0; i<end; i++){
            // end must not exceed the list size; callers pass at most 7.
            sum += list.get(i).durationInSec;
        }
        return sum;
    }

    public synchronized STEP getNextStateFromStep(STEP current){

        // Relies on id equalling the list index: stepDone (6) gives 7, past the end, so
        // stepUndefined is returned; stepUndefined (-1) gives stepMix.
        return (current.id + 1 < BSHelper.stepList.size()) ? BSHelper.stepList.get(current.id + 1) : STEP.stepUndefined;

    }

    public synchronized STEP getCurrentState(){
        return currentStep;
    }

    public synchronized void setCounterRunning(boolean counterIsRunning){
        this.counterIsRunning = counterIsRunning;

        // Stopping triggers a full reset; starting sends 0 seconds left so listeners can refresh.
        if(!counterIsRunning){
            reset();
        }else{
            for(Listener listener : listeners){
                listener.onCountUpReceived(0);
            }
        }

    }

    public synchronized boolean counterIsRunning(){
        return this.counterIsRunning;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public synchronized void addStartDate(LocalDateTime date){
        SharedPreferences.Editor edit = appState.getSharedPreferences().edit();
        edit.putLong(START_DATE_KEY, date.toDate().getTime());
        // commit writes synchronously, so the start time is stored before the caller begins
        // ticking.
        edit.commit();
    }

    public synchronized LocalDateTime getStartDate(){
        SharedPreferences pref = appState.getSharedPreferences();
        // A missing key yields 0, the epoch, which Counter treats as an expired run.
        return new LocalDateTime(pref.getLong(START_DATE_KEY, 0));
    }

    public synchronized void removeStartDate(){
        SharedPreferences.Editor edit = appState.getSharedPreferences().edit();
        edit.remove(START_DATE_KEY);
        edit.commit();
    }
}
