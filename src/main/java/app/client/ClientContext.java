package app.client;

import android.app.Activity;

/**
 * The base of the app's activities.
 */
public class ClientContext extends Activity
{
}
