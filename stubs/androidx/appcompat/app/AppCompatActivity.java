// Stand-in for AndroidX AppCompatActivity (served only on Google's repository): a plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
