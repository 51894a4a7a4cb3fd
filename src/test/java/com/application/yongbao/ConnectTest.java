package com.application.yongbao;

import static org.junit.Assert.*;

import android.view.View;

import com.application.yongbao.util.Utility;

import org.junit.Test;

import java.util.List;

// Job 1: launch and connect
public class ConnectTest extends AppRun {

    @Test
    public void loadsTheWorkingDomainAndConnectsOnTheMarker() throws Exception {
        server.domainList = List.of("http://localhost:18139", "http://localhost:18138");
        launch();
        assertTrue(activity.findViewById(R.id.launch_layout).isShown());
        assertEquals("http://localhost:18138", web().getLastLoadedUrl());
        assertEquals("Android-bs-1.38", web().getLastAdditionalHttpHeaders().get("App-Name"));

        Start.playPage(activity);
        assertFalse(activity.findViewById(R.id.launch_layout).isShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals("http://localhost:18138", Utility.getApiServer(activity));
        assertTrue(log().contains("test_domain fail: http://localhost:18139 996"));
        assertNull(dialog());
    }
}
