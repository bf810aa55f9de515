package fr.velvatec.util.ihm;

import fr.velvatec.util.commun.Utilitaire;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Fournit des méthodes utilitaires liées à un composant java awt/swing.
 */
public class Utils {

	/**
	 * Création d'une zone de texte avec la police par défaut.
	 * 
	 * @param pText Texte à afficher. Peut être {@code null}.
	 * @return Zone de texte créée.
	 */
	public static JTextArea createTextArea(String pText){
		JTextArea mle = new JTextArea(pText);
		mle.setFont(Utilitaire.FONT_DEFAUT);
		return mle;
	}

	/**
	 * Création d'une zone de texte avec la police par défaut, de longueur donnée et de hauteur 40.
	 * 
	 * @param pText Texte à afficher. Peut être {@code null}.
	 * @param pLongueur Longueur en pixel.
	 * @return Zone de texte créée.
	 */
	public static JTextArea createTextArea(String pText, int pLongueur){
		JTextArea mle = createTextArea(pText);
		// The minimum, preferred and maximum sizes are all set so that box layouts neither stretch
		// nor shrink the component.
		mle.setMaximumSize(new Dimension(pLongueur, 40));
		mle.setPreferredSize(new Dimension(pLongueur, 40));
		mle.setMinimumSize(new Dimension(pLongueur, 40));
		return mle;
	}

	/**
	 * Création d'un bouton avec la police par défaut.
	 * 
	 * @param pText Texte à afficher. Peut être {@code null}.
	 * @return Bouton créé.
	 */
	public static JButton createButton(String pText){
		JButton bt = new JButton(pText);
		bt.setFont(Utilitaire.FONT_DEFAUT);
		// Makes the button non-opaque so the parent's background shows around it.
		bt.setOpaque(false);
		return bt;
	}

	public static JButton createButton(Action pAction) {
		JButton bt = new JButton(pAction);
		bt.setFont(Utilitaire.FONT_DEFAUT);
		bt.setOpaque(false);
		return bt;
	}

	/**
	 * Création d'un bouton avec la police par défaut dimensionné en largeur et en hauteur=20.
	 * 
	 * @param pText Texte à afficher. Peut être {@code null}.
	 * @param pLongueur Longueur en pixel.
	 * @return Bouton créé.
	 */
	public static JButton createButton(String pText, int pLongueur){
		JButton bt = createButton(pText);
		bt.setMinimumSize(new Dimension(pLongueur, 20));
		bt.setMaximumSize(new Dimension(pLongueur, 20));
		bt.setPreferredSize(new Dimension(pLongueur, 20));
		return bt;
	}

	/**
	 * Création d'un libellé avec la police par défaut, non opaque.
	 * 
	 * @param pText Texte à afficher. Peut être {@code null}.
	 * @return Libellé créé.
	 */
	public static JLabel createLabel(String pText){
		JLabel lib = new JLabel(pText);
		lib.setFont(Utilitaire.FONT_DEFAUT);
		lib.setOpaque(false);
		return lib;
	}

	/**
	 * Création d'un libellé avec la police par défaut de hauteur 20 et de largeur pLongueur et non opaque.
	 * 
	 * @param pText Texte à afficher. Peut être {@code null}.
	 * @param pLongueur Longueur en pixel.
	 * @return Libellé créé.
	 */
	public static JLabel createLabel(String pText, int pLongueur){
		JLabel lib = createLabel(pText);
		lib.setMinimumSize(new Dimension(pLongueur, 20));
		lib.setMaximumSize(new Dimension(pLongueur, 20));
		lib.setPreferredSize(new Dimension(pLongueur, 20));
		lib.setOpaque(false);
		return lib;
	}

	/**
	 * Création d'un {@code JRadioButton} avec la police par défaut et non opaque.
	 * 
	 * @param pText Texte à afficher. Peut être {@code null}.
	 * @return {@code JRadioButton} créé.
	 */
	public static JRadioButton createRadioButton(String pText){
		JRadioButton rb = new JRadioButton(pText);
		rb.setFont(Utilitaire.FONT_DEFAUT);
		rb.setOpaque(false);	
		return rb;
	}

