/*
 * Keeps one logged-in flag in the app-private "myapp" preferences. setLoggedin writes and commits
 * it, and loggedin reads it back, returning false until it has been written once.
 */
package esso.solar;

import android.content.Context;
import android.content.SharedPreferences;

public class Session {

    Context ctx;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public Session(Context ctx) {

        this.ctx = ctx;
        prefs = ctx.getSharedPreferences("myapp", Context.MODE_PRIVATE);
        editor = prefs.edit();

    }

    public void setLoggedin(boolean loggedin) {

        editor.putBoolean("loggedInmode", loggedin);
        editor.commit();

    }

    public boolean loggedin() {

        return prefs.getBoolean("loggedInmode", false);

    }



}
