/*
 * Notified by checkSms when a message changes buoys, boat status, start time or course.
 */
package app.quavovia;

public interface RaceUpdateListener {
	void onStartTimeChanged();
    void onBuoyChanged();
    void onBoatStatusChanged();
    void onCourseChanged();
	void onStopRequested();
}
