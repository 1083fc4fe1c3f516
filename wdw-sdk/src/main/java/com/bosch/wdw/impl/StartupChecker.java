/*
 * Checks, when monitoring starts, whether the device can run the SDK, and writes a diagnostic
 * snapshot of the configuration and device to the log. runStartupChecks gathers Error values for a
 * missing fine-location permission, a missing GPS provider, a disabled GPS provider and any errors
 * the push source reports, then returns them without throwing, so the caller decides what to do.
 * logStartupDiagnostics only writes log lines, reading the ClientConfig and the connectivity and
 * sensor services. Both methods use only the context and config stored at construction, and
 * WDWClientImpl calls the diagnostics before the checks.
 */
package com.bosch.wdw.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.os.Build;
import android.util.Log;

import com.bosch.wdw.Error;
import com.bosch.wdw.impl.log.SdkLogger;
import com.bosch.wdw.impl.report.model.Device;
import com.bosch.wdw.impl.push.UpdateSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("ALL")
class StartupChecker {
    /**
     * Shared SdkLogger singleton; its getLevel() is compared against android.util.Log priority
     * constants, so "<= Log.INFO" means info output is enabled.
     */
    private static final SdkLogger logger = SdkLogger.getInstance();
    private static final String logTag = StartupChecker.class.getSimpleName();
    private final ClientConfig config;
    private final Context context;

    StartupChecker(Context context, ClientConfig config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Returns an empty list when every check passes, and the caller treats that as permission to
     * start; pushService may be null when push is not configured.
     */
    final List<Error> runStartupChecks(UpdateSource pushService) {
        List<Error> errors = new ArrayList<>();
        logger.info(logTag, "Start running startup routine");

        // checkCallingOrSelfPermission checks the permission for both the calling process and this
        // app.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            logger.error(logTag, "Location permission not granted");
            errors.add(Error.MissingPermission);
        } else {
            logger.info(logTag, "GPS permission granted");
        }

        LocationManager locationManager = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
        // GPS hardware and provider checks are skipped when the permission is missing or no
        // LocationManager exists, so a missing permission reports only MissingPermission for
        // location. The two GPS checks are independent, so both UnsupportedHardware and
        // LocationServiceDisabled can be added.
        if(locationManager != null && !errors.contains(Error.MissingPermission)) {
            if(locationManager.getProvider(LocationManager.GPS_PROVIDER) == null) {
                logger.error(logTag, "No GPS hardware available");
                errors.add(Error.UnsupportedHardware);
            } else {
                logger.info(logTag, "GPS hardware available");
            }

            if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                logger.error(logTag, "Location service is disabled.");
                errors.add(Error.LocationServiceDisabled);
            } else {
                logger.info(logTag, "Location service available");
            }
        }
        // Push errors are collected only when a push config exists and a push source was passed;
        // WDWClientImpl creates that source only when the config has a push config.
        if (config.getPushConfig() != null && pushService != null) {
            errors.addAll(pushService.getErrors());
        } else {
            logger.info(logTag, "Not checking additional conditions");
        }
        logger.info(logTag, "Finish running startup routine");
        return errors;
    }

    /**
     * Only produces log output and returns nothing; failures here never stop startup.
     */
    final void logStartupDiagnostics() {
        // Every diagnostic line here appears only when info logging is on.
        if(logger.getLevel() <= Log.INFO) {
            logger.info(logTag, "Start running startup diagnostic logging");
            logger.info(logTag, "\\/\\/_|]_\\/\\/");
            logger.info(logTag, "4.3.0");
            logger.info(logTag, Device.CURRENT.toString());
        }
        if(this.config.getMessageEvaluator() == null) {
            if(logger.getLevel() <= Log.INFO) {
                logger.info(logTag, "Internal message evaluation used.");
            }
        } else if(logger.getLevel() <= Log.INFO) {
            logger.info(logTag, "Custom message evaluation used.");
        }

        if(this.config.getCallback() == null) {
            if(logger.getLevel() <= Log.INFO) {
                logger.info(logTag, "WDWClientCallback not initialized");
            }
        } else if(logger.getLevel() <= Log.INFO) {
            logger.info(logTag, "WDWClientCallback implemented");
        }

        if(logger.getLevel() <= Log.INFO) {
            logger.info(logTag, "The following countries are set by config: " + Arrays.toString(this.config.getSupportedCountries()));
        }

        if(this.config.getLogLevel() == null) {
            if(logger.getLevel() <= Log.INFO) {
                logger.info(logTag, "No custom log level set.");
            }
        } else if(logger.getLevel() <= Log.INFO) {
            logger.info(logTag, "Custom log level set: " + this.config.getLogLevel().toString());
        }

        if(this.config.getPushConfig() == null) {
            if(logger.getLevel() <= Log.INFO) {
                logger.info(logTag, "No push configured.");
            }
        } else if(logger.getLevel() <= Log.INFO) {
            logger.info(logTag, "Push config configured: " + this.config.getPushConfig().toString());
        }

        this.logSensors();
        // Without ACCESS_NETWORK_STATE the connectivity service is not queried at all, and only a
        // single line notes that the permission is missing.
        boolean permissionGranted = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;

        if(permissionGranted) {
            ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, which leads to the "No
            // active network connected" line.
            if(connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
                if (logger.getLevel() <= Log.INFO) {
                    logger.info(logTag, "Network type: " + connectivityManager.getActiveNetworkInfo().getTypeName());
                }

                // ConnectivityManager.getDefaultProxy needs API level 23 (M), so proxy details are
                // not logged on older devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ProxyInfo proxyInfo = connectivityManager.getDefaultProxy();
                    if(proxyInfo != null) {
                        if(logger.getLevel() <= Log.INFO) {
                            logger.info(logTag, proxyInfo.toString());
                        }
                    }
                }
            } else if(logger.getLevel() <= Log.INFO) {
                logger.info(logTag, "No active network connected");
            }
        } else if(logger.getLevel() <= Log.INFO) {
            logger.info(logTag, "Network information not readable; Permission not granted");
        }

        if(logger.getLevel() <= Log.INFO) {
            logger.info(logTag, "Finish running startup diagnostic logging");
        }

    }

    /**
     * Logs every accelerometer and gyroscope the SensorManager reports; if the service is
     * unavailable the list stays empty and the "not found" line is written instead.
     */
    private void logSensors() {
        SensorManager sensorManager = (SensorManager)this.context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = new ArrayList<>();
        if(sensorManager != null) {
            sensors.addAll(sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER));
            sensors.addAll(sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE));
        }

        if(!sensors.isEmpty()) {
            Iterator<Sensor> iterator = sensors.iterator();

            // Log every non-null sensor while info logging is enabled.
            while(true) {
                Sensor s;
                // The inner loop skips null entries, and the outer loop skips logging while the
                // level is above INFO, though it still drains the iterator. The method returns
                // only once the iterator is exhausted.
                do {
                    do {
                        if(!iterator.hasNext()) {
                            return;
                        }

                        s = iterator.next();
                    } while(s == null);
                } while(logger.getLevel() > Log.INFO);

                logger.info(logTag, "Sensor: " + s.toString());
            }
        } else {
            if(logger.getLevel() <= Log.INFO) {
                logger.info(logTag, "No accelerometer or gyroscope found");
            }

        }
    }
}
