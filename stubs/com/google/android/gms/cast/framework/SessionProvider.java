/*
 * Stand-in for the Cast framework (play-services-cast-framework). The real framework needs Google
 * Play services on the device: under Robolectric CastContext.getSharedInstance fails ("Failed to
 * load module from Google Play services"), so this stand-in takes its place for the classes the app
 * calls, with a pretend cast receiver (see StandInReceiver).
 * A provider of sessions of another kind than cast; the app adds none.
 */
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
