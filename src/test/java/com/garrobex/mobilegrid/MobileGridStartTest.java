/*
 * Starts MobileGrid through AppLauncher and checks its first screen. It covers the toolbar title,
 * a grid holding only the default Scan column, and the floating button. It also checks the
 * navigation drawer, opened from the home item, with its device and grid manager entries, and the
 * toolbar overflow menu with upload and exit.
 */
package com.garrobex.mobilegrid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class MobileGridStartTest {

    @Test
    public void startsOnTheGridWithToolbarDrawerAndMenu() throws Exception {
        MobileGrid activity = AppLauncher.start().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Cloud-In-Hand Mobile Grid", toolbar.getTitle().toString());
        // one empty grid with the default column, ready for a first scan
        assertArrayEquals(new String[]{"Scan"}, activity.m_Grid.getHeaders());
        assertTrue(activity.m_Grid.getView().isShown());
        assertNotNull(activity.findViewById(R.id.fab));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The home item click reaches the toolbar's drawer toggle; 1000 ms of frames let the open
        // animation finish before isDrawerOpen is checked.
        shadowOf(activity).clickMenuItem(android.R.id.home); // the burger
        AppLauncher.showFrames(activity, 1000);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        Menu drawerMenu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertNotNull(drawerMenu.findItem(R.id.menu_device_manager));
        assertNotNull(drawerMenu.findItem(R.id.nav_grid_manager));

        // showOverflowMenu returns true only when the toolbar has an overflow menu to show.
        assertTrue(toolbar.showOverflowMenu());
        assertNotNull(toolbar.getMenu().findItem(R.id.upload));
        assertNotNull(toolbar.getMenu().findItem(R.id.btnExit));
    }
}
