package bible.study.tools;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of every screen. Each screen sets up its own window and action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
