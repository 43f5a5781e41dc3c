/*
 * Runs MainActivity under Robolectric against an in-memory Ethernet service, where each test seeds
 * the service, launches through Start.launch, then edits fields, picks a spinner entry or clicks
 * as a user would. Results are read back from the screen, from the configuration the activity
 * stored in the service, or from the latest dialog ShadowDialog saw. The one service field is
 * shared by every launch within a test, so a second launch sees what was seeded or saved before
 * it. Spinner and plug events reach the activity through loopers, so the helpers idle those
 * loopers before anything is asserted.
 */
package com.dortarix.ethernetmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.InetAddresses;
import android.net.IpConfiguration;
import android.net.IpConfiguration.IpAssignment;
import android.net.LinkAddress;
import android.net.StaticIpConfiguration;
import android.net.connectivity.com.android.modules.utils.BackgroundThread;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dortarix.ethernetmanager.stubs.EthernetServiceStub;

import java.net.InetAddress;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit builds a new instance for each test method, so every test starts with no adapters and
     * no listeners.
     */
    private final EthernetServiceStub service = new EthernetServiceStub();

    /**
     * adapter names the one to plug in before launch, or is empty for none; dialog sets the intent
     * extra under which a save closes the screen without a confirmation.
     */
    private MainActivity launch(String adapter, boolean dialog) throws Exception {
        return Start.launch(service, adapter, dialog).get();
    }

    /**
     * eth0 is plugged before it is seeded because the service's setConfiguration only replaces
     * adapters it already holds; the launch with an empty name then keeps that adapter as it is.
     */
    private MainActivity launchStatic() throws Exception {
        service.setPlugged("eth0", true);
        IpConfiguration conf = new IpConfiguration();
        conf.setIpAssignment(IpAssignment.STATIC);
        conf.setStaticIpConfiguration(new StaticIpConfiguration.Builder()
                .setIpAddress(new LinkAddress(ip("10.0.0.5"), 16))
                .setGateway(ip("10.0.0.1"))
                .setDnsServers(List.of(ip("1.1.1.1"), ip("9.9.9.9")))
                .build());
        service.setConfiguration("eth0", conf);
        return launch("", false);
    }

    private static InetAddress ip(String address) {
        return InetAddresses.parseNumericAddress(address);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(MainActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static Spinner spinner(MainActivity activity) {
        return activity.findViewById(R.id.spinnerMode);
    }

    /**
     * The spinner hands the new selection to its listener through the main looper, so the looper
     * is idled to let the activity react before the caller goes on.
     */
    private static void select(MainActivity activity, int position) {
        spinner(activity).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(MainActivity activity) {
        activity.findViewById(R.id.buttonSave).performClick();
    }

    /**
     * Position 1 is the static mode and position 0 DHCP, as the save tests below show; typing the
     * address is what makes the activity fill in the default gateway, prefix and DNS.
     */
    private MainActivity launchStaticEntry(String ipAddress) throws Exception {
        MainActivity activity = launch("eth0", false);
        select(activity, 1);
        type(activity, R.id.editIpAddress, ipAddress);
        return activity;
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Listener calls travel through BackgroundThread's looper and then the main looper, so both
     * are idled, in that order, before the screen is checked.
     */
    private void plug(boolean plugged) throws Exception {
        service.setPlugged("eth0", plugged);
        shadowOf(BackgroundThread.get().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * notice is the expected visibility of the not-available text, and settings that of both the
     * mode spinner and the IP text.
     */
    private static void assertScreen(MainActivity activity, int notice, int settings) {
        assertEquals(notice, activity.findViewById(R.id.textNotAvailable).getVisibility());
        assertEquals(settings, activity.findViewById(R.id.spinnerMode).getVisibility());
        assertEquals(settings, activity.findViewById(R.id.textIp).getVisibility());
    }

    @Test
    public void showsTheAdapterSettings() throws Exception {
        MainActivity activity = launchStatic();
        assertEquals("Static", spinner(activity).getSelectedItem());
        assertEquals("10.0.0.5", text(activity, R.id.editIpAddress));
        assertEquals("16", text(activity, R.id.editPrefix));
        assertEquals("10.0.0.1", text(activity, R.id.editGateway));
        assertEquals("1.1.1.1", text(activity, R.id.editDns1));
        assertEquals("9.9.9.9", text(activity, R.id.editDns2));
        assertEquals("v1.0.0", text(activity, R.id.textVersion));

        // The second launch reuses the same service, where eth0 is still plugged, so only the
        // assignment differs from the first launch.
        IpConfiguration dhcp = new IpConfiguration();
        dhcp.setIpAssignment(IpAssignment.DHCP);
        service.setConfiguration("eth0", dhcp);
        assertEquals("DHCP", spinner(launch("", false)).getSelectedItem());
    }

    @Test
    public void noticeShowsWhileNoAdapterIsPluggedIn() throws Exception {
        MainActivity activity = launch("", false);
        assertScreen(activity, View.VISIBLE, View.INVISIBLE);
        plug(true);
        assertScreen(activity, View.GONE, View.VISIBLE);
        plug(false);
        assertScreen(activity, View.VISIBLE, View.INVISIBLE);
    }

    @Test
    public void staticEntryFillsDefaultsAndEnablesSaveOnlyWhenValid() throws Exception {
        MainActivity activity = launchStaticEntry("192.168.5.20");
        assertEquals("192.168.5.1", text(activity, R.id.editGateway));
        assertEquals("24", text(activity, R.id.editPrefix));
        assertEquals("8.8.8.8", text(activity, R.id.editDns1));
        View save = activity.findViewById(R.id.buttonSave);
        assertTrue(save.isEnabled());
        // Breaking one field at a time with "x" and then restoring it shows that any single
        // invalid field disables save; the second DNS is left out of this loop because it is
        // optional.
        for (int id : new int[] {R.id.editIpAddress, R.id.editGateway, R.id.editPrefix, R.id.editDns1}) {
            String valid = text(activity, id);
            type(activity, id, "x");
            assertFalse(save.isEnabled());
            type(activity, id, valid);
            assertTrue(save.isEnabled());
        }
    }

    @Test
    public void saveInStaticStoresTheTypedSettingsAndConfirms() throws Exception {
        MainActivity activity = launchStaticEntry("192.168.5.20");
        type(activity, R.id.editDns2, "9.9.9.9");
        save(activity);
        IpConfiguration conf = service.getConfiguration("eth0");
        assertEquals(IpAssignment.STATIC, conf.getIpAssignment());
        StaticIpConfiguration stored = conf.getStaticIpConfiguration();
        // The prefix and the first DNS are the defaults filled in when the address was typed; the
        // typed second DNS follows the first.
        assertEquals(new LinkAddress(ip("192.168.5.20"), 24), stored.getIpAddress());
        assertEquals(ip("192.168.5.1"), stored.getGateway());
        assertEquals(List.of(ip("8.8.8.8"), ip("9.9.9.9")), stored.getDnsServers());
        assertEquals("Configuration successfully applied", dialogText(android.R.id.message));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveSkipsASecondDnsThatIsEmptyOrNotIpv4() throws Exception {
        MainActivity activity = launchStaticEntry("192.168.5.20");
        // The same activity saves twice, each save overwriting the stored configuration; an IPv6
        // address and an empty string both leave only the first DNS.
        for (String dns2 : new String[] {"::1", ""}) {
            type(activity, R.id.editDns2, dns2);
            save(activity);
            assertEquals(List.of(ip("8.8.8.8")),
                    service.getConfiguration("eth0").getStaticIpConfiguration().getDnsServers());
        }
    }

    @Test
    public void saveInDhcpStoresDhcp() throws Exception {
        MainActivity activity = launchStatic();
        select(activity, 0);
        save(activity);
        assertEquals(IpAssignment.DHCP, service.getConfiguration("eth0").getIpAssignment());
    }

    @Test
    public void saveWithAPrefixThatLinkAddressRefusesShowsAnErrorAndStoresNothing() throws Exception {
        MainActivity activity = launchStaticEntry("192.168.5.20");
        // LinkAddress rejects an IPv4 prefix above 32, so 40 makes the save fail; the adapter
        // keeps the UNASSIGNED configuration it got when it was plugged in.
        type(activity, R.id.editPrefix, "40");
        save(activity);
        assertEquals("Error", dialogText(androidx.appcompat.R.id.alertTitle));
        assertEquals(IpAssignment.UNASSIGNED, service.getConfiguration("eth0").getIpAssignment());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void dialogModeClosesOnSaveWithoutConfirmation() throws Exception {
        // Nothing is selected or typed, so the DHCP stored here is the mode the activity saves by
        // default.
        MainActivity activity = launch("eth0", true);
        save(activity);
        assertEquals(IpAssignment.DHCP, service.getConfiguration("eth0").getIpAssignment());
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancelAndUpClose() throws Exception {
        MainActivity activity = launch("eth0", false);
        activity.findViewById(R.id.buttonCancel).performClick();
        assertTrue(activity.isFinishing());
        activity = launch("eth0", false);
        // android.R.id.home is the item id that the action bar's up arrow sends.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
