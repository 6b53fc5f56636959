/*
 * Finds other devices on the current Wi-Fi subnet. The subnet comes from the DHCP address combined
 * with either the interface's prefix length or the DHCP netmask. The scan lists every host address
 * and sends a 32-byte UDP packet to port 137 on each. It then reads /proc/net/arp to collect the
 * IP, MAC, vendor and host name of each device, keyed by MAC. Partial lists are reported through
 * notifyResult every 64 probes, and the final list puts this device first. cancelled is checked
 * between the stages and inside the probe loop.
 */
package speedtest.networksecurity.internetspeedbooster.checks;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import speedtest.networksecurity.internetspeedbooster.NetBoosterApp;
import speedtest.networksecurity.internetspeedbooster.common.network.Logger;

public class WifiDeviceScanTask extends NetworkCheck {
    /**
     * These patterns pick out the first dotted IPv4 address and the first six-pair,
     * colon-separated MAC on an ARP line.
     */
    private Pattern ipPattern = Pattern.compile("([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3})");
    private Pattern macPattern = Pattern.compile("([0-9a-zA-Z]{2}:[0-9a-zA-Z]{2}:[0-9a-zA-Z]{2}:[0-9a-zA-Z]{2}:[0-9a-zA-Z]{2}:[0-9a-zA-Z]{2})");

    public WifiDeviceScanTask(int id) {
        this(id, null);
    }

    public WifiDeviceScanTask(int id, TaskListener listener) {
        super(id, listener);
    }

    @Override
    public void run() {
        Logger.d("NetworkEquipmentsCheck", "WiFi equipments check start");
        long begin = System.currentTimeMillis();
        // The BSSID is read before the scan, so both the partial and the final results carry the
        // value seen at the start.
        String bssid = NetworkUtils.getWifiBssid(NetBoosterApp.getInstance());
        CheckResult result;

        notifyStart();

        WifiManager wifiMgr = (WifiManager) NetBoosterApp.getInstance().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        DhcpInfo dhcpInfo = wifiMgr.getDhcpInfo();

        // Without Wi-Fi or DHCP info the check still completes, but with an empty device list.
        if (wifiInfo != null && dhcpInfo != null) {
            // Stays 0 when no interface, or no address with a broadcast, is found. That selects
            // the DHCP netmask path below.
            short prefixLength = 0;

            Log.d("NetworkEquipmentsCheck", "dhcpInfo.ip = " + NetworkUtils.intToIp(NetworkUtils.toNetworkOrder(dhcpInfo.ipAddress)));

            try {
                // The DHCP address is byte-reversed and turned into a byte array to look up its
                // interface. A failure is logged and leaves prefixLength at 0.
                NetworkInterface netif = NetworkInterface.getByInetAddress(InetAddress.getByAddress(BigInteger.valueOf(NetworkUtils.toNetworkOrder(dhcpInfo.ipAddress)).toByteArray()));
                if (netif != null) {
                    for (InterfaceAddress adrs : netif.getInterfaceAddresses()) {
                        Log.d("NetworkEquipmentsCheck", "interfaceAddress is " + adrs.toString());
                        // Only an address that has a broadcast address supplies the prefix, which
                        // in practice means an IPv4 address.
                        if (adrs.getBroadcast() != null) {
                            prefixLength = adrs.getNetworkPrefixLength();
                            Log.d("NetworkEquipmentsCheck", "prefix length = " + prefixLength);
                            break;
                        }
                    }
                }
            } catch (SocketException | UnknownHostException e) {
                e.printStackTrace();
            }

            if (cancelled) {
                notifyCancelled();
                return;
            }

            int netCount;
            int netmask;
            // Prefix 24 gives 0xffffffff << 8 = 0xffffff00 and netCount
            // = 256 - 2 = 254, leaving out the network and broadcast addresses. Prefix 0 is
            // excluded because an int shift by 32 shifts by 0.
            if (prefixLength < 32 && prefixLength > 0) {
                netmask = 0xffffffff;
                netmask = netmask << (32 - prefixLength);
                netCount = (1 << (32 - prefixLength)) - 2;
            } else {
                netmask = NetworkUtils.toNetworkOrder(dhcpInfo.netmask);
                netCount = (~netmask) - 1;
            }

            Log.d("NetworkEquipmentsCheck", "netCount = " + netCount);
            Log.d("NetworkEquipmentsCheck", "netmask = " + NetworkUtils.intToIp(netmask));

            int ipHost = NetworkUtils.toNetworkOrder(dhcpInfo.ipAddress) & netmask;
            Log.d("NetworkEquipmentsCheck", "ipHost = " + NetworkUtils.intToIp(ipHost));
            ipHost += 1;
            // Large subnets: only scan the /24 range around this device
            if (netCount >= 1024) {
                netCount = 254;
                ipHost = (NetworkUtils.toNetworkOrder(dhcpInfo.ipAddress) & 0xffffff00) + 1;
            }
            // Each address is reversed back before printing, so intToIp yields normal dotted text.
            // The set's capacity falls back to 254 when netCount is not positive.
            Set<String> netAddresses = new HashSet<>(netCount > 0 ? netCount : 254);
            for (int i = 0; i < netCount; i++) {
                netAddresses.add(NetworkUtils.intToIp(NetworkUtils.toNetworkOrder(ipHost++)));
            }

            if (cancelled) {
                notifyCancelled();
                return;
            }

            DeviceInfo info = new DeviceInfo();
            // dhcpInfo.ipAddress is printed without toNetworkOrder, which gives the same text as
            // this device's entry in the set, so the remove below matches.
            info.ip = NetworkUtils.intToIp(dhcpInfo.ipAddress);
            info.mac = wifiInfo.getMacAddress();
            info.hostName = "My Device";

            // This device and the gateway are removed, so neither is probed nor accepted from the
            // ARP table. This device is added back at the head of the result.
            netAddresses.remove(info.ip);
            netAddresses.remove(NetworkUtils.intToIp(dhcpInfo.gateway));
            Map<String, DeviceInfo> devicesByMac = new HashMap<>(netAddresses.size() / 3);

            List<DeviceInfo> ret;
            Logger.d("NetworkEquipmentsCheck", "Start find devices");
            DatagramSocket udpSocket = null;
            try {
                // One result object is reused to carry the running list. It is built with false
                // where the final result uses true.
                CheckResult tempResult = new CheckResult(false, null);
                tempResult.timestamp = begin;
                tempResult.bssid = bssid;
                udpSocket = new DatagramSocket();
                // The same 32-byte zero packet is retargeted for each host.
                DatagramPacket udpPacket = new DatagramPacket(new byte[32], 32);

                int index = 0;
                Iterator<String> iterator = netAddresses.iterator();
                // Send a small UDP packet to the NetBIOS port so the ARP table gets filled
                while (!cancelled && iterator.hasNext()) {
                    // At index 0, 64, 128 and so on, the loop pauses 100 ms, rereads the ARP table
                    // and reports a copy of the devices found so far. With about 250 addresses
                    // that makes four partial reports.
                    if (index % 64 == 0) {
                        Thread.sleep(100);
                        scanArpTable(netAddresses, devicesByMac);

                        tempResult.value = new ArrayList<>(devicesByMac.values());
                        notifyResult(tempResult);
                    }
                    // getByName parses dotted text directly without a DNS lookup.
                    udpPacket.setAddress(InetAddress.getByName(iterator.next()));
                    udpPacket.setPort(137);
                    try {
                        udpSocket.send(udpPacket);
                    } catch (IOException e) {
                        // One unreachable host does not end the probing of the others.
                        e.printStackTrace();
                    }
                    index++;
                }

                // A final pause and read pick up entries from the last batch of probes, which the
                // reads inside the loop come too early for.
                SystemClock.sleep(100);
                scanArpTable(netAddresses, devicesByMac);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (udpSocket != null) {
                    udpSocket.close();
                }
            }

            Logger.d("NetworkEquipmentsCheck", "Find " + devicesByMac.size() + " devices");

            ret = new ArrayList<>(devicesByMac.values());
            ret.add(0, info);

            result = new CheckResult(true, ret);
        } else {
            result = new CheckResult(true, new ArrayList<DeviceInfo>());
        }

        result.timestamp = begin;
        result.bssid = bssid;
        // The cancel check comes after this wait, so a cancel that arrives during the wait is
        // still reported.
        ensureMinimumDuration(begin, 1000);

        if (cancelled) {
            notifyCancelled();
        } else {
            notifyComplete(result);
        }
        Logger.d("NetworkEquipmentsCheck", "WiFi equipments check done");
    }

