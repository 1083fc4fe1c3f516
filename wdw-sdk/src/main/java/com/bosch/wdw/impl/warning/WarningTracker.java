/*
 * Decides which wrong-way warning applies to this device from server messages, its own trip ids
 * and the latest location, and tells listeners when that decision changes. addServerMessage is the
 * hub: it drops stale trips and expired messages, re-evaluates every stored message through
 * evaluateWarning and updates the shared current type, distance and message. updateLocation runs
 * the same flow with no new message. A message whose drive id matches a tracked trip gives IAmWWD,
 * one nearby and heading towards this car gives WWDInFront, anything else NoWWD. At most one event
 * is sent per call, carrying the final state.
 */
package com.bosch.wdw.impl.warning;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.bosch.wdw.WarningEvent;
import com.bosch.wdw.impl.log.SdkLogger;
import com.bosch.wdw.impl.me.angles.AngleUtils;
import com.bosch.wdw.impl.me.data.Gps;
import com.bosch.wdw.impl.me.data.ServerMessage;
import com.bosch.wdw.impl.core.TripId;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * @hide
 *
 * A class to track warnings
 */
public class WarningTracker {

  private static final SdkLogger logger = SdkLogger.getInstance();

  private static final String TAG = WarningTracker.class.getSimpleName();
  /**
   * The patterns quote 'Z' as a literal, so no zone is read from the text; the static block sets
   * both formats to UTC so parsed times are taken as UTC.
   */
  private static final SimpleDateFormat millisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
  private static final SimpleDateFormat secondsFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
  static {
    millisFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    secondsFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  /**
   * Trip ids of this device's own trips; a message whose drive id matches one evaluates to IAmWWD.
   * Access is guarded by synchronized blocks on the list itself.
   */
  private final List<TripId> tripRecords = new ArrayList<>();
  private final Set<WarningListener> listeners = new CopyOnWriteArraySet<>();
  /**
   * Stays null until updateLocation is called; while it is null no distance is computed and no
   * message can evaluate to WWDInFront.
   */
  private Location currentLocation = null;
  private ServerMessage currentMessage;
  private WarningEvent.WarningType currentWarningType = WarningEvent.WarningType.NoWWD;
  /** The distance of the current warning, handed on with its type. */
  private float currentDistance;
  /**
   * Received messages, kept until their lifetime runs out or their time can't be parsed; every
   * call re-evaluates all of them.
   */
  private final List<ServerMessage> messages = new ArrayList<>();
  /**
   * Set whenever the current warning changes or its message expires, and cleared after the single
   * notification at the end of addServerMessage.
   */
  private boolean notificationPending;

  public final void addServerMessage(final ServerMessage message) {
    // Stale trips are dropped first so the evaluation below no longer treats their messages as
    // IAmWWD.
    removeObsoleteTrips(System.currentTimeMillis());

    // A null message, as passed by updateLocation, stores nothing but still triggers expiry and
    // re-evaluation.
    if (null != message) {
      if (logger.getLevel() <= Log.INFO) {
        logger.info(TAG,"Servermessage: " + message);
      }
      messages.add(message);
    }
    removeExpiredMessages();
    // Re-evaluate each stored message to determine if a warning has ended or a new one has arisen.
    synchronized (messages) {
      for (ServerMessage messageToEvaluate : messages) {

        WarningEvent localEvent = evaluateWarning(messageToEvaluate);
        // The current message changed its warning type.
        if (messageToEvaluate.equals(currentMessage)
                && !localEvent.getCurrentWarningType().equals(currentWarningType)
                && !currentWarningType.equals(WarningEvent.WarningType.IAmWWD)) {
          // This branch may also lower the type, e.g. from WWDInFront to NoWWD when the current
          // message no longer evaluates as in front; it is skipped while the type is IAmWWD, so
          // IAmWWD is left only when its message expires.
          currentWarningType = localEvent.getCurrentWarningType();
          currentDistance = localEvent.getDistance();
          currentMessage = messageToEvaluate;
          notificationPending = true;
        }

        // Switch to a higher-priority warning type: IAmWWD over the others, WWDInFront over NoWWD.
        if (!localEvent.getCurrentWarningType().equals(currentWarningType)) {
          WarningEvent.WarningType newWarningType = localEvent.getCurrentWarningType();
          boolean arisen = (currentWarningType.equals(WarningEvent.WarningType.NoWWD) || currentWarningType.equals(WarningEvent.WarningType.WWDInFront)) && newWarningType.equals(
              WarningEvent.WarningType.IAmWWD);
          boolean inFrontArisen = (currentWarningType.equals(WarningEvent.WarningType.NoWWD)) && newWarningType.equals(
              WarningEvent.WarningType.WWDInFront);
          // Only upgrades pass here: NoWWD or WWDInFront to IAmWWD, and NoWWD to WWDInFront.
          if (arisen || inFrontArisen) {
            currentWarningType = localEvent.getCurrentWarningType();
            currentDistance = localEvent.getDistance();
            currentMessage = messageToEvaluate;
            notificationPending = true;
          }
        }
      }
    }

    // Listeners get one event per call with the final type and distance, even if several changes
    // happened in the loop above.
    if (notificationPending) {
      WarningEvent event = new WarningEvent(currentWarningType);
      event.setDistance(currentDistance);
      notifyListeners(event);
      notificationPending = false;
    }

  }

  public final void updateLocation(final Location location) {
    currentLocation = location;
    // Re-evaluate the stored messages against the new location.
    addServerMessage(null);
  }

  public final void addTripRecord(final TripId tripId) {
    synchronized (tripRecords) {
      // A trip added with a timestamp already more than ten minutes old is removed again right
      // away.
      tripRecords.add(tripId);
      removeObsoleteTrips(System.currentTimeMillis());
    }
  }

  public final void addListener(WarningListener listener) {
    // The copy-on-write set keeps one entry for a listener added twice, and notifyListeners
    // iterates over a snapshot of it.
    listeners.add(listener);
  }

  public final void removeListener(WarningListener listener) {
    listeners.remove(listener);
  }

  private void removeExpiredMessages() {
    Date timeGenerated = null;
    synchronized (messages) {
      for (int i = 0; i < messages.size(); i++) {
        // A message whose time matches neither format is dropped without touching the current
        // warning state; i-- keeps the index on the element that moved into this slot.
        if ((timeGenerated = parseTime(messages.get(i).getData().getTimeGenerated())) == null) {
          messages.remove(i);
          i--;
          continue;
        }
        // The lifetime is in seconds, e.g. a lifetime of 60 expires the message once 60000 ms have
        // passed since its generation time.
        if (System.currentTimeMillis() - timeGenerated.getTime() >= messages.get(i).getMeta().getLifetime() * 1000) { // ms
          // If the expiring message is the current one, the warning falls back to NoWWD with
          // distance 0 and a notification is queued; this is the only path that leaves IAmWWD.
          if (currentMessage != null && currentMessage.equals(messages.get(i))) {
            currentMessage = null;
            currentWarningType = WarningEvent.WarningType.NoWWD;
            currentDistance = 0;
            notificationPending = true;
          }
          // remove expired message
          messages.remove(messages.get(i));
          i--;
        }
      }
    }
  }

  /**
   * Tries the millisecond pattern first and the whole-second pattern second, e.g. a time ending in
   * ":30.250Z" matches the first and one ending in ":30Z" the second; it returns null when neither
   * matches, logging each failure.
   */
  private synchronized Date parseTime(final String time) {
    Date timeGenerated = null;
    try {
      timeGenerated = millisFormat.parse(time);
    } catch (ParseException ex) {
      logger.warning(TAG, "Message contains invalid time: " + ex.getMessage());
    }
    if (timeGenerated == null) {
      try {
        timeGenerated = secondsFormat.parse(time);
      } catch (ParseException ex) {
        logger.error(TAG, "Message contains invalid time: " + ex.getMessage());
      }
    }
    return timeGenerated;
  }

  /**
   * Location.distanceBetween writes the distance in metres into the first element of the result
   * array, which is returned.
   */
  private static float distanceMeters(final double latitude1, final double longitude1, final double latitude2,
                                      final double longitude2) {
    float[] distance = new float[1];
    Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, distance);
    return distance[0];
  }

