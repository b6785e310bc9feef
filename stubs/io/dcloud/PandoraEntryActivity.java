package io.dcloud;

import android.app.Activity;

/**
 * Stand-in for the hybrid web-app host's entry screen, where the host runs the web app: a plain
 * activity.
 */
public class PandoraEntryActivity extends Activity {
}
