// Stand-in for a session-tracking analytics library, which no registry serves: it records and sends nothing.
package access.analysis.session;

import android.content.Context;

public class SessionTracker {

    public SessionTracker(Context context, String siteId) {
    }

    public void start() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
    }
}
