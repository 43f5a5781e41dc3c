/*
 * Stand-in for the device's Ethernet system service under Robolectric. It keeps adapters and
 * their IP configurations in memory and tells listeners when an adapter is plugged in or pulled
 * out, so that the framework's EthernetManager, and through it MainActivity, talk to it as to
 * the real service. The interface's other methods do nothing.
 */
package com.dortarix.ethernetmanager.stubs;

import android.net.EthernetManager;
import android.net.EthernetNetworkUpdateRequest;
import android.net.IEthernetManager;
import android.net.IEthernetServiceListener;
import android.net.IpConfiguration;
import android.net.connectivity.android.net.INetworkInterfaceOutcomeReceiver;
import android.net.connectivity.android.net.ITetheredInterfaceCallback;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EthernetServiceStub extends IEthernetManager.Stub {
    private final Map<String, IpConfiguration> adapters = new LinkedHashMap<>();
    private final List<IEthernetServiceListener> listeners = new ArrayList<>();

    /** Plugs the adapter in, or pulls it out, and tells each listener. */
    public void setPlugged(String iface, boolean plugged) throws RemoteException {
        IpConfiguration conf = plugged ? adapters.computeIfAbsent(iface, i -> new IpConfiguration())
                : adapters.remove(iface);
        for (IEthernetServiceListener listener : listeners) {
            listener.onInterfaceStateChanged(iface,
                    plugged ? EthernetManager.STATE_LINK_UP : EthernetManager.STATE_ABSENT,
                    EthernetManager.ROLE_CLIENT, conf);
        }
    }

    @Override
    public String[] getAvailableInterfaces() {
        return adapters.keySet().toArray(new String[0]);
    }

    @Override
    public IpConfiguration getConfiguration(String iface) {
        return new IpConfiguration(adapters.get(iface));
    }

    @Override
    public void setConfiguration(String iface, IpConfiguration config) {
        // No permission is checked here, unlike the real service, which checks the caller's
        // permissions before changing a configuration.
        adapters.replace(iface, new IpConfiguration(config));
    }

    @Override
    public boolean isAvailable(String iface) {
        return adapters.containsKey(iface);
    }

    @Override
    public void addListener(IEthernetServiceListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(IEthernetServiceListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setIncludeTestInterfaces(boolean include) {
    }

    @Override
    public void requestTetheredInterface(ITetheredInterfaceCallback callback) {
    }

    @Override
    public void releaseTetheredInterface(ITetheredInterfaceCallback callback) {
    }

    @Override
    public void updateConfiguration(String iface, EthernetNetworkUpdateRequest request,
            INetworkInterfaceOutcomeReceiver listener) {
    }

    @Override
    public void enableInterface(String iface, INetworkInterfaceOutcomeReceiver listener) {
    }

    @Override
    public void disableInterface(String iface, INetworkInterfaceOutcomeReceiver listener) {
    }

    @Override
    public void setEthernetEnabled(boolean enabled) {
    }

    @Override
    public List<String> getInterfaceList() {
        // This gives null, whereas the real service returns the names of its Ethernet interfaces.
        return null;
    }
}
