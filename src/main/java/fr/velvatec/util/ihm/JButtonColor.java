/*
 * A button that paints its current color as a rounded swatch over the normal button look and opens
 * a color chooser when clicked. A pick from the chooser stores the color, fires a "couleur"
 * property change so listeners such as a preview can react, and repaints; setCouleur only stores
 * and repaints, without firing.
 */
package fr.velvatec.util.ihm;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.JColorChooser;

/** un interrupteur pour la couleur */
public class JButtonColor extends JButton {

    /** nom de la propriete */
    public static final String PROPERTY_COULEUR = "couleur"; //$NON-NLS-1$

    private Color fCouleur;

    /**
     * @param pCouleur pCouleur
     */
    public JButtonColor(final Color pCouleur) {
        super();
        setCouleur(pCouleur);
        addActionListener((pActionEvent) -> {
            final Color c = JColorChooser.showDialog(Utils.getParentFrame(this), Messages.getString("JButtonColor.1"), fCouleur); //$NON-NLS-1$
            // The chooser returns null when cancelled, leaving the color unchanged.
            if (c != null) {
                final Color old = fCouleur;
                fCouleur = c;
                firePropertyChange(PROPERTY_COULEUR, old, fCouleur);
                repaint();
            }
        });
    }

    /**
     * @return the couleur
     */
    public Color getCouleur() {
        return fCouleur;
    }

    /** @param pCouleur the couleur to set */
    public void setCouleur(final Color pCouleur) {
        this.fCouleur = pCouleur;
        repaint();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComponent#paint(java.awt.Graphics)
     */
    @Override
    public void paint(final Graphics g) {
        super.paint(g);
        g.setColor(fCouleur);
        final Dimension d = getSize();
        // The swatch is inset 10 pixels left and right and 8 top and bottom. Example: a 100 by 30
        // button gets an 80 by 14 swatch at (10, 8), outlined in black.
        g.fillRoundRect(10, 8, (int) d.getWidth() - 20, (int) d.getHeight() - 16, 2, 2);
        g.setColor(Color.BLACK);
        g.drawRoundRect(10, 8, (int) d.getWidth() - 20, (int) d.getHeight() - 16, 2, 2);
    }
}