  /**
   * Returns localEvent when it is IAmWWD or WWDInFront, with its distance set whenever a location
   * is known; otherwise it returns a new NoWWD event, on which no distance is set here.
   */
  private WarningEvent evaluateWarning(final ServerMessage message) {
    WarningEvent localEvent = new WarningEvent(WarningEvent.WarningType.NoWWD);
    // Set Distance.
    if (null != currentLocation) {
      localEvent.setDistance(distanceMeters(
          message.getEvaluationLocation().getGps().getLatitude(),
          message.getEvaluationLocation().getGps().getLongitude(),
          currentLocation.getLatitude(),
          currentLocation.getLongitude())
      );
    }

    boolean iAmWarning = false;
    synchronized (tripRecords) {
      // Matching a tracked trip takes priority, and the heading and position checks below are then
      // skipped.
      if (!tripRecords.isEmpty() && hasTripRecord(message.getData().getDriveId())) {
        iAmWarning = true;
        localEvent.setWarningType(WarningEvent.WarningType.IAmWWD);
      }
    }

    if (!iAmWarning) {
      Gps gps = message.getEvaluationLocation().getGps();
      int headingRelevance = message.getMeta().getHeadingRelevance();
      int radius = message.getMeta().getRadius();
      double heading = gps.getHeading();
      boolean inFrontOfMyCar = false;

      // First check: the message position lies within the message's radius, in metres, of the
      // current location.
      if (null != currentLocation) {
        inFrontOfMyCar = distanceMeters(gps.getLatitude(), gps.getLongitude(),
            currentLocation.getLatitude(), currentLocation.getLongitude()) <= radius;
      }

      if (inFrontOfMyCar) {
        // Second check: the message heading is turned around, e.g. 350 becomes 170, and compared
        // with this car's bearing against the message's heading relevance.
        inFrontOfMyCar = AngleUtils.angularDistance(
            (int) Math.abs(heading + 180) % 360,
            currentLocation.getBearing()) < headingRelevance;
      }

      if (inFrontOfMyCar) {

        // Third check: the message position is taken as the start and this car's location as the
        // destination.
        double la2 = gps.getLatitude();
        double lo2 = gps.getLongitude();
        double la1 = currentLocation.getLatitude();
        double lo1 = currentLocation.getLongitude();

        la1 = Math.toRadians(la1);
        la2 = Math.toRadians(la2);
        lo2 = Math.toRadians(lo2);
        lo1 = Math.toRadians(lo1);

        // Initial bearing from the message's position to the current location, in (0, 360].
        double y = Math.sin(lo1 - lo2) * Math.cos(la1);
        double x = Math.cos(la2) * Math.sin(la1) - Math.sin(la2) * Math.cos(la1) * Math.cos(lo1 - lo2);
        // atan2 gives degrees in (-180, 180]; adding 360 and subtracting it once above 360 maps
        // e.g. -90 to 270 and 0 to 360.
        double bearing = Math.toDegrees(Math.atan2(y, x)) + 360;
        if (bearing > 360) {
          bearing -= 360;
        }
        // This car counts as in front only if that bearing lies within 90 degrees of the message's
        // heading, that is, in the direction the other vehicle is moving.
        inFrontOfMyCar = AngleUtils.angularDistance(heading, bearing) < 90;
      }

      if (inFrontOfMyCar) {
        localEvent.setWarningType(WarningEvent.WarningType.WWDInFront);
      }
    }

    WarningEvent event = null;
    if (localEvent.getCurrentWarningType() != null &&
            localEvent.getCurrentWarningType() == WarningEvent.WarningType.IAmWWD) {
      event = localEvent;
    }
    if (event == null) {
      event = new WarningEvent(WarningEvent.WarningType.NoWWD);

      // Don't set not-self-wrong-way if we know the current warning is our own!
      if (localEvent.getCurrentWarningType() != null &&
              localEvent.getCurrentWarningType() == WarningEvent.WarningType.WWDInFront) {
        event = localEvent;
      }
    }
    return event;
  }

