/*
 * Chooses an AnalyticsAdapter by probing the classpath. It tries the io.appmetrica class first,
 * then the com.yandex.metrica class, and falls back to NoOpAnalyticsAdapter when neither loads.
 */
package com.yandex.varioqub.appmetricaadapter.impl;

public abstract class AnalyticsAdapterFactory {
    public static AnalyticsAdapter create() {
        Class<?> appMetricaClass = null;
        try {
            // With initialize set to false, the class is only looked up and its static
            // initializers do not run. Any Throwable leaves the reference null.
            appMetricaClass = Class.forName(
                    "io.appmetrica.analytics.AppMetrica",
                    false,
                    j.class.getClassLoader()
            );
        } catch (final Throwable ignored) {
            // do nothing
        }

        // The first probe takes priority, so c_2 is returned when both classes are present.
        if (appMetricaClass != null) {
            return new c_2();
        } else {
            Class<?> metricaClass = null;
            try {
                metricaClass = Class.forName(
                        "com.yandex.metrica.YandexMetrica",
                        false,
                        j.class.getClassLoader()
                );
            } catch (final Throwable ignored) {
                // do nothing
            }
            if (metricaClass != null) {
                return new i();
            } else {
                return new NoOpAnalyticsAdapter();
            }
        }
    }
}
