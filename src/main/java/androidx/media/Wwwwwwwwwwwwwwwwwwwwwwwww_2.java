/*
 * Builds a new MediaSessionManager.RemoteUserInfo from a package name, a process id and a user id,
 * passing all three through unchanged.
 */
package androidx.media;

public final class Wwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public static android.media.session.MediaSessionManager.RemoteUserInfo Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(String packageName,
            int pid, int uid) {
        return new android.media.session.MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }
}