  private boolean hasTripRecord(String driveId) {
    // Null or empty drive ids never match, so such messages can't give IAmWWD; matching compares
    // the drive id with the string form of each trip's unique id.
    if (driveId == null || TextUtils.isEmpty(driveId)) { return false; }

    synchronized (tripRecords) {
      for (TripId tripId : tripRecords) {
        if (tripId.getUniqueTripId().toString().equals(driveId)) { return true; }
      }
      return false;
    }
  }

  private void removeObsoleteTrips(long millisSinceEpoch) {
    // TripId stale time is 10 minutes.
    int TRIP_ID_STALE_TIME = 1000 * 60 * 10;
    synchronized (tripRecords) {
      for (int i = 0; i < tripRecords.size(); i++) {
        if ((millisSinceEpoch - tripRecords.get(i).getTimestamp()) > TRIP_ID_STALE_TIME) {
          if (logger.getLevel() <= Log.INFO) {
            logger.info(TAG,"TripId " + tripRecords.get(i).toString() + " obsolete, removed.");
          }
          // i-- makes up for the shift after removal, so the next element isn't skipped.
          tripRecords.remove(i);
          i--;
        }
      }
    }
  }

  private void notifyListeners(WarningEvent warningEvent) {
    for (WarningListener listener : listeners) {
      listener.onWarning(warningEvent);
    }
  }


  public final boolean hasMessages() {
    // Takes the same lock that removeExpiredMessages holds while it removes expired messages, so
    // the check never runs in the middle of that removal.
    synchronized (messages) {
      return !messages.isEmpty();
    }
  }

}
