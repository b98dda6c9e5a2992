/*
 * Drives the running application through its Swing components: each look-up and click runs on the
 * event thread through onEdt, and whatever appears later, such as the window, scan results,
 * dialogs or a browser scene, is polled with waitFor. Components are located by tooltip, label
 * text or type by walking the component tree with find. One window is opened for all tests, so
 * tabs opened by one test can still be there in the next.
 */
package melvavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import melvavo.styles.CloseableTabHeader;
import melvavo.styles.RoundButton;
import melvavo.utils.FxBrowserPanel;

/**
 * Drives the window that Main opens, in the stand-in LAN of stubs/lan
 */
class MainWindowTest 
{
    /**
     * Shared by every test; set once in start and never replaced.
     */
    private static MainWindow window;

    @BeforeAll
    static void start() throws Exception 
    {
        // main only queues the window on the event thread and returns at once, so the window is
        // then looked up by polling.
        Main.main(new String[0]);
        window = waitFor(() -> (MainWindow) Arrays.stream(Frame.getFrames())
                .filter(f -> f instanceof MainWindow && f.isShowing()).findFirst().orElse(null));
        // The first scan runs without a click; two devices must be found before any test starts.
        waitFor(() -> hasLabel("Found Veloboxes: 2"));
    }

    @Test
    void scanShowsOneButtonPerDeviceAndTheSearchButtonReplacesThem() throws Exception 
    {
        // Each tooltip is the device title, two spaces and the IP in parentheses.
        Set<String> expected = Set.of("Velobox 3000  (10.99.0.11)", "SmartCube Home  (10.99.0.12)");
        assertEquals(expected, onEdt(MainWindowTest::deviceTooltips));

        onEdt(() -> button("Start search for your Velobox").doClick());
        // Checked straight after the click, so the scanning label must already be in place when
        // the click handler returns.
        assertTrue(onEdt(() -> hasLabel("Scan network")));
        waitFor(() -> hasLabel("Found Veloboxes: 2"));
        // Exactly two round buttons after the second scan shows that the old device buttons were
        // replaced, not added to.
        assertEquals(2, onEdt(() -> find(window, RoundButton.class).size()));
        assertEquals(expected, onEdt(MainWindowTest::deviceTooltips));
    }

    @Test
    void faqAndDealersAdminOpenOneTabEach() throws Exception 
    {
        for (String[] tooltipAndTitle : new String[][] { { "www.bikemaker.example", "FAQ" }, { "Administrate your account", "Dealers Admin" } }) 
        {
            JTabbedPane tabs = openTab(tooltipAndTitle[0], tooltipAndTitle[1]);
            int index = onEdt(() -> tabs.indexOfTab(tooltipAndTitle[1]));
            assertInstanceOf(CloseableTabHeader.class, onEdt(() -> tabs.getTabComponentAt(index)));
            assertInstanceOf(FxBrowserPanel.class, onEdt(() -> tabs.getComponentAt(index)));

            // Selecting another tab and clicking the same button again must add no tab and must
            // reselect the one already open at index.
            int count = onEdt(tabs::getTabCount);
            onEdt(() -> tabs.setSelectedIndex(0));
            onEdt(() -> button(tooltipAndTitle[0]).doClick());
            assertEquals(count, onEdt(tabs::getTabCount));
            assertEquals(index, onEdt(tabs::getSelectedIndex));
        }
    }

    @Test
    void onWindowsEachDeviceOpensItsOwnTab() throws Exception 
    {
        // The FAQ tab starts JavaFX first, so that it still loads for this system
        JTabbedPane tabs = openTab("www.bikemaker.example", "FAQ");
        // Main.isWindows reads os.name on each call, so changing the property sends only these two
        // device clicks down the Windows path.
        String os = System.getProperty("os.name");
        System.setProperty("os.name", "Windows 10");
        try 
        {
            onEdt(() -> button("Velobox 3000  (10.99.0.11)").doClick());
            onEdt(() -> button("SmartCube Home  (10.99.0.12)").doClick());
        } 
        finally 
        {
            // Restored even on failure, since the property is global to the JVM and later tests
            // read it.
            System.setProperty("os.name", os);
        }
        // Device tabs are titled "My Velobox" and carry their URL as tooltip; two distinct URLs
        // mean one tab per device.
        Set<String> urls = onEdt(() -> IntStream.range(0, tabs.getTabCount()).filter(i -> "My Velobox".equals(tabs.getTitleAt(i)))
                .mapToObj(tabs::getToolTipTextAt).collect(Collectors.toSet()));
        assertEquals(Set.of("http://10.99.0.11/", "http://10.99.0.12/"), urls);
    }

