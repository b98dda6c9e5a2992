package melvavo.styles;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class CloseableTabHeader extends JPanel 
{
    /**
     * Header of a tab: the title and a button that closes the tab
     * @param pane the tabbed pane that holds the tab
     * @param title
     */
    public CloseableTabHeader(JTabbedPane pane, String title) 
    {
        // A vertical gap of zero keeps the header no taller than a plain tab title.
        super(new FlowLayout(FlowLayout.LEFT, 5, 0));
        // Transparent, so the tab's own background shows behind the title and button.
        setOpaque(false);
        add(new JLabel(title));

        JButton close = new JButton("x");
        close.setFocusable(false);
        close.setBorderPainted(false);
        close.setContentAreaFilled(false);
        // The tab is looked up when the button is clicked, since other tabs may have been closed
        // since this one was opened.
        close.addActionListener(e -> pane.remove(pane.indexOfTabComponent(this)));
        add(close);
    }
}
