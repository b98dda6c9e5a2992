package melvavo.styles;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;
import javax.swing.JButton;

public class RoundButton extends JButton 
{
    private final int arc;

    /**
     * A button that paints itself round; the caller turns off the content area and the border
     * @param icon
     * @param arc the diameter of the rounded corners; as large as the button or larger, the button is a circle
     */
    public RoundButton(Icon icon, int arc) 
    {
        super(icon);
        this.arc = arc;
    }

    /**
     * paints the round background, darker while pressed, and then the icon, both cut to the round shape
     * @param g
     */
    @Override
    protected void paintComponent(Graphics g) 
    {
        // Draws on a copy, so the clip and colour do not leak into the caller's Graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        // With arc 40 on a 40x40 button, the clip is a circle of diameter 40.
        g2.clip(new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), arc, arc));
        g2.setColor(getModel().isPressed() ? getBackground().darker() : getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        // The icon is painted through the clipped copy, so it is cut to the round shape too.
        super.paintComponent(g2);
        g2.dispose();
    }
}
