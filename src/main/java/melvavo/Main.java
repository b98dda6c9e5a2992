package melvavo;

import java.awt.EventQueue;
import java.util.Locale;

public class Main 
{
    /**
     * Start of the program: opens the main window on the event thread
     * @param args
     */
    public static void main(String[] args) 
    {
        EventQueue.invokeLater(() -> new MainWindow().setVisible(true));
    }

    /**
     * tells whether the operating system is Windows
     * @return true on Windows
     */
    public static boolean isWindows() 
    {
        // Reads the property on every call, so changing os.name at run time changes the answer;
        // Locale.ROOT keeps the lowercasing locale-independent.
        return System.getProperty("os.name").toLowerCase(Locale.ROOT).startsWith("windows");
    }
}