	/**
	 * Création d'un {@code JRadioButton} avec la police par défaut de hauteur 20 et de largeur {@code pLongueur} et non opaque.
	 * 
	 * @param pText Texte à afficher. Peut être {@code null}.
	 * @param pLongueur Longueur en pixel.
	 * @return {@code JRadioButton} créé.
	 */
	public static JRadioButton createRadioButton(String pText, int pLongueur){
		JRadioButton rb = createRadioButton(pText);
		rb.setMinimumSize(new Dimension(pLongueur, 20));
		rb.setMaximumSize(new Dimension(pLongueur, 20));
		rb.setPreferredSize(new Dimension(pLongueur, 20));
		rb.setOpaque(false);
		return rb;
	}

	/**
	 * Création d'un {@code JCheckBox} avec la police par défaut et non opaque.
	 * 
	 * @param pText Texte à afficher. Peut être {@code null}.
	 * @return {@code JCheckBox} créé.
	 */
	public static JCheckBox createCheckBox(String pText){
		JCheckBox cb = new JCheckBox(pText);
		cb.setFont(Utilitaire.FONT_DEFAUT);
		cb.setOpaque(false);
		return cb;
	}

	/**
	 * Création d'un {@code JComboBox} avec la police par défaut et non opaque de hauteur 22 et de la longueur {@code pLongueur}.
	 * 
	 * @param pLongueur Longueur en pixel.
	 * @return Nouveau {@code JComboBox} créé.
	 */
	public static JComboBox createComboBox(int pLongueur){
		// Reuses the default-font, non-opaque combo box and only fixes its size to a height of 22.
		JComboBox cb = createComboBox();
		cb.setMinimumSize(new Dimension(pLongueur, 22));
		cb.setMaximumSize(new Dimension(pLongueur, 22));
		cb.setPreferredSize(new Dimension(pLongueur, 22));
		return cb;
	}

	/**
	 * Création d'un {@code JComboBox} avec la police par défaut et non opaque.
	 * 
	 * @see JComboBox#JComboBox()
	 * @return Nouveau {@code JComboBox} créé.
	 */
	public static JComboBox createComboBox(){
		JComboBox cb = new JComboBox();
		cb.setFont(Utilitaire.FONT_DEFAUT);
		cb.setOpaque(false);
		return cb;
	}

	/**
	 * Création d'un {@code JCheckBox} avec la police par défaut hauteur=20 de largeur=pLongueur et non opaque.
	 * 
	 * @param pText Texte à afficher. Peut être {@code null}.
	 * @param pLongueur Longueur en pixel.
	 * @return {@code JCheckBox} créé.
	 */
	public static JCheckBox createCheckBox(String pText, int pLongueur){
		JCheckBox cb = createCheckBox(pText);
		cb.setMinimumSize(new Dimension(pLongueur, 20));
		cb.setMaximumSize(new Dimension(pLongueur, 20));
		cb.setPreferredSize(new Dimension(pLongueur, 20));
		cb.setOpaque(false);
		return cb;
	}

	/**
	 * Création d'un champ texte de classe {@link JTextFieldSel} avec la police par défaut.
	 * 
	 * @param pText Texte à afficher. Peut être {@code null}.
	 * @return Champ texte créé.
	 */
	public static JTextFieldSel createTextFieldSel(String pText){
		JTextFieldSel sle = new JTextFieldSel(pText);
		sle.setFont(Utilitaire.FONT_DEFAUT);
		return sle;
	}

