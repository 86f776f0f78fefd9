// Stand-in for a session-tracking analytics library, which no registry serves: it records and sends nothing.
package sdk.session.tracking;

import android.content.Context;

public class SessionTracker {

    public SessionTracker(Context context, String appId) {
    }

    public void create() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
