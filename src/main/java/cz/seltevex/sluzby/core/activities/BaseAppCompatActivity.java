package cz.seltevex.sluzby.core.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's main activity.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {
}
