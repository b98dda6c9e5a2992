/*
 * Builds the main window, which looks for devices on the local IPv4 network and shows one round
 * button for each device found. The constructor lays out the controls and then starts a scan.
 * NetworkScanner.scan runs on a SwingWorker background thread, and its list comes back in done()
 * on the event thread, where fillDeviceButtons rebuilds devicesPanel and the status label is
 * updated. Device buttons and toolbar buttons open pages either in an in-app browser tab or in the
 * system browser. Browser tabs are keyed by their tooltip URL, so a URL opened through
 * openUrlInTab gets at most one tab.
 */
package melvavo;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.net.URI;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import melvavo.styles.CloseableTabHeader;
import melvavo.styles.RoundButton;
import melvavo.utils.DeviceInfo;
import melvavo.utils.FxBrowserPanel;

public class MainWindow extends javax.swing.JFrame 
{
    private DefaultTableModel tableModel;
    private FxBrowserPanel panFxBrowser;
     
    private javax.swing.JLabel background;
    private javax.swing.JButton jButtonSearch;
    private javax.swing.JButton jButtonFaq;
    private javax.swing.JButton jButtonDealersAdmin;
    /**
     * Uses white text because it is drawn over the background image. It holds the scan progress
     * and the result count.
     */
    private javax.swing.JLabel jLabelStatus;
    private javax.swing.JMenu jMenuFile;
    private javax.swing.JMenu jMenuHelp;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenuItem jMenuItemAbout;
    private javax.swing.JMenuItem jMenuItemExit;
    private javax.swing.JPanel jPanDashboard;
    private javax.swing.JToolBar.Separator jSeparator1;
    /**
     * Tab 0 is the dashboard. Every tab added later holds a browser panel whose tooltip is its
     * URL, and openUrlInTab uses that tooltip as the lookup key.
     */
    private javax.swing.JTabbedPane jTab;
    private javax.swing.JToolBar jToolBar;
    /**
     * Its content is replaced each time a scan finishes successfully, and it is only changed from
     * done() on the event thread.
     */
    private JPanel devicesPanel;

 
  
    /**
     * Konstruktor für das Hauptfenster
     */
    public MainWindow()
    {
        // This must run before startScan, because the scan writes jLabelStatus at once and its
        // callback fills devicesPanel.
        initComponents();
        // Overrides the size that pack() chose in initComponents. The window cannot be resized
        // afterwards.
        setSize(1024, 768);
        setLocationRelativeTo(null);
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // Scanning begins as soon as the window is built, without waiting for a click.
        startScan();
       
    }

    
    /**
     * Opens the URL in a browser tab; an existing tab with the same URL is reused
     * 
     * @param title
     * @param url
     */
    
    private void openUrlInTab(String title, String url) 
    {
        // 1. Check ob ein Tab mit dieser URL schon existiert (die URL steht im Tooltip des Tabs)
        for (int i = 0; i < jTab.getTabCount(); i++) 
        {
            
            // The dashboard tab has no tooltip, so getToolTipTextAt returns null for it and equals
            // gives false.
            if (url.equals(jTab.getToolTipTextAt(i))) 
            {
                jTab.setSelectedIndex(i);   // bestehenden Tab aktivieren
                return;
            }
        }
        // 2. Wenn nicht, neuen FxBrowserPanel mit URL bauen
        FxBrowserPanel browserPanel = new FxBrowserPanel(url);
        // Passing url as the tooltip lets the loop above find this tab on a later call with the
        // same URL.
        jTab.addTab(title, null, browserPanel, url);
        // The index is looked up after adding, not assumed, before the plain title is replaced by
        // a CloseableTabHeader with the same title.
        int index = jTab.indexOfComponent(browserPanel);
        jTab.setTabComponentAt(index, new CloseableTabHeader(jTab, title));
        jTab.setSelectedIndex(index);
        

    }

       
    /**
     * fill the buttons in the panel for the found devices
     * @param devices
     */
   