	/**
	 * Création d'un champ texte de classe {@link JTextFieldSel} avec la police par défaut et d'une longueur minimum, maximum
	 * et préférée de {@code pLongueur}.
	 * 
	 * @param pText Texte à afficher. Peut être {@code null}.
	 * @param pLongueur Longueur en pixel.
	 * @return Champ texte créé.
	 */
	public static JTextFieldSel createTextFieldSel(String pText, int pLongueur){
		JTextFieldSel sle = createTextFieldSel(pText);
		// Keeps the field's natural minimum height so that only the width is fixed.
		int height = (int) sle.getMinimumSize().getHeight();
		sle.setMaximumSize(new Dimension(pLongueur, height));
		sle.setPreferredSize(new Dimension(pLongueur, height));
		sle.setMinimumSize(new Dimension(pLongueur, height));
		return sle;
	}

	/**
	 * Création d'un bouton avec la possibilité ultérieure de donner une couleur à l'aide de la fonction
	 *  {@code JButtonColor.setColor(Color)}.
	 * 
	 * @return JButtonColor créé.
	 */
	public static JButtonColor createButtonColor(){
		// The color starts as red until setColor is called. The size is fixed to 50x24.
		JButtonColor bt = new JButtonColor(Color.RED);
		bt.setPreferredSize(new Dimension(50, 24));
		bt.setMaximumSize(new Dimension(50, 24));
		bt.setMinimumSize(new Dimension(50, 24));
		bt.setOpaque(false);	
		return bt;
	}

	/**
	 * Création d'un Box horizontal contenant d'abord un libellé avec le texte : {@code pLibelle+" : "} de longueur {@code pLongueurLibelle}
	 * puis d'un groupe de boutons radio. Une Box.createHorizontalGlue est placée à la fin du box.
	 * 
	 * @param pLibelle Libellé du groupe.
	 * @param pLongueurLibelle Longueur de ce libellé en pixel.
	 * @param pRadios {@code JRadioButton} à grouper.
	 * @return Le box horizontal créé.
	 */
	public static Box createRadioButtonGroupWithLib(String pLibelle, int pLongueurLibelle, JRadioButton... pRadios){
		Box b = Box.createHorizontalBox();
		// " : " is appended to the label text, so a null pLibelle shows as "null : ".
		JLabel lib = createLabel(pLibelle+" : ", pLongueurLibelle);
		ButtonGroup bg = new ButtonGroup();
		b.add(lib);
		// The radio buttons join a ButtonGroup, so at most one of them can be selected. The group
		// is not returned and is kept alive only by the buttons' models.
		for (JRadioButton rb : pRadios) {
			bg.add(rb);
			b.add(rb);			
		}
		b.add(Box.createHorizontalGlue());
		return b;
	}

	/**
	 * Création d'un box horizontal contenant les différents composants. Une Box.createHorizontalGlue
	 * est placé à la fin.
	 * 
	 * @param pEcartement Ecartement en pixel entre chaque composant et sur les bords du box.
	 * @param components Composants à placer.
	 * @return Le box horizontal créer.
	 */
	public static Box createHorizontalBox(int pEcartement, Component... components){
		return createHorizontalBox(pEcartement, true, components);
	}

	/**
	 * Création d'un box horizontal contenant les différents composants. Une Box.createHorizontalGlue
	 * est placé à la fin si le paramètre {@code pGlue} a la valeur {@code true}.
	 * 
	 * @param pEcartement Ecartement en pixel entre chaque composant et sur les bords du box.
	 * @param components Composants à placer.
	 * @return Le box horizontal créer.
	 */
	public static Box createHorizontalBox(int pEcartement, boolean pGlue, Component... components){
		Box b = Box.createHorizontalBox();
		for (Component comp : components) {
			// No strip is added before a component when pEcartement is 0 or less. The trailing
			// strip below is always added, even with no components.
			if(pEcartement>0) b.add(Box.createRigidArea(new Dimension(pEcartement, 0)));
			b.add(comp);
		}
		b.add(Box.createRigidArea(new Dimension(pEcartement, 0)));
		if(pGlue) b.add(Box.createHorizontalGlue());
		return b;
	}