    /**
     * Reads the kernel ARP table in full and merges each line that has both an IP and a MAC into
     * devicesByMac, keyed by MAC. If the read fails, the array stays empty and nothing is found.
     */
    private void scanArpTable(Set<String> netAddresses, Map<String, DeviceInfo> devicesByMac) {
        byte[] arp = new byte[0];
        try {
            arp = NetworkUtils.readFileBytes("/proc/net/arp");
        } catch (IOException e) {
            e.printStackTrace();
        }

        Scanner scanner = new Scanner(new ByteArrayInputStream(arp));
        while (scanner.hasNextLine()) {
            String line = scanner.nextLine();
            Matcher ipMatcher = ipPattern.matcher(line);
            Matcher macMatcher = macPattern.matcher(line);

            if (ipMatcher.find() && macMatcher.find()) {
                String ip = ipMatcher.group(1);
                String mac = macMatcher.group(1);
                String vendor;
                String hostName;

                // Lines with an all-zero MAC are skipped. So are IPs outside the probed set, such
                // as the gateway.
                if (!"00:00:00:00:00:00".equals(mac) && netAddresses.contains(ip)) {
                    DeviceInfo info = null;
                    // A MAC already known keeps its vendor and host name, and only a changed IP is
                    // updated. A device seen at two addresses therefore appears once, with the
                    // address read last.
                    if (devicesByMac.containsKey(mac)) {
                        info = devicesByMac.get(mac);
                    }
                    if (info == null) {
                        try {
                            hostName = InetAddress.getByName(ip).getHostName();
                        } catch (UnknownHostException e) {
                            hostName = null;
                            e.printStackTrace();
                        }
                        // The vendor and the reverse lookup run only once for each new MAC.
                        vendor = VendorDatabase.getInstance().lookupVendor(mac);

                        info = new DeviceInfo();
                        info.ip = ip;
                        info.mac = mac;
                        info.vendor = vendor;
                        // getHostName may block on reverse DNS and returns the IP text when no
                        // name is found. In that case hostName stays null.
                        info.hostName = (hostName != null && hostName.equals(ip)) ? null : hostName;
                        devicesByMac.put(info.mac, info);
                    } else if (info.ip == null || !info.ip.equals(ip)) {
                        info.ip = ip;
                        info.mac = mac;
                    }
                }
            }
        }
        scanner.close();
    }

}
