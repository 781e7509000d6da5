/*
 * Main screen that uses BHomeFragment as its home fragment.
 */
package com.norvetra;

import com.norvetra.activity.home.BHomeFragment;

public class MainActivity extends BaseMainActivity {
    @Override
    public Class<?> getHomeFragment() {
        return BHomeFragment.class;
    }
}
