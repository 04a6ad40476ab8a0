// Stands in for the Facebook SDK's CallbackManager. LoginManager hands its outcome straight to the
// registered callback here, so no activity result belongs to it.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
