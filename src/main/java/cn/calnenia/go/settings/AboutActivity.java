/*
 * Shows the about screen as a PreferenceFragment filled from the about XML resource. It is placed
 * in the holder view of the shared activity_settings layout that getLayoutId returns.
 */
package cn.calnenia.go.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import cn.calnenia.go.R;
import cn.calnenia.go.tools.activity.BaseActivity;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one with its state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.holder, new AboutFragment())
                    .commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    public static class AboutFragment extends PreferenceFragment {

        /**
         * Fragments need a public no-argument constructor so the framework can rebuild them.
         */
        public AboutFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.about);
        }
    }
}
