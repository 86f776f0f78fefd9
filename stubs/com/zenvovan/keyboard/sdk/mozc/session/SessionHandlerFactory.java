// Stand-in for the Mozc input engine's session handler factory, which no registry serves: it only
// carries the context whose local stores the session executor works on.
package com.zenvovan.keyboard.sdk.mozc.session;

import android.content.Context;

public class SessionHandlerFactory {
    private final Context context;

    public SessionHandlerFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    Context getContext() {
        return context;
    }
}
