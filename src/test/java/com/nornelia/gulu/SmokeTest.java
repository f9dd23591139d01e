package com.nornelia.gulu;

import com.nornelia.gulu.UI.Home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        System.setProperty("server.base.url", "http://127.0.0.1:1/RESTful_Gulu/webresources");
        System.setProperty("server.pic.url", "http://127.0.0.1:1");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(a);
    }
}
