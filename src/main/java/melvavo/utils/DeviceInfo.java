package melvavo.utils;

/**
 * Holds an address and a page title; both are final and set only in the constructor.
 */
public class DeviceInfo 
{
    private final String ip;
    private final String title;

    /**
     * A device found in the network
     * @param ip
     * @param title the title of the device's web page
     */
    public DeviceInfo(String ip, String title) 
    {
        this.ip = ip;
        this.title = title;
    }

    /**
     * @return the IP address of the device
     */
    public String getIp() 
    {
        return ip;
    }

    /**
     * @return the title of the device's web page
     */
    public String getTitle() 
    {
        return title;
    }
}