	/**
	 * Création d'un box vertical contenant les différents composants. Une Box.createVerticalGlue
	 * est placé à la fin.
	 * 
	 * @param pEcartement Ecartement en pixel entre chaque composant.
	 * @param components Composants à placer.
	 * @return Le box vertical créer.
	 */
	public static Box createVerticalBox(int pEcartement, Component... components){
		return createVerticalBox(pEcartement, true, components);
	}

	/**
	 * Création d'un box vertical contenant les différents composants. Une Box.createVerticalGlue
	 * est placé à la fin si le paramètre {@code pGlue} a la valeur {@code true}.
	 * 
	 * @param pEcartement Ecartement en pixel entre chaque composant.
	 * @param components Composants à placer.
	 * @return Le box vertical créer.
	 */
	public static Box createVerticalBox(int pEcartement, boolean pGlue, Component... components){
		Box b = Box.createVerticalBox();
		for (Component comp : components) {
			// Unlike the horizontal version, the gaps are added even when pEcartement is 0. For n
			// components this gives n + 1 strips.
			b.add(Box.createRigidArea(new Dimension(0, pEcartement)));
			b.add(comp);
		}
		b.add(Box.createRigidArea(new Dimension(0, pEcartement)));
		if(pGlue) b.add(Box.createVerticalGlue());
		return b;
	}

	/**
	 * Ajoute au {@code pRootPane} un gestionnaire d'action sur l'action {@code escPressed} pour
	 * l'action : {@code pBtAnnuler.doClick()}.
	 *
	 * @param pRootPane Racine associé au raccourci clavier escape.
	 * @param pBtAnnuler Bouton L'action associé au raccourci clavier est donc identique à un clic sur ce bouton.
	 */
	public static void setEscBouton(JRootPane pRootPane, final JButton pBtAnnuler){
		// WHEN_IN_FOCUSED_WINDOW fires Escape whichever component in the window has focus. A later
		// call replaces the action bound to "escPressed".
		InputMap inputMap = pRootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escPressed");
		pRootPane.getActionMap().put("escPressed", new AbstractAction("escPressed"){
			public void actionPerformed(ActionEvent actionEvent)	{
				// doClick triggers the button's listeners as a real click would, so Escape and the
				// button behave the same. Nothing happens if the button is disabled.
				pBtAnnuler.doClick();
			}
		});
	}
	
	/**
	 * Ajoute au {@code pRootPane} un gestionnaire d'action sur l'action {@code escPressed} pour
	 * l'action {@code pAction}.
	 *
	 * @param pRootPane Racine associé au raccourci clavier escape.
	 * @param pAction Action associée au raccourci clavier.
	 */
	public static void setEscAction(JRootPane pRootPane, Action pAction){
		InputMap inputMap = pRootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escPressed");
		pRootPane.getActionMap().put("escPressed", pAction);
	}

	/**
	 * Charge une Icone se trouvant dans le package "images" du package de la classe {@code c}.
	 * 
	 * @param pNom Nom de l'image.
	 * @param c Classe dans le package duquels se trouve la classe {@code c}.
	 * @return ImageIcon crée. {@code null} si l'image n'est pas trouvée.
	 */
	public static ImageIcon chargeIcone(String pNom, Class<?> c){
		// The path is relative to the package of c, so the image must be in an "images" folder
		// beside that class.
		URL url = c.getResource("images/"+pNom);
		// A missing resource returns null instead of an empty ImageIcon.
		if(url==null) return null;
		return new ImageIcon(url);
	}
	
	/**
	 * Charge une Image se trouvant dans le package "images" du package de la classe {@code c}.
	 * @param pImageName Nom de l'image.
	 * @param pClass Classe dans le package duquels se trouve la classe {@code c}.
	 * @return Image. {@code null} si l'image n'est pas trouvée.
	 */
	public static Image chargeImage(String pImageName, Class<?> pClass){
		ImageIcon imic = chargeIcone(pImageName, pClass);
		return (imic==null ? null : imic.getImage());		
	}