    private void fillDeviceButtons(List<DeviceInfo> devices) 
    {
        // Buttons from an earlier scan are removed first, so repeated scans replace the results
        // instead of adding to them.
        devicesPanel.removeAll();

        if (devices.isEmpty()) 
        {
            // The 160-pixel HTML div makes the text wrap inside the 210-pixel-wide panel instead
            // of running off to the right.
            JLabel noDevices = new JLabel("<html><div style='width:160px;'>Sorry, no Velobox or SmartCube found. Please check whether the Velobox is powered on and connected to your network or your PC.</div></html>");
            devicesPanel.add(noDevices);
        } 
        else 
        {
            for (DeviceInfo d : devices) 
            {
                String label = d.getTitle() + "  (" + d.getIp() + ")";
               
                // The image is loaded and scaled to 120 by 120 for every device, matching the
                // fixed button size set below.
                ImageIcon rawIcon = new ImageIcon(getClass().getResource("/melvavo/images/velobox.png")); 
                Image scaled = rawIcon.getImage().getScaledInstance(120, 120, Image.SCALE_SMOOTH);
                ImageIcon icon = new ImageIcon(scaled);

                RoundButton btn = new RoundButton(icon, 250);
                btn.setToolTipText(label);

                btn.setPreferredSize(new Dimension(120, 120));
                btn.setMaximumSize(new Dimension(120, 120));
                btn.setMinimumSize(new Dimension(120, 120));
                btn.setBorderPainted(false);
                btn.setFocusPainted(false);
                btn.setContentAreaFilled(false);
                btn.setOpaque(false);

                // The lambda captures this loop's d, so each button opens its own device's
                // address.
                btn.addActionListener(e -> openInBrowser(d.getIp()));

                btn.setMargin(new Insets(5, 10, 5, 10));
 

                btn.setFocusable(false);

                devicesPanel.add(btn);
                // With FlowLayout's default 5-pixel gaps, a button plus this strut takes about 135
                // of the panel's 210 pixels. The next button therefore wraps, and devices stack
                // one per row.
                devicesPanel.add(Box.createVerticalStrut(5));
            }
        }
        // revalidate recomputes the layout after removeAll and add, and repaint clears the area
        // left by removed buttons.
        devicesPanel.revalidate();
        devicesPanel.repaint();
    }

    
    /**
     * open in the actual browser on the ip adress
     * @param ip
     */
    private void openInBrowser(String ip) 
    {
        try 
        {
            
            String url = "http://" + ip + "/";

            // use of Javabrowser in the Software under Windows
            if (Main.isWindows())
            {
                // On Windows the device page opens in an in-app tab, or that tab is reselected if
                // the same URL is already open.
                openUrlInTab("My Velobox", url);   // kein neuer Browser
            } else 
            {
                Desktop.getDesktop().browse(new URI(url));  // macOS / Linux im Systembrowser
            }
        } 
        catch (Exception e) 
        {
            // Any failure, such as a malformed URI or a desktop that cannot browse, ends in this
            // dialog instead of propagating.
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,
                "Could not open browser",
                "Error",
                JOptionPane.ERROR_MESSAGE);
        }
    }

    
    
    /**
     * Open the website in the systembrowser
     * 
     * @param webadress
     */
    private void openWebsite(String webadress) 
    {
        try 
        {
            // Unlike openInBrowser, this always uses the system browser, whatever the platform.
            Desktop.getDesktop().browse(new URI(webadress));
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,
                "Could not open browser",
                "Error",
                JOptionPane.ERROR_MESSAGE);
        }
    }

    
    /**
     * Start the scanning for the network devices in the swingworker thread
     */
    
    private void startScan() 
    {
        
        // The status is set before the worker starts, so the label shows the scan state even while
        // the background thread is still starting.
        jLabelStatus.setText("Scan network");
        
        SwingWorker<List<DeviceInfo>, Void> worker = new SwingWorker<List<DeviceInfo>, Void>() 
        {

            @Override
            protected List<DeviceInfo> doInBackground() throws Exception 
            {
                // This runs off the event thread. The scanner probes addresses 1 to 254 of each
                // local subnet with 80 threads and can wait up to three minutes.
                NetworkScanner scanner = new NetworkScanner();
                return scanner.scan();
            }

            @Override
            protected void done() 
            {
                try 
                {
                    // get() rethrows a failure from scan wrapped in ExecutionException, for
                    // example the IllegalStateException thrown when no IPv4 subnet is found.
                    List<DeviceInfo> devices = get();
                    System.out.println("GUI: Scan liefert " + devices.size() + " Velobox(n)");
                    
                    // done() runs on the event thread, so the Swing components can be changed
                    // here.
                    fillDeviceButtons(devices);   // eigene Methode, die Buttons erzeugt
                    jLabelStatus.setText("Found Veloboxes: " + devices.size());
                } 
                catch (Exception ex) 
                {
                    // In this branch fillDeviceButtons is not called, so devicesPanel keeps
                    // whatever the previous scan left.
                    jLabelStatus.setText("Scaning error");
                    ex.printStackTrace();
                }
            }
        };

        worker.execute();
    }


    /**
     * build the controls in the mainwindow
     */
    
    private void initComponents() 
    {

        jTab = new javax.swing.JTabbedPane();
        jPanDashboard = new javax.swing.JPanel();
        devicesPanel = new javax.swing.JPanel();
        jLabelStatus = new javax.swing.JLabel();
        jToolBar = new javax.swing.JToolBar();
        jButtonSearch = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        jButtonDealersAdmin = new javax.swing.JButton();
        jButtonFaq = new javax.swing.JButton();
        background = new javax.swing.JLabel();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenuFile = new javax.swing.JMenu();
        jMenuItemExit = new javax.swing.JMenuItem();
        jMenuHelp = new javax.swing.JMenu();
        jMenuItemAbout = new javax.swing.JMenuItem();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Search for Veloboxes in the local network");
        setResizable(false);
        // AbsoluteLayout places each child at the x, y, width and height given in its
        // AbsoluteConstraints. A value of -1 means the preferred size.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanDashboard.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        devicesPanel.setBackground(new java.awt.Color(255, 255, 255));
        devicesPanel.setMaximumSize(new java.awt.Dimension(300, 600));
        devicesPanel.setMinimumSize(new java.awt.Dimension(300, 600));
        devicesPanel.setOpaque(false);
        devicesPanel.setPreferredSize(new java.awt.Dimension(300, 600));
        devicesPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
        // The constraints decide the size: the panel is placed at 70,90 and is 210 by 540, not the
        // 300 by 600 sizes set above.
        jPanDashboard.add(devicesPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 90, 210, 540));

        jLabelStatus.setBackground(new java.awt.Color(255, 255, 255));
        jLabelStatus.setForeground(new java.awt.Color(255, 255, 255));
        jLabelStatus.setText("Ready for scanning");
        jPanDashboard.add(jLabelStatus, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 650, 1010, 30));

        jToolBar.setFloatable(true);
        jToolBar.setRollover(true);

        jButtonSearch.setIcon(new javax.swing.ImageIcon(getClass().getResource("/melvavo/images/networksearch.png"))); // NOI18N
        jButtonSearch.setToolTipText("Start search for your Velobox");
        jButtonSearch.setFocusable(false);
        jButtonSearch.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonSearch.setMaximumSize(new java.awt.Dimension(34, 34));
        jButtonSearch.setMinimumSize(new java.awt.Dimension(34, 34));
        jButtonSearch.setPreferredSize(new java.awt.Dimension(34, 34));
        jButtonSearch.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonSearch.addActionListener(this::jButtonSearchActionPerformed);
        jToolBar.add(jButtonSearch);
        jToolBar.add(jSeparator1);

        jButtonDealersAdmin.setIcon(new javax.swing.ImageIcon(getClass().getResource("/melvavo/images/manageaccounts.png"))); // NOI18N
        jButtonDealersAdmin.setToolTipText("Administrate your account");
        jButtonDealersAdmin.setFocusable(false);
        jButtonDealersAdmin.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonDealersAdmin.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonDealersAdmin.addActionListener(this::jButtonDealersAdminActionPerformed);
        jToolBar.add(jButtonDealersAdmin);

        jButtonFaq.setIcon(new javax.swing.ImageIcon(getClass().getResource("/melvavo/images/globe.png"))); // NOI18N
        jButtonFaq.setToolTipText("www.bikemaker.example");
        jButtonFaq.setFocusable(false);
        jButtonFaq.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonFaq.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonFaq.addActionListener(this::jButtonFaqActionPerformed);
        jToolBar.add(jButtonFaq);

        // The toolbar is added before the background, so with Swing's reverse paint order it is
        // drawn on top of the image.
        jPanDashboard.add(jToolBar, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 1024, 40));

        background.setIcon(new javax.swing.ImageIcon(getClass().getResource("/melvavo/images/background.png"))); // NOI18N
        // The background is added last among the dashboard's children, so it is painted beneath
        // all of them.
        jPanDashboard.add(background, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, -1, 690));

        // The dashboard tab is added without a tooltip, so openUrlInTab's URL lookup never matches
        // it.
        jTab.addTab("Dashboard", jPanDashboard);

        getContentPane().add(jTab, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, -1, -1));

        jMenuFile.setText("File");

        jMenuItemExit.setText("Exit");
        jMenuItemExit.addActionListener(this::jMenuItemExitActionPerformed);
        jMenuFile.add(jMenuItemExit);

        jMenuBar1.add(jMenuFile);

        jMenuHelp.setText("Help");

        jMenuItemAbout.setText("About");
        jMenuItemAbout.addActionListener(this::jMenuItemAboutActionPerformed);
        jMenuHelp.add(jMenuItemAbout);

        jMenuBar1.add(jMenuHelp);

        setJMenuBar(jMenuBar1);

        // The packed size is replaced by setSize in the constructor right after this returns.
        pack();
    }

    
    /**
     * Eventhandler wenn Button geklickt wird
     * @param evt
     */
    private void jButtonSearchActionPerformed(java.awt.event.ActionEvent evt) 
    {
            // Each click starts a new worker. When it finishes, its done() rebuilds the device
            // buttons and the status text.
            startScan();

    }

    
     /**
     * Eventhandler for the globe button, opens the FAQ
     * 
     * @param evt
     */
    private void jButtonFaqActionPerformed(java.awt.event.ActionEvent evt) 
    {
        // A second click selects the FAQ tab that is already open instead of adding another one.
        openUrlInTab("FAQ", "https://www.bikemaker.example/en/blogs/faq");
    }

    private void jButtonDealersAdminActionPerformed(java.awt.event.ActionEvent evt) 
    {
        // Like the FAQ button, this reuses an existing tab whose tooltip equals this URL.
        openUrlInTab("Dealers Admin", "https://www.dealerportal.example/production/login.tcl");
    }

    /**
     * Eventhandler for Help > About, shows the name of the program
     * 
     * @param evt
     */
    private void jMenuItemAboutActionPerformed(java.awt.event.ActionEvent evt) 
    {
        // The dialog shows the window title set in initComponents.
        JOptionPane.showMessageDialog(this, getTitle(), "About", JOptionPane.INFORMATION_MESSAGE);
    }

    private void jMenuItemExitActionPerformed(java.awt.event.ActionEvent evt) 
    {
        int result = JOptionPane.showConfirmDialog(
                this,
                "Do you really want to quit the application?",
                "Quit",
                JOptionPane.YES_NO_OPTION
        );

        // Choosing No, or closing the dialog, which returns CLOSED_OPTION, leaves the application
        // running.
        if ( result == JOptionPane.YES_OPTION) 
        {
            // Ends the JVM at once, without going through the window's close handling.
            System.exit(0);
        }
    }
    
         
}// end class