    @Test
    void closeButtonRemovesTheTabAndTheBrowserOpensAgain() throws Exception 
    {
        JTabbedPane tabs = openTab("www.bikemaker.example", "FAQ");
        // Closes every browser tab, so that no JavaFX panel is left
        for (CloseableTabHeader header : onEdt(() -> find(tabs, CloseableTabHeader.class))) 
        {
            onEdt(() -> find(header, JButton.class).get(0).doClick());
        }
        // The one remaining tab has no close header.
        assertEquals(1, onEdt(tabs::getTabCount));

        openTab("www.bikemaker.example", "FAQ");
        FxBrowserPanel panel = onEdt(() -> (FxBrowserPanel) tabs.getComponentAt(tabs.indexOfTab("FAQ")));
        // A scene set on the new panel shows JavaFX still runs after every earlier browser panel
        // was closed.
        waitFor(() -> panel.getScene() != null);
    }

    @Test
    void exitAnsweredNoLeavesTheWindowOpen() throws Exception 
    {
        // invokeLater rather than onEdt, so the test thread does not wait for the click handling
        // to end and can poll for the dialog meanwhile.
        SwingUtilities.invokeLater(() -> menuItem("Exit").doClick());
        JDialog dialog = waitFor(() -> dialog("Quit"));
        onEdt(() -> find(dialog, JButton.class).stream().filter(b -> "No".equals(b.getText())).findFirst().get().doClick());
        waitFor(() -> !dialog.isShowing());
        assertTrue(onEdt(window::isShowing));
    }

    @Test
    void aboutShowsTheProgramNameAndCloses() throws Exception 
    {
        SwingUtilities.invokeLater(() -> menuItem("About").doClick());
        JDialog dialog = waitFor(() -> dialog("About"));
        assertTrue(onEdt(() -> find(dialog, JLabel.class).stream()
                .anyMatch(l -> "Search for Veloboxes in the local network".equals(l.getText()))));
        onEdt(() -> find(dialog, JButton.class).get(0).doClick());
        waitFor(() -> !dialog.isShowing());
    }

    /**
     * clicks the toolbar button and returns the tabbed pane once the tab is there
     */
    private static JTabbedPane openTab(String tooltip, String title) throws Exception 
    {
        onEdt(() -> button(tooltip).doClick());
        // All tabs are expected in the first tabbed pane found in the window.
        JTabbedPane tabs = onEdt(() -> find(window, JTabbedPane.class).get(0));
        assertTrue(onEdt(() -> tabs.indexOfTab(title) >= 0));
        return tabs;
    }

    private static Set<String> deviceTooltips() 
    {
        return find(window, RoundButton.class).stream().map(JButton::getToolTipText).collect(Collectors.toSet());
    }

    private static boolean hasLabel(String text) 
    {
        return find(window, JLabel.class).stream().anyMatch(l -> text.equals(l.getText()));
    }

    private static AbstractButton button(String tooltip) 
    {
        // First match in tree order; throws NoSuchElementException when no button has this
        // tooltip.
        return find(window, AbstractButton.class).stream().filter(b -> tooltip.equals(b.getToolTipText())).findFirst().get();
    }

    private static JMenuItem menuItem(String text) 
    {
        return Arrays.stream(window.getJMenuBar().getSubElements())
                .flatMap(menu -> Arrays.stream(((JMenu) menu).getMenuComponents()))
                .map(JMenuItem.class::cast).filter(item -> text.equals(item.getText())).findFirst().get();
    }

    private static JDialog dialog(String title) 
    {
        // null when no showing dialog has this title, so waitFor keeps polling.
        return (JDialog) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JDialog d && d.isShowing() && title.equals(d.getTitle())).findFirst().orElse(null);
    }

    private static <T extends Component> List<T> find(Container root, Class<T> type) 
    {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) 
        {
            if (type.isInstance(c)) found.add(type.cast(c));
            // Recurses into every container, matched ones included, so matches nested inside
            // matches are found too; the root itself is never checked.
            if (c instanceof Container child) found.addAll(find(child, type));
        }
        return found;
    }

    private static void onEdt(Runnable action) throws Exception 
    {
        SwingUtilities.invokeAndWait(action);
    }

    private static <T> T onEdt(Callable<T> check) throws Exception 
    {
        // The FutureTask carries the value, or an exception thrown by check, back to the test
        // thread through get.
        FutureTask<T> task = new FutureTask<>(check);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /**
     * asks on the event thread until the answer is neither null nor false, for 60 seconds at most
     */
    private static <T> T waitFor(Callable<T> check) throws Exception 
    {
        // 600 tries 100 ms apart give the 60 seconds.
        for (int i = 0; i < 600; i++) 
        {
            T answer = onEdt(check);
            // A Boolean check thus waits for true, any other check for a non-null result.
            if (answer != null && !Boolean.FALSE.equals(answer)) return answer;
            // Sleeps on the test thread, leaving the event thread free to handle the events being
            // waited for.
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
