/*
 * Countdown shared by two tone owners, told apart by kind. Kind 0 serves a ToneSession and only
 * stops its tone at the end. Other kinds serve a DistanceAlarm, beeping on each tick and clearing
 * its guard when the pattern is 59. Cancelling silently runs the same cleanup as finishing.
 */
package app.tone;

import app.quavovia.StoppableCountdown;

public final class CountdownTone extends StoppableCountdown {
    public final int kind;
    /**
     * Cast to ToneSession for kind 0 and to DistanceAlarm otherwise.
     */
    public final Object owner;

    public CountdownTone(Object owner, long duration, long interval, int kind) {
        super(duration, interval);
        this.kind = kind;
        this.owner = owner;
    }

    private final void onTickNoop(long millisUntilFinished) {}

    @Override
    public final void onRemainingTime(long millisUntilFinished) {
        switch (this.kind) {
            case 0:
                break;
            default:
                DistanceAlarm alarm = (DistanceAlarm) this.owner;
                // Plays one beep of the alarm's tone type, durationMs long, on every tick, so the
                // tick interval sets the beep rate.
                alarm.tone.startTone(alarm.pattern, alarm.durationMs);
        }
    }

    @Override
    public final void onFinished() {
        switch (this.kind) {
            case 0:
                ToneSession session = (ToneSession) this.owner;
                session.tone.stopTone();
                session.playing = false;
                break;
            default:
                DistanceAlarm alarm = (DistanceAlarm) this.owner;
                // Only the pattern set for a distance below the base sets inGuard, so only that
                // pattern needs clearing. Setting state 0 lets the next distance pick a band
                // again.
                if (alarm.pattern == 59) {
                    alarm.inGuard = false;
                    alarm.state = 0;
                }
        }
    }

    @Override
    public final void cancelSilently() {
        switch (this.kind) {
            case 0:
                // The parent's cancel runs first, followed by the same cleanup as onFinished.
                super.cancelSilently();
                ToneSession session = (ToneSession) this.owner;
                session.tone.stopTone();
                session.playing = false;
                break;
            default:
                super.cancelSilently();
                DistanceAlarm alarm = (DistanceAlarm) this.owner;
                if (alarm.pattern == 59) {
                    alarm.inGuard = false;
                    alarm.state = 0;
                }
        }
    }
}
