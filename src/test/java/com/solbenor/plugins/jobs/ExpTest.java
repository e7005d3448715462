package com.solbenor.plugins.jobs;

import static org.junit.Assert.assertEquals;

import com.solbenor.plugins.GameHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(FreshProcess.class)
public class ExpTest {
    GameHost host;

    @Before
    public void setUp() throws Exception {
        host = GameHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    void signIn() throws Exception {
        host.settle();
        System.out.println(host.screen());
        host.run("click 同意");
        assertEquals("PlatformTool LCXOnInitCallback 1", host.message("PlatformTool LCXOnInitCallback"));
        host.run("PlatformTool LCXDefualtLogin");
        host.settle();
        System.out.println(host.screen());
    }

    @Test
    public void a() throws Exception {
        signIn();
    }

    @Test
    public void b() throws Exception {
        signIn();
    }

    @Test
    public void c() throws Exception {
        signIn();
    }

    @Test
    public void d() throws Exception {
        signIn();
    }
}