	/**
	 * Affiche une fenêtre d'erreur {@code JOptionPane} centré sur l'écran et avec un bouton OK ayant le titre "Erreur".
	 * @param message Erreur à afficher
	 */
	public static void erreur(String message){
		// The dialog has no parent, so it is centered on the screen and is modal for the whole
		// application.
		JOptionPane.showMessageDialog(null, message, Messages.getString("Utils.7"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
	}

	/**
	 * Affiche une fenêtre d'erreur {@code JOptionPane} centré sur l'écran et avec un bouton OK ayant le titre "Erreur".
	 * @param t Erreur à afficher, utilisation du message du problème.
	 */
	public static void erreur(Throwable t){
		// Shows the message of the throwable, which can be null for exceptions created without
		// one.
		JOptionPane.showMessageDialog(null, t.getMessage(), Messages.getString("Utils.8"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
	}

	/**
	 * Recherche le premier Frame parent de {@code pComponent}.
	 * 
	 * @param pComponent Composant.
	 * @return Le premier parent de type {@code Frame} ou {@code null}
	 * si aucun parent n'est de ce type.
	 */
	public static Frame getParentFrame(Component pComponent){
		while(pComponent!=null && !(pComponent instanceof Frame)) pComponent = pComponent.getParent();
		return (Frame) pComponent;
	}

	/**
	 * Effectue un défilement sur la table {@code table} pour afficher la ligne {@code row}.
	 * Ne fonctionne pas si {@link JTable#getParent()} n'est pas de classe {@code JViewport}.
	 * 
	 * @param table La table à défiler.
	 * @param row La ligne à afficher.
	 */
	public static void scrollToRow(JTable table, int row) {
		// Does nothing unless the table sits directly in a viewport, as it does inside a
		// JScrollPane.
		if(!(table.getParent() instanceof JViewport)) return;
		JViewport viewport = (JViewport)table.getParent();

		// This rectangle is relative to the table
		Rectangle rect = table.getCellRect(row, 0, true);

		// The location of the viewport relative to the table
		Point pt = viewport.getViewPosition();

		// Translate the cell location so that it is relative
		// to the view, assuming the northwest corner of the
		// view is (0,0)
		rect.setLocation(rect.x-pt.x, rect.y-pt.y);

		// Scrolls only when the row is not already fully visible, so a visible row causes no jump.
		if(!viewport.getVisibleRect().contains(rect))
			viewport.scrollRectToVisible(rect);
	}

	/**
	 * Dessine une chaine de caractère html {@code pLibelle} en ayant comme point de référence une des extrémités du rectangle
	 * (en fonction de {@code pHorizontalPosition} et {@code pVerticalPosition}) à la portion d'écran {@code pGraphics} passé en
	 * paramètre, au point ({@code pX},{@code pY}) du {@code Graphics} dans l'encre du {@code pGraphics}
	 * de départ.
	 * 
	 * @param pGraphics Le Graphics Source.
	 * @param pX Position de référence en X par rapport au repère de pGraphics.
	 * @param pY Position de référence en Y par rapport au repère de pGraphics.
	 * @param pLabel Le chaîne au format html (ceci n'est pas nécessaire) la fonction ajoute les balises html {@code <html>...</html>} 
	 * si nécessaire.
	 * @param pHorizontalPosition Valeur ({@code LEFT, CENTER, RIGHT}) indiquant comment aligner le texte horizontalement dans son 
	 * rectangle d'affichage, par rapport à {@code pX}.
	 * @param pVerticalPosition Valeur ({@code TOP, MIDDLE, BOTTOM}) indiquant comment aligner le texte verticalement dans son 
	 * rectangle d'affichage, par rapport à {@code pY}.
	 * @return Le rectangle correspondant au libellé Html affiché.
	 */
	public static Rectangle drawLibelleHtml(Graphics pGraphics, int pX, int pY, String pLabel, HorizontalLabelPosition pHorizontalPosition, VerticalLabelPosition pVerticalPosition){
		return drawLibelleHtml(pGraphics, pX, pY, pLabel, pHorizontalPosition, pVerticalPosition, null, null);
	}

	/**
	 * Dessine une chaine de caractère html {@code pLibelle} en ayant comme point de référence une des extrémités du rectangle
	 * (en fonction de {@code pHorizontalPosition} et {@code pVerticalPosition}) à la portion d'écran {@code pGraphics} passé en
	 * paramètre, au point ({@code pX},{@code pY}) du {@code Graphics} dans l'encre du {@code pGraphics}
	 * de départ. Le fond du rectangle est d'une couleur de fond uni : {@code pBackgroundColor}.
	 * 
	 * @param pGraphics Le Graphics Source.
	 * @param pX Position de référence en X par rapport au repère de pGraphics.
	 * @param pY Position de référence en Y par rapport au repère de pGraphics.
	 * @param pLabel Le chaîne au format html (ceci n'est pas nécessaire) la fonction ajoute les balises html &lt;html&gt;...&lt;/html&gt; 
	 * si nécessaire.
	 * @param pHorizontalPosition Valeur ({@code LEFT, CENTER, RIGHT}) indiquant comment aligner le texte horizontalement dans son 
	 * rectangle d'affichage, par rapport à {@code pX}.
	 * @param pVerticalPosition Valeur ({@code TOP, MIDDLE, BOTTOM}) indiquant comment aligner le texte verticalement dans son 
	 * rectangle d'affichage, par rapport à {@code pY}.
	 * @param pBackgroundColor La couleur de fond (null : fond transparent).
	 * @return Le rectangle correspondant au libellé Html affiché.
	 */
	public static Rectangle drawLibelleHtml(Graphics pGraphics, int pX, int pY, String pLabel, HorizontalLabelPosition pHorizontalPosition, VerticalLabelPosition pVerticalPosition, Color pBackgroundColor){
		return drawLibelleHtml(pGraphics, pX, pY, pLabel, pHorizontalPosition, pVerticalPosition, pBackgroundColor, null);
	}

	/**
	 * Dessine une chaine de caractère html {@code pLibelle} en ayant comme point de référence une des extrémités du rectangle
	 * (en fonction de {@code pHorizontalPosition} et {@code pVerticalPosition}) à la portion d'écran {@code pGraphics} passé en
	 * paramètre, au point ({@code pX},{@code pY}) du {@code Graphics} dans l'encre du {@code pGraphics}
	 * de départ. Le fond du rectangle est d'une couleur de fond uni : {@code pBackgroundColor} et sur le pourtour du rectangle, un
	 * encadré : {@code pBorder}.
	 * 
	 * @param pGraphics Le Graphics Source.
	 * @param pX Position de référence en X par rapport au repère de pGraphics.
	 * @param pY Position de référence en Y par rapport au repère de pGraphics.
	 * @param pLabel Le chaîne au format html (ceci n'est pas nécessaire) la fonction ajoute les balises html &lt;html&gt;...&lt;/html&gt; 
	 * si nécessaire.
	 * @param pHorizontalPosition Valeur ({@code LEFT, CENTER, RIGHT}) indiquant comment aligner le texte horizontalement dans son 
	 * rectangle d'affichage, par rapport à {@code pX}.
	 * @param pVerticalPosition Valeur ({@code TOP, MIDDLE, BOTTOM}) indiquant comment aligner le texte verticalement dans son 
	 * rectangle d'affichage, par rapport à {@code pY}.
	 * @param pBackgroundColor La couleur de fond (null : fond transparent).
	 * @param pBorder L'encadré (null : pas d'encadré).
	 * @return Le rectangle correspondant au libellé Html affiché.
	 */
	public static Rectangle drawLibelleHtml(final Graphics pGraphics, int pX, int pY, String pLabel, HorizontalLabelPosition pHorizontalPosition, VerticalLabelPosition pVerticalPosition, Color pBackgroundColor, Border pBorder){
		// The rectangle is computed with the Graphics font, which is also the font set on the
		// label below, so the measured size and the drawn size use the same font.
		Rectangle bounds = libelleHtmlBounds(pGraphics, pX, pY, pLabel, pHorizontalPosition, pVerticalPosition);
		// Adds the html tags only when the text does not already start with "<html>". A label with
		// leading spaces or uppercase tags gets wrapped a second time. A null pLabel throws here,
		// after the bounds call has already dereferenced it.
		JLabel label = new JLabel(pLabel.startsWith("<html>") ? pLabel : "<html>"+pLabel+" </html>"){ //$NON-NLS-1$
			protected void paintComponent(Graphics g){
				// Applique la transparence de la couleur courante au dessin du libellé
				Composite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getForeground().getAlpha() / 255f);
				// Paints through a copy so the composite change does not leak into the Graphics
				// passed to paintComponent.
				Graphics2D g2d  = (Graphics2D) g.create();
				g2d.setComposite(alphaComposite);
				super.paintComponent(g2d);
			}
		};
		// The insets are read before the border is set, so they do not include pBorder.
		Insets insets = label.getInsets();
		// Widens the returned rectangle after measuring, so the width returned here is larger than
		// the width libelleHtmlBounds reports for the same text.
		bounds.width+=2+insets.left+insets.right;
		label.setForeground(pGraphics.getColor());
		label.setOpaque(false);
		label.setFont(pGraphics.getFont());
		label.setSize(bounds.width, bounds.height);
		// The text is centered inside a rectangle that already carries the alignment offset.
		// Alignment with respect to pX is therefore done by bounds.x, not by the label.
		label.setHorizontalAlignment(SwingConstants.CENTER);
		if(pBorder!=null){
			label.setBorder(pBorder);
		}
		// Saves the color because filling the background replaces it. The color is restored after
		// the translation is undone, so the caller's Graphics comes back unchanged.
		Color c = pGraphics.getColor();
		// The label paints at (0,0), so the origin is moved to the rectangle corner. Each
		// translate must be undone by the reverse translate below.
		pGraphics.translate(bounds.x, bounds.y);
		if(pBackgroundColor!=null){
			pGraphics.setColor(pBackgroundColor);
			pGraphics.fillRect(0, 0, bounds.width, bounds.height);
		}
		// Paints the label directly, without adding it to any container. The label's size must
		// therefore be set beforehand or nothing is drawn.
		label.update(pGraphics);
		pGraphics.translate(-bounds.x, -bounds.y);
		pGraphics.setColor(c);
		return bounds;
	}

	/**
	 * Retourne le rectangle correspondant au libellé Html qui serait affiché ainsi, mais ne l'affiche pas.
	 * @param pGraphics Le Graphics Source.
	 * @param pX Position de référence en X par rapport au repère de pGraphics.
	 * @param pY Position de référence en Y par rapport au repère de pGraphics.
	 * @param pLabel Le chaîne au format html (ceci n'est pas nécessaire) la fonction ajoute les balises html &lt;html&gt;...&lt;/html&gt; 
	 * si nécessaire.
	 * @param pHorizontalPosition Valeur ({@code LEFT, CENTER, RIGHT}) indiquant comment aligner le texte horizontalement dans son 
	 * rectangle d'affichage, par rapport à {@code pX}.
	 * @param pVerticalPosition Valeur ({@code TOP, MIDDLE, BOTTOM}) indiquant comment aligner le texte verticalement dans son 
	 * rectangle d'affichage, par rapport à {@code pY}.
	 * @return Le rectangle correspondant au libellé Html.
	 */
	public static Rectangle libelleHtmlBounds(Graphics pGraphics, int pX, int pY, String pLabel, HorizontalLabelPosition pHorizontalPosition, VerticalLabelPosition pVerticalPosition){
		return libelleHtmlBounds(pGraphics, pX, pY, pLabel, pHorizontalPosition, pVerticalPosition, pGraphics.getFont());
	}

	/**
	 * Retourne le rectangle correspondant au libellé Html qui serait affiché ainsi, mais ne l'affiche pas.
	 * @param pGraphics Le Graphics Source.
	 * @param pX Position de référence en X par rapport au repère de pGraphics.
	 * @param pY Position de référence en Y par rapport au repère de pGraphics.
	 * @param pLabel Le chaîne au format html (ceci n'est pas nécessaire) la fonction ajoute les balises html &lt;html&gt;...&lt;/html&gt; 
	 * si nécessaire.
	 * @param pHorizontalPosition Valeur ({@code LEFT, CENTER, RIGHT}) indiquant comment aligner le texte horizontalement dans son 
	 * rectangle d'affichage, par rapport à {@code pX}.
	 * @param pVerticalPosition Valeur ({@code TOP, MIDDLE, BOTTOM}) indiquant comment aligner le texte verticalement dans son 
	 * rectangle d'affichage, par rapport à {@code pY}.
	 * @param pFont Police de caractère pour laquelle on souhaite connaitre les dimentions du rectangle.
	 * @return Le rectangle correspondant au libellé Html.
	 */
	public static Rectangle libelleHtmlBounds(Graphics pGraphics, int pX, int pY, String pLabel, HorizontalLabelPosition pHorizontalPosition, VerticalLabelPosition pVerticalPosition, Font pFont){
		// The font is changed only while measuring and is put back before returning, so the
		// caller's Graphics keeps its font. An exception before the restore would leave pFont set.
		Font oldFont = pGraphics.getFont();
		pGraphics.setFont(pFont);
		// Hauteur supplémentaire pour les indices et exposants
		int ch = 0;
		if(pLabel.contains("<sub>")) ch++; //$NON-NLS-1$
		if(pLabel.contains("<sup>")) ch++; //$NON-NLS-1$
		// Strips every tag so only the visible characters are measured; "a<sub>2</sub>" is
		// measured as "a2". Entities such as &lt; stay as typed, so they are measured wider than
		// they render.
		String s = pLabel.replaceAll("<[^>]*>", "").replaceAll("</[^>]*>", "");
		FontMetrics fm = pGraphics.getFontMetrics();
		Rectangle2D textbounds = fm.getStringBounds(s, pGraphics);
		// Adds 10 pixels of margin to the measured text width; drawLibelleHtml then widens the
		// rectangle again by the label insets plus 2.
		int w = (int) textbounds.getWidth()+10;
		// Each of <sub> and <sup> adds 60% of a line height, and each counts once however often it
		// occurs. With ascent 12, descent 3, height 16 and both tags present: 12 + 3 +
		// (int)(2*16*0.6) = 15 + 19 = 34.
		int h = fm.getMaxAscent()+fm.getMaxDescent()+(int)(ch*fm.getHeight()*0.6);
		int dy;
		// A null pVerticalPosition or pHorizontalPosition throws NullPointerException in the
		// switch and never reaches the default branch. The default branch covers only enum
		// constants added later.
		switch(pVerticalPosition) {
		// The reference point pY becomes the top, middle or bottom of the rectangle. With h = 34
		// and pY = 100, MIDDLE gives a top of 100 - 17 = 83.
		case MIDDLE:    dy = pY - h/2; break;
		case BOTTOM:    dy = pY - h; break;
		case TOP:
		default:        dy = pY; break;
		}
		int dx;
		switch(pHorizontalPosition) {
		// With w = 60 and pX = 200, CENTER gives x = 170 and RIGHT gives x = 140.
		case CENTER: dx = pX - w/2; break;
		case RIGHT:   dx = pX - w; break;
		case LEFT:
		default:     dx = pX; break;
		}
		pGraphics.setFont(oldFont);
		return new Rectangle(dx, dy, w, h);
	}
}
