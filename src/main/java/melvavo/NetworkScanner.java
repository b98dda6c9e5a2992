package melvavo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import melvavo.utils.DeviceInfo;

public class NetworkScanner 
{
    // Durchsucht die lokalen IPv4-Subnetze nach Geräten, deren Webseitentitel ein Schlüsselwort enthält
    
    private static final String[] KEYWORDS = { "velobox", "smartcube" };
    /**
     * Up to 80 addresses are probed at once; most probes wait out their timeout, so the pool size
     * largely sets how long the scan takes.
     */
    private static final int THREADS = 80;

    private static class Subnet 
    {
        final String base;   // z.B. "192.168.11."
        final String ifName; // z.B. "en8"
        
        Subnet(String base, String ifName) 
        {
            this.base = base;
            this.ifName = ifName;
        }
    }
   
    //geht alle Adressen der lokalen Subnetze durch (1 bis 254), prüft ob Port 80 offen ist
    //und versucht dann die Website zu lesen
    //danach trägt er die Adressen, deren Seitentitel ein Schlüsselwort (KEYWORDS) enthält, mit dem Titel in die Liste ein
    
    public List<DeviceInfo> scan() throws Exception 
    {
        // Worker threads add to this list at the same time, so it must be synchronized.
        List<DeviceInfo> results = Collections.synchronizedList(new ArrayList<>());
        List<Subnet> subnets = getSubnets();

        if (subnets.isEmpty())
            throw new IllegalStateException("Keine geeigneten IPv4 Subnetze gefunden");

        System.out.println("Gefundene Subnetze:");
        for (Subnet s : subnets) 
        {System.out.println("  " + s.base + "1-254 (Interface " + s.ifName + ")");}

        ExecutorService exec = Executors.newFixedThreadPool(THREADS);

        for (Subnet subnet : subnets) 
        {
            System.out.println("Suche im Subnetz " + subnet.base + "1 bis 254 (Interface " + subnet.ifName + ")");
            // Only hosts 1 to 254 of each /24 are tried, whatever the real netmask is; .0 and .255
            // are skipped.
            for (int i = 1; i < 255; i++) 
            {
                String ip = subnet.base + i;
                exec.submit(() -> scanIp(ip, results));
            }
        }

        exec.shutdown();
        // Waits at most three minutes. On timeout, probes still running go on in the background,
        // so the caller gets a copy that they no longer add to.
        exec.awaitTermination(3, TimeUnit.MINUTES);
        System.out.println("Scanner: fertig, gefunden " + results.size() + " Veloboxen gesamt");
        return new ArrayList<>(results);
    }

    private void scanIp(String ip, List<DeviceInfo> results) 
    {
        // The quick TCP check (500 ms) drops unused addresses before the slower HTTP request.
        if (!isPortOpen(ip, 80, 500)) return;

        String title = getTitle(ip, 2); // 2 Versuche
        
        if (title == null) return;
        
        // The title is lowercased with the root locale so the keyword match does not depend on the
        // system language.
        String lower = title.toLowerCase(Locale.ROOT);
        for (String key : KEYWORDS) 
        {
            if (lower.contains(key)) 
            {
                System.out.println("Scanner: Treffer \"" + title + "\" auf " + ip);
                results.add(new DeviceInfo(ip, title));
                // Stops after the first matching keyword, so a device is listed only once even if
                // its title holds both words.
                break;
            }
        }
    }
    
    //holt sich alle lokalen Subnetzadressen deines Systems und gibt sie als Liste von Subnet-Objekten zurück.

    private List<Subnet> getSubnets() throws SocketException 
    {
        List<Subnet> list = new ArrayList<>();
        Set<String> seenBases = new HashSet<>();

        Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();

        while (nets.hasMoreElements()) 
        {
            NetworkInterface ni = nets.nextElement();
            // Interfaces that are down, loopback or virtual are skipped, so only real links are
            // scanned.
            if (!ni.isUp() || ni.isLoopback() || ni.isVirtual()) continue;

            for (InterfaceAddress ia : ni.getInterfaceAddresses()) 
            {
                if (ia.getAddress() instanceof Inet4Address addr) 
                {
                    String ip = addr.getHostAddress();
                    if (ip.startsWith("127.")) continue;

                    int dot = ip.lastIndexOf('.');
                    if (dot <= 0) continue;

                    String base = ip.substring(0, dot + 1);
                    if (seenBases.add(base)) 
                    {
                        list.add(new Subnet(base, ni.getName()));
                    }
                }
            }
        }
        return list;
    }
// Prüft, ob der Port innerhalb des Timeouts eine Verbindung annimmt
    private boolean isPortOpen(String ip, int port, int timeoutMs) 
    {
        try (Socket socket = new Socket()) 
        {
            socket.connect(new InetSocketAddress(ip, port), timeoutMs);
            return true;
        } 
        catch (Exception e) 
        {
            return false;
        }
    }

    private String getTitle(String ip, int retries) 
    {
        for (int attempt = 0; attempt < retries; attempt++) 
        {
            String title = tryGetTitleOnce(ip);
            if (title != null) return title;
        }
        return null;
    }

    private String tryGetTitleOnce(String ip) 
    {
        HttpURLConnection con = null;
        try 
        {
            // Building a URI from parts puts the IP in as the host without manual string joining.
            URI uri = new URI("http", null, ip, 80, "/", null, null);
            URL url = uri.toURL();

            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(800);
            con.setReadTimeout(800);

            int rc = con.getResponseCode();
            // Redirects that are not followed, and error pages, give no title.
            if (rc != 200) return null;

            BufferedReader r = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder html = new StringBuilder();
            
            String line;
            
            while ((line = r.readLine()) != null) 
            {
                html.append(line);
                // Reading stops at the line that closes the title, so large pages are not
                // downloaded fully.
                if (line.toLowerCase(Locale.ROOT).contains("</title>")) break;
            }

            String lower = html.toString().toLowerCase(Locale.ROOT);
            int start = lower.indexOf("<title>");
            int end = lower.indexOf("</title>");

            if (start >= 0 && end > start) 
            {
                String full = html.toString();
                // The offsets from the lowercased copy also fit the original text, since
                // lowercasing ASCII tags does not change lengths. Adding 7 skips the "<title>" tag
                // itself. A title tag that has attributes is not found.
                return full.substring(start + 7, end).trim();
            }
            return null;

        } 
        catch (Exception e) 
        {
            return null;
        }
        finally
        {
            // Releases the socket also when the page was not read to its end or gave no 200.
            if (con != null) con.disconnect();
        }
    }     
}
