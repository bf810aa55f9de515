package fr.velvatec.graphique;

import fr.velvatec.util.commun.Utilitaire;
import fr.velvatec.util.ihm.SharedFrame;
import fr.velvatec.util.ihm.Utils;
import fr.velvatec.util.log.Log;
import fr.velvatec.util.xml.IXmlElement;
import fr.velvatec.util.xml.XmlUtils;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.ComponentUI;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Panneau contenant un graphique, sa barre d'outils et ses ascenseurs.
 */
public class JPanneauGraphique extends JPanel implements IXmlElement, Busyable {
  private static final String PREFS_KEY_SAVE_IMAGE_DIR = "fr.velvatec.graphique.SAVE_IMAGE_DIR";

  private static final String DOM_OUTILS_VISIBLE = "outils-visible";
  private static final String DOM_FICHIER_SAUVEGARDE = "save-file";
  private static final String DOM_VERSION = "version";
  private static final String VERSION = "00.00.00";

  // Panneau de controle du JDessinGraphique
  protected final JToolBar fControle = new JToolBar(SwingConstants.HORIZONTAL);

  final JButton fBtFenetre = new JButton();
  final JScrollBar fHorizontalScrollBar;
  final JScrollBar fVerticalScrollBar;
  final JButton btZoomPlus = new JButton();
  final JButton btZoomMoins = new JButton();
  final JButton btAjuster = new JButton();

  private final JDessinGraphique fDessin;
  private final JCheckBoxMenuItem miOutils;

  // Proprietes du graphique
  private final Action fActionConfigurer;

  private final JLabel fLibInfo;

  private final PopupFactory popupFactory = PopupFactory.getSharedInstance();
  private final JToolTip toolTip = createToolTip();

  private final List<ChangeListener> fDetachListeners = new ArrayList<ChangeListener>();
  private final JButton btConfigurer;
  private String fFicSave;
  private String fNom;
  private JButton fBtRattacher;
  private boolean fControleEnabled = true;
  private AdjustmentListener fAdjustementListener;
  private Popup popup;
  private JLabel fBusyLabel;

  /**
   * JPanneauGraphique.
   * 
   * @param pNom
   *          le nom du panneau
   */
  public JPanneauGraphique(final String pNom) {
    this(pNom, null, true);
  }

  /**
   * JPanneauGraphique.
   * 
   * @param pNom
   *          le nom du panneau
   * @param pIsCursorXOR
   *          le curseur du graohique
   */
  public JPanneauGraphique(final String pNom, final boolean pIsCursorXOR) {
    this(pNom, null, pIsCursorXOR);
  }

  /**
   * JPanneauGraphique.
   * 
   * @param pNom
   *          le nom du panneau
   * @param pLibInfo
   *          label de l'info-bulle
   */
  public JPanneauGraphique(final String pNom, final String pLibInfo) {
    this(pNom, pLibInfo, true);
  }

  /**
   * JPanneauGraphique.
   * 
   * @param pNom
   *          le nom du panneau
   * @param pLibInfo
   *          label de l'info-bulle
   * @param pIsCursorXOR
   *          le curseur du graohique
   */
  public JPanneauGraphique(final String pNom, final String pLibInfo, final boolean pIsCursorXOR) {
    // Creation des objets graphiques

    final JTextPane libVal = new JTextPane() {
      @Override
      public boolean getScrollableTracksViewportWidth() {
        // Get the parent
        final Component parent = getParent();
        // Get the UI delegate
        final ComponentUI ui = getUI();
        // Suit la largeur de la vue si la largeur preferee tient dans le parent
        return parent == null || ui.getPreferredSize(this).width <= parent.getSize().width;
      }
    };
    libVal.setContentType("text/html");
    libVal.setFont(Utilitaire.FONT_DEFAUT);
    libVal.setEditable(false);
    libVal.setMinimumSize(new Dimension(0, 0));
    libVal.setToolTipText(Messages.getString("JPanneauGraphique.5")); //$NON-NLS-1$
    libVal.setOpaque(false);
    libVal.setBorder(null);

    fDessin = new JDessinGraphique(libVal, pIsCursorXOR);

    setLayout(new GridBagLayout());

    setNom(pNom);

    // Controle
    btConfigurer = new JButton();
    final JButton btEnregistrerImg = new JButton();
    final JButton btEnregistrerVal = new JButton();
    final JButton btImprimer = new JButton();

    fDessin.setZoom(1., 1.);
    btZoomPlus.setIcon(Utils.chargeIcone("zoomP.gif", JPanneauGraphique.class)); //$NON-NLS-1$
    btZoomPlus.setMargin(new Insets(1, 1, 1, 1));
    btZoomPlus.setToolTipText(Messages.getString("JPanneauGraphique.9")); //$NON-NLS-1$
    btZoomPlus.addActionListener(e -> {
      // Modifier combinations on zoom plus: none zooms X in, Ctrl zooms Y in, Shift resets the X
      // zoom to 1, and Ctrl+Shift resets the Y zoom to 1.
      final boolean ctrl = (e.getModifiers() & ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK;
      final boolean maj = (e.getModifiers() & ActionEvent.SHIFT_MASK) == ActionEvent.SHIFT_MASK;
      if (!ctrl && !maj) {
        fDessin.zoomXPlus();
      }
      else if (ctrl && !maj) {
        fDessin.zoomYPlus();
      }
      else if (!ctrl && maj) {
        fDessin.setZoom(1, fDessin.getZoomY());
      }
      else {
        fDessin.setZoom(fDessin.getZoomX(), 1);
      }
    });

    btZoomMoins.setIcon(Utils.chargeIcone("zoomM.gif", JPanneauGraphique.class)); //$NON-NLS-1$
    btZoomMoins.setMargin(new Insets(1, 1, 1, 1));
    btZoomMoins.setToolTipText(Messages.getString("JPanneauGraphique.11")); //$NON-NLS-1$
    btZoomMoins.addActionListener(e -> {
      final boolean ctrl = (e.getModifiers() & ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK;
      final boolean maj = (e.getModifiers() & ActionEvent.SHIFT_MASK) == ActionEvent.SHIFT_MASK;
      // Same mapping as zoom plus, but zooming out: Ctrl selects the Y axis and Shift resets that
      // axis to 1 instead of zooming.
      if (!ctrl) {
        if (!maj) {
          fDessin.zoomXMoins();
        }
        else {
          fDessin.setZoom(1, fDessin.getZoomY());
        }
      }
      else {
        if (!maj) {
          fDessin.zoomYMoins();
        }
        else {
          fDessin.setZoom(fDessin.getZoomX(), 1);
        }
      }
    });

    btAjuster.setIcon(Utils.chargeIcone("ajuster.gif", JPanneauGraphique.class)); //$NON-NLS-1$
    btAjuster.setMargin(new Insets(1, 1, 1, 1));
    btAjuster.setToolTipText(Messages.getString("JPanneauGraphique.13")); //$NON-NLS-1$
    btAjuster.addActionListener(e -> {
      // Ctrl+click adjusts only the current range; a plain click adjusts the whole graph.
      if ((e.getModifiers() & ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK) {
        ajusterPlageCourante();
      }
      else {
        ajuster();
      }
      repaint();
    });

    // Proprietes du graphique
    fActionConfigurer = new AbstractAction(Messages.getString("JPanneauGraphique.14"), //$NON-NLS-1$
                                           Utils.chargeIcone("configure.gif", JPanneauGraphique.class)) { //$NON-NLS-1$
          @Override
          public void actionPerformed(final ActionEvent e) {
            // The shared frame only serves as the dialog owner and is disposed once the dialog
            // closes, which assumes the dialog is modal and setVisible blocks.
            final JFrame f = new SharedFrame();
            SwingUtilities.invokeLater(() -> {
              final JProprietesGraphique d = new JProprietesGraphique(f, fDessin);
              d.setLocationRelativeTo(JPanneauGraphique.this);
              d.setVisible(true);
              f.dispose();
              JPanneauGraphique.this.repaint();
            });
          }
        };
    btConfigurer.setAction(fActionConfigurer);
    btConfigurer.setText(""); //$NON-NLS-1$
    btConfigurer.setMargin(new Insets(1, 1, 1, 1));
    btConfigurer.setToolTipText(Messages.getString("JPanneauGraphique.17")); //$NON-NLS-1$

    // Boutons enregistrer et imprimer le Graphique
    btImprimer.setIcon(Utils.chargeIcone("impr.gif", JPanneauGraphique.class)); //$NON-NLS-1$
    btImprimer.setMargin(new Insets(1, 1, 1, 1));
    btImprimer.setToolTipText(Messages.getString("JPanneauGraphique.19")); //$NON-NLS-1$
    btImprimer.addActionListener(e -> {
      final PrinterJob pj = PrinterJob.getPrinterJob();
      pj.setPrintable(fDessin);
      if (pj.printDialog()) {
        try {
          pj.print();
        }
        catch (final PrinterException e1) {}
      }
    });

    btEnregistrerImg.setIcon(Utils.chargeIcone("enr.gif", JPanneauGraphique.class)); //$NON-NLS-1$
    btEnregistrerImg.setMargin(new Insets(1, 1, 1, 1));
    btEnregistrerImg.setToolTipText(Messages.getString("JPanneauGraphique.21")); //$NON-NLS-1$
    btEnregistrerImg.addActionListener(e -> {
      final String extension;
      // GIF is preferred when an ImageIO writer for it is registered; otherwise JPEG is used, and
      // the extension must match the writer format name passed to saveImage.
      if (Arrays.asList(ImageIO.getWriterMIMETypes()).contains("image/gif")) { //$NON-NLS-1$
        extension = "gif"; //$NON-NLS-1$
      }
      else {
        // au lieu de 'jpg'
        extension = "jpeg"; //$NON-NLS-1$
      }
      File f = null;
      try {
        // Boite de dialogue pour le nom de l'image \u00E0 enregistrer
        final JFileChooser jfc = new JFileChooser();
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.setMultiSelectionEnabled(false);
        // An empty preference falls back to a relative path, so the chooser opens in the working
        // directory the first time.
        jfc.setCurrentDirectory(new File(Preferences.userRoot().get(PREFS_KEY_SAVE_IMAGE_DIR, ""))); //$NON-NLS-1$
        jfc.setFileFilter(new FileFilter() {

          @Override
          public boolean accept(final File pFile) {
            return pFile.getAbsolutePath().toLowerCase().endsWith("." + extension) || pFile.isDirectory(); //$NON-NLS-1$
          }

          @Override
          public String getDescription() {
            return Messages.getString("JPanneauGraphique.27") + extension.toUpperCase(); //$NON-NLS-1$
          }
        });

        if (fFicSave != null) {
          jfc.setSelectedFile(new File(fFicSave));
        }
        boolean continuer = true;
        // The dialog loops until a file is accepted: choosing No on the overwrite prompt asks
        // again, and Cancel or closing the chooser abandons the save.
        while (continuer) {
          if (jfc.showSaveDialog(this) == JFileChooser.CANCEL_OPTION) {
            return;
          }
          f = jfc.getSelectedFile();
          // --- Mise en conformit\u00E9 si extension non pr\u00E9cis\u00E9e
          if (!f.getAbsolutePath().toLowerCase().endsWith("." + extension.toLowerCase())) { //$NON-NLS-1$
            f = new File(f.getAbsolutePath() + "." + extension); //$NON-NLS-1$
          }
          // --- V\u00E9rification si l'image existe d\u00E9j\u00E0, auquel cas demande de confirmation
          if (f.exists()) {
            switch (JOptionPane.showConfirmDialog(this, Messages.getString("JPanneauGraphique.30"), Messages.getString("JPanneauGraphique.31"), //$NON-NLS-1$ //$NON-NLS-2$
                                                  JOptionPane.YES_NO_CANCEL_OPTION)) {
              case JOptionPane.YES_OPTION:
                continuer = false;
                break;
              case JOptionPane.NO_OPTION:
                continue;
              case JOptionPane.CANCEL_OPTION:
                return;
              // Closing the confirm dialog returns CLOSED_OPTION, which is handled like No so the
              // user picks again.
              default:
                continue;
            }
          }
          continuer = false;
        }
      }
      catch (final Exception ex) {
        JOptionPane.showMessageDialog(this, Messages.getString("JPanneauGraphique.32")); //$NON-NLS-1$
        return;
      }

      try {
        // enregistrement du r\u00E9pertoire courant dans les pr\u00E9f\u00E9rences
        Preferences.userRoot().put(PREFS_KEY_SAVE_IMAGE_DIR, f.getParentFile().getAbsolutePath());
        // Enregistrement de l'image
        Utilitaire.saveImage(extension, fDessin, f);
      }
      catch (final Exception e1) {
        e1.printStackTrace();
        JOptionPane.showMessageDialog(this, Messages.getString("JPanneauGraphique.33")); //$NON-NLS-1$
        return;
      }

    });

    // Bouton enregistrer les valeurs du Graphique
    btEnregistrerVal.setIcon(Utils.chargeIcone("enrVal.gif", JPanneauGraphique.class)); //$NON-NLS-1$
    btEnregistrerVal.setMargin(new Insets(1, 1, 1, 1));
    btEnregistrerVal.setToolTipText(Messages.getString("JPanneauGraphique.35")); //$NON-NLS-1$
    btEnregistrerVal.addActionListener(e -> {
      save();
    });

    // Bouton pour d\u00E9tacher le panneau de la fen\u00EAtre
    fBtFenetre.setIcon(Utils.chargeIcone("fen.gif", JPanneauGraphique.class)); //$NON-NLS-1$
    fBtFenetre.setMargin(new Insets(1, 1, 1, 1));
    fBtFenetre.setToolTipText(Messages.getString("JPanneauGraphique.47")); //$NON-NLS-1$
    fBtFenetre.addActionListener(e -> {
      final JPanneauGraphique that = JPanneauGraphique.this;
      String btLabel;
      // An HTML name keeps its "<html>" prefix at the front of the label; the 6 characters of that
      // prefix are removed from the name before it is appended, so the markup is not repeated.
      if (fNom.startsWith("<html>")) { //$NON-NLS-1$
        btLabel = "<html>" + Messages.getString("JPanneauGraphique.48") + fNom.substring(6) + "'"; //$NON-NLS-1$ //$NON-NLS-2$
      }
      else {
        btLabel = Messages.getString("JPanneauGraphique.48") + " '" + fNom + "'"; //$NON-NLS-1$ //$NON-NLS-2$
      }

      // Remplacer par un bouton 'Attach'
      fBtRattacher = new JButton(btLabel);
      // The attach button replaces the content in this panel while the graph lives in the frame;
      // isDetached checks that this button still has a parent.
      that.add(fBtRattacher);
      // Retirer le graphique du panneau
      removeContent(that);
      fBtFenetre.setVisible(false);
      // Creation de la Fenetre et ajout du graphique
      final JFrame f = new JFrame();
      f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      fBtRattacher.addActionListener(ev -> {
        // Remettre le graphique dans le panneau
        that.remove(fBtRattacher);
        addContent(that);

        // Reafficher le bouton de detachement
        fBtFenetre.setVisible(true);
        that.validate();
        that.repaint();
        // Calling setVisible with the current value triggers a relayout of the panel that was
        // reattached.
        that.setVisible(that.isVisible());

        f.dispose();
      });

      f.setLayout(new BorderLayout());
      final JPanel center = new JPanel(new GridBagLayout());
      f.add(center, BorderLayout.CENTER);
      addContent(center);

      final JPanel top = new JPanel(new GridBagLayout());
      final GridBagConstraints gc = new GridBagConstraints();
      gc.insets = new Insets(5, 5, 5, 5);
      gc.fill = GridBagConstraints.HORIZONTAL;
      final JLabel title = Utils.createLabel(fNom);
      title.setFont(title.getFont().deriveFont(Font.BOLD, 14f));
      top.add(title, gc);
      f.add(top, BorderLayout.NORTH);

      // The frame's content pane starts at the panel's current size, although the frame is
      // maximized just after.
      f.getContentPane().setPreferredSize(new Dimension(getBounds().width, getBounds().height));
      f.setLocationRelativeTo(null); // center on screen
      f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      f.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(final WindowEvent pWindowEvent) {
          /** Remplacer le bouton 'Attach' par le graphique */
          that.remove(fBtRattacher);
          addContent(that);

          // fermer la fenetre et reafficher le bouton de detachement
          pWindowEvent.getWindow().dispose();
          JPanneauGraphique.this.fBtFenetre.setVisible(true);
          /** actualiser l'affichage */
          that.validate();
          that.repaint();

        }
      });

      f.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(final MouseEvent pE) {
          if (pE.getClickCount() == 2) {
            final Serie serie = JPanneauGraphique.this.getDessin().getHighlightedSerie();
            if (serie != null) {
              // Le double clic se fait sur une courbe en surbrillance et la boite de dialgue doit s'ouvrir sur son
              // editeur
              final JFrame f = new SharedFrame();
              SwingUtilities.invokeLater(() -> {
                final JProprietesGraphique d = new JProprietesGraphique(f, JPanneauGraphique.this.getDessin());
                d.selectSerie(serie);
                d.setLocationRelativeTo(pE.getComponent());
                d.setVisible(true);
                f.dispose();
                pE.getComponent().repaint();
              });
            }
            else {
              // Le double clic se fait sur le graphique et un rattachement peut se produire
              fBtRattacher.doClick();
            }
          }
        }
      });

      that.updateUI();
      that.repaint();
      f.pack();
      // MAXIMIZED_BOTH already includes NORMAL (0), so the frame simply opens maximized.
      f.setExtendedState(Frame.NORMAL | Frame.MAXIMIZED_BOTH);
      f.setVisible(true);
      // Detach listeners are called after the frame is shown and receive that frame as the event
      // source.
      windowDetached(f);
    });

    // Icone d'information avec son info-bulle
    fLibInfo = new JLabel(Utils.chargeIcone("info.png", JPanneauGraphique.class)); //$NON-NLS-1$
    fLibInfo.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseEntered(final MouseEvent pEvent) {
        // pLibInfo can be null, but then the icon is hidden and no popup is requested.
        toolTip.setTipText(pLibInfo);
        final int x = pEvent.getXOnScreen();
        final int y = pEvent.getYOnScreen();
        // The previous popup is hidden first, because the factory may reuse a popup and a second
        // one would otherwise remain on screen.
        if (popup != null) {
          popup.hide();
        }
        // The tooltip is shown 20 pixels below the cursor so that it does not cover the icon or
        // take mouse events.
        popup = popupFactory.getPopup(fLibInfo, toolTip, x, y + 20);
        popup.show();

      }

      @Override
      public void mouseExited(final MouseEvent e) {
        if (popup != null) {
          popup.hide();
        }
      }
    });
    if (pLibInfo == null) {
      fLibInfo.setVisible(false);
    }

    // Boite vide pour decoration
    final Box b1 = new Box(BoxLayout.Y_AXIS);
    b1.setBorder(new BevelBorder(BevelBorder.RAISED));
    b1.setPreferredSize(new Dimension(3, 20));
    b1.setMinimumSize(new Dimension(3, 20));
    b1.setMaximumSize(new Dimension(3, 20));
    final Box b2 = new Box(BoxLayout.Y_AXIS);
    b2.setBorder(new BevelBorder(BevelBorder.RAISED));
    b2.setPreferredSize(new Dimension(3, 20));
    b2.setMinimumSize(new Dimension(3, 20));
    b2.setMaximumSize(new Dimension(3, 20));
    final Box b3 = new Box(BoxLayout.Y_AXIS);
    b3.setBorder(new BevelBorder(BevelBorder.RAISED));
    b3.setPreferredSize(new Dimension(3, 20));
    b3.setMinimumSize(new Dimension(3, 20));
    b3.setMaximumSize(new Dimension(3, 20));

    // Panneau de Controle du graphique
    fControle.add(Box.createHorizontalStrut(5));

    fControle.add(btEnregistrerVal);
    fControle.add(fBtFenetre);
    fControle.add(Box.createHorizontalStrut(5));

    fControle.add(b1);
    fControle.add(Box.createHorizontalStrut(5));
    fControle.add(btZoomPlus);
    fControle.add(btZoomMoins);
    fControle.add(btAjuster);
    fControle.add(btConfigurer);
    fControle.add(btImprimer);
    fControle.add(btEnregistrerImg);
    // Subclasses add their own buttons by overriding getTools; this runs during construction,
    // before any subclass fields are initialized.
    final JComponent[] tools = getTools();
    if (tools != null) {
      for (final Component c : tools) {
        fControle.add(c);
      }
    }
    fControle.setFloatable(false);
    fControle.add(Box.createHorizontalStrut(5));
    fControle.add(b2);
    fControle.add(Box.createHorizontalStrut(5));
    fControle.add(fLibInfo);
    fControle.add(Box.createHorizontalStrut(5));
    fControle.add(b3);
    fControle.add(Box.createHorizontalStrut(5));
    fControle.add(libVal);
    fControle.add(Box.createHorizontalGlue());

    //
    // Ajout des Ascenseurs dans un panneau
    //
    fHorizontalScrollBar = new JScrollBar(Adjustable.HORIZONTAL);
    fVerticalScrollBar = new JScrollBar(Adjustable.VERTICAL);

    fHorizontalScrollBar.addAdjustmentListener(e -> fDessin.posXChanged(e.getValue()));
    fVerticalScrollBar.addAdjustmentListener(e -> fDessin.posYChanged(e.getValue()));

    fDessin.addMouseWheelListener(pE -> {
      // The match is exact, so Shift plus any other modifier scrolls vertically.
      if (pE.getModifiersEx() == MouseWheelEvent.SHIFT_DOWN_MASK) {
        // scroll horizontal
        int value = fHorizontalScrollBar.getValue() + pE.getUnitsToScroll() * fHorizontalScrollBar.getUnitIncrement();
        value = Math.max(fHorizontalScrollBar.getMinimum(), Math.min(fHorizontalScrollBar.getMaximum(), value));
        if (value != fHorizontalScrollBar.getValue()) {
          fHorizontalScrollBar.setValue(value);
          // posXChanged is called here too, not only through the listener, since the scroll bar
          // listener only fires when the value actually changes.
          fDessin.posXChanged(value);
        }
      }
      else {
        // scroll vertical
        int value = fVerticalScrollBar.getValue() + pE.getUnitsToScroll() * fVerticalScrollBar.getUnitIncrement();
        value = Math.max(fVerticalScrollBar.getMinimum(), Math.min(fVerticalScrollBar.getMaximum(), value));
        if (value != fVerticalScrollBar.getValue()) {
          fVerticalScrollBar.setValue(value);
          fDessin.posYChanged(value);
        }
      }
    });

    // Ajout de l'option "afficher/masquer les boutons" au menu contextuel
    miOutils = new JCheckBoxMenuItem();
    miOutils.setFont(Utilitaire.FONT_DEFAUT);
    final Action actionOutils = new AbstractAction(Messages.getString("JPanneauGraphique.50")) { //$NON-NLS-1$
          @Override
          public void actionPerformed(final ActionEvent pE) {
            fControle.setVisible(miOutils.isSelected());
            JPanneauGraphique.this.validate();
            JPanneauGraphique.this.repaint();
          }
        };
    miOutils.setAction(actionOutils);
    // Affichage des composants
    addContent(this);

    fDessin.setAscenseurs(fHorizontalScrollBar, fVerticalScrollBar);

    // Gestion des menu contextuels
    fDessin.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(final MouseEvent e) {
        // Popup triggers come on press on some platforms and on release on others, so both events
        // are checked.
        maybeShowPopup(e);
      }

      @Override
      public void mouseReleased(final MouseEvent e) {
        if (fControleEnabled && e.isPopupTrigger()) {
          showPopup(e);
        }
      }

      private void maybeShowPopup(final MouseEvent e) {
        if (fControleEnabled && e.isPopupTrigger()) {
          showPopup(e);
        }
        else {
          // A double click on a highlighted series opens the properties on that series; elsewhere
          // it detaches the graph, or reattaches it when already detached.
          if (e.getClickCount() == 2 && !e.isConsumed()) {
            final Serie serie = JPanneauGraphique.this.getDessin().getHighlightedSerie();
            if (serie != null) {
              // Le double clic se fait sur une courbe en surbrillance et la boite de dialgue doit s'ouvrir sur son
              // editeur
              final JFrame f = new SharedFrame();
              SwingUtilities.invokeLater(() -> {
                final JProprietesGraphique d = new JProprietesGraphique(f, JPanneauGraphique.this.getDessin());
                d.selectSerie(serie);
                d.setLocationRelativeTo(e.getComponent());
                d.setVisible(true);
                f.dispose();
                e.getComponent().repaint();
              });
            }
            else {
              // Le double clic se fait sur le graphique et un detachement ou un rattachement peut se produire
              if (fBtFenetre.isVisible()) {
                fBtFenetre.doClick();
              }
              else if (fBtRattacher != null && fBtRattacher.isVisible()) {
                fBtRattacher.doClick();
              }
            }
          }
        }
      }
    });
  }

  /**
   * Exporte les valeurs des series dans un fichier choisi par l'utilisateur.
   */
  public void save() {
    // With no series there is nothing to export, so a message is shown and the dialog is never
    // opened.
    if (fDessin.getSeries().isEmpty()) {
      JOptionPane.showMessageDialog(this, Messages.getString("JPanneauGraphique.36")); //$NON-NLS-1$
    }
    else {
      final JFrame f = new SharedFrame();
      SwingUtilities.invokeLater(() -> {
        final JExportCsv dialog = new JExportCsv(f, fDessin);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        f.dispose();
        // Cancelling the export dialog writes nothing.
        if (!dialog.isOk()) {
          return;
        }
        try {
          saveValeursSeries(dialog.getFichier(), dialog.getMin(), dialog.getMax(), dialog.getSeries());
        }
        catch (final Exception e1) {
          e1.printStackTrace();
          JOptionPane.showMessageDialog(this, Messages.getString("JPanneauGraphique.42")); //$NON-NLS-1$
        }
      });
    }
  }

  private void windowDetached(final JFrame pFrame) {
    for (final ChangeListener listener : fDetachListeners) {
      listener.stateChanged(new ChangeEvent(pFrame));
    }
  }

  /**
   * getTools.
   * 
   * @return les boutons a ajouter a la boite Controle
   */
  protected JComponent[] getTools() {
    return null;
  }

  /**
   * Indique si le graphique est detache ou non.
   * 
   * @return si le graphique est detache ou non
   */
  public boolean isDetached() {
    // The graph counts as detached only while the attach button is still in a container;
    // reattaching removes it from its parent.
    return fBtRattacher != null && fBtRattacher.getParent() != null;
  }

  /**
   * Layout: the toolbar on row 0 spans the width, the drawing on row 1 takes all the extra space,
   * the vertical bar sits at column 1 beside it and the horizontal bar is on row 2.
   */
  private void addContent(final Container pParent) {
    final GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    pParent.add(fControle, constraints);
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weighty = 1;
    constraints.gridy = 1;
    pParent.add(fDessin, constraints);
    constraints.weighty = 0;
    constraints.weightx = 0;
    constraints.fill = GridBagConstraints.VERTICAL;
    constraints.gridx = 1;
    pParent.add(fVerticalScrollBar, constraints);
    constraints.gridx = 0;
    constraints.gridy = 2;
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    pParent.add(fHorizontalScrollBar, constraints);
  }

  private void removeContent(final Container pParent) {
    pParent.remove(fDessin);
    pParent.remove(fControle);
    pParent.remove(fHorizontalScrollBar);
    pParent.remove(fVerticalScrollBar);
  }

  /**
   * Affiche le menu contextuel du graphique.
   * 
   * @param pEvent
   *          l'evenement souris a l'origine du menu
   */
  protected void showPopup(final MouseEvent pEvent) {
    // Creation d'un menu contextuel et ajout du bouton Proprietes
    final JPopupMenu popupDessin = new JPopupMenu();
    // The configure entry appears only while the action is enabled, see setPropertiesEnabled.
    if (fActionConfigurer.isEnabled()) {
      final JMenuItem miConfigurer = new JMenuItem(fActionConfigurer);
      miConfigurer.setFont(Utilitaire.FONT_DEFAUT);
      popupDessin.add(miConfigurer);
    }
    // Ajout de l'option "afficher/masquer les boutons"
    miOutils.getModel().setSelected(fControle.isVisible());
    popupDessin.add(miOutils);

    // Ajout de l'option "afficher/masquer la legende"
    final JCheckBoxMenuItem miLegende;
    miLegende = new JCheckBoxMenuItem(Messages.getString("JPanneauGraphique.51"), fDessin.getLegende().isVisible()); //$NON-NLS-1$
    miLegende.setFont(Utilitaire.FONT_DEFAUT);
    miLegende.addActionListener(ev -> {
      fDessin.getLegende().setVisible(miLegende.getModel().isSelected());
      fDessin.repaint();
    });
    popupDessin.add(miLegende);

    // Ajout de l'option "afficher/masquer le titre
    final JCheckBoxMenuItem miTitre;
    miTitre = new JCheckBoxMenuItem(Messages.getString("JPanneauGraphique.52"), fDessin.getTitre().isVisible()); //$NON-NLS-1$
    miTitre.setFont(Utilitaire.FONT_DEFAUT);
    miTitre.addActionListener(ev -> {
      fDessin.getTitre().setVisible(miTitre.getModel().isSelected());
      fDessin.repaint();
    });
    popupDessin.add(miTitre);

    // Ligne de separation.
    popupDessin.add(new JSeparator());

    // Visibilit\u00E9 des courbes
    for (final Serie s : fDessin.getSeriesActives()) {
      if (s.isVisibleInMenu()) {
        // Each menu icon is a 30x6 ARGB image holding a sample of the series or background legend.
        final BufferedImage img = new BufferedImage(30, 6, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = (Graphics2D) img.getGraphics();
        // dessiner une legende de la courbe
        s.dessineLegende(g, 0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        final JCheckBoxMenuItem miSerie;
        miSerie = new JCheckBoxMenuItem(s.getNomLegende(), new ImageIcon(img), s.isVisible());
        miSerie.setFont(Utilitaire.FONT_DEFAUT);
        miSerie.addActionListener(ev -> {
          s.setVisible(miSerie.getModel().isSelected());
          fDessin.repaint();
        });
        popupDessin.add(miSerie);
      }
    }
    // calcul des fonds s'il y en a
    final List<Fond> fonds = new ArrayList<Fond>();
    for (final Repere repere : fDessin.getReperes()) {
      for (final Fond f : repere.getFonds()) {
        if (f.isVisibleInMenu()) {
          fonds.add(f);
        }
      }
    }
    // A separator and the backgrounds block are added only when at least one background is visible
    // in the menu.
    if (!fonds.isEmpty()) {
      popupDessin.add(new JSeparator());
      for (final Fond f : fonds) {
        final BufferedImage img = new BufferedImage(30, 6, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = (Graphics2D) img.getGraphics();
        // dessiner une legende du fond
        f.dessineLegende(g, img.getWidth(), img.getHeight());
        g.dispose();
        final JCheckBoxMenuItem miFond;
        miFond = new JCheckBoxMenuItem(f.getNom(), new ImageIcon(img), f.isVisible());
        miFond.setFont(Utilitaire.FONT_DEFAUT);
        miFond.addActionListener(ev -> {
          f.setVisible(miFond.getModel().isSelected());
          fDessin.repaint();
        });
        popupDessin.add(miFond);
      }
    }
    // Affichage du menu contextuel
    popupDessin.show(pEvent.getComponent(), pEvent.getX(), pEvent.getY());
  }

  /**
   * ajouteRepere.
   * 
   * @return l'index du repere
   */
  public int ajouteRepere() {
    final int res = fDessin.ajouteRepere();
    // When the new frame of reference is not the first one, its horizontal axis is linked to the
    // previous frame's axis.
    if (res > 0) {
      getRepere(res - 1).getAxeH().addLinkedAxe(getRepere(res).getAxeH());
    }
    return res;
  }

  /**
   * pour autoriser ou non le detachement de la fenetre.
   * 
   * @param b
   *          pour autoriser ou non le detachement de la fenetre
   */
  public void setDetachable(final boolean b) {
    fBtFenetre.setEnabled(b);
  }

  /** @return the nom */
  public String getNom() {
    return fNom;
  }

  /**
   * setNom.
   * 
   * @param pNom
   *          nom a donner
   */
  public void setNom(final String pNom) {
    this.fNom = pNom;
    fDessin.setTitle(fNom);
  }

  // ///////////////////////////////////////////////
  // Implementation de l'interface IXmlElement
  /**
   * getDomElement.
   * 
   * @see fr.velvatec.util.xml.IXmlElement#getDomElement(org.w3c.dom.Document)
   */
  @Override
  public Element getDomElement(final Document doc) {
    final Element elt = doc.createElement(MapXmlGraph.getInstance().getNomElement(JPanneauGraphique.class));
    elt.setAttribute(DOM_VERSION, VERSION);
    elt.setAttribute(DOM_OUTILS_VISIBLE, String.valueOf(fControle.isVisible()));
    // A null save file is written as an empty string, and it is read back as an empty string, not
    // as null.
    elt.setAttribute(DOM_FICHIER_SAUVEGARDE, fFicSave == null ? "" : fFicSave); //$NON-NLS-1$
    elt.appendChild(fDessin.getDomElement(doc));
    return elt;
  }

  /**
   * setProperties.
   * 
   * @see fr.velvatec.util.xml.IXmlElement#setProperties(org.w3c.dom.Node)
   */
  @Override
  public void setProperties(final Node pNoeud) {
    final String version = XmlUtils.getAttributeStringValue(pNoeud, DOM_VERSION, "?"); //$NON-NLS-1$
    // A different or missing version ignores the whole element, so the current settings stay
    // unchanged.
    if (!version.equals(VERSION)) {
      return;
    }

    fControle.setVisible(XmlUtils.getAttributeBooleanValue(pNoeud, DOM_OUTILS_VISIBLE, true));
    // Keeps the popup check box in line with the restored toolbar state.
    miOutils.setSelected(fControle.isVisible()); // coche la case dans le menu popup
    fFicSave = XmlUtils.getAttributeStringValue(pNoeud, DOM_FICHIER_SAUVEGARDE, ""); //$NON-NLS-1$

    // When the drawing child element is missing, a warning is logged and only the panel attributes
    // are applied.
    final Node n = XmlUtils.getFils(pNoeud, MapXmlGraph.getInstance().getNomElement(fDessin));
    if (n != null) {
      fDessin.setProperties(n);
    }
    else {
      Log.getInstance().warn(Messages.getString("JPanneauGraphique.56") + MapXmlGraph.getInstance().getNomElement(fDessin) //$NON-NLS-1$
                             + Messages.getString("JPanneauGraphique.57")); //$NON-NLS-1$
    }
  }

  /**
   * Reinitialise les donnees du panneau graphique a partir d'un fichier de proprietes.
   * 
   * @param pFichier
   *          le fichier de proprietes du graphique
   * @throws ParserConfigurationException
   *           si le parseur XML ne peut etre cree
   * @throws SAXException
   *           si le fichier n'est pas un XML valide
   * @throws IOException
   *           si le fichier ne peut etre lu
   */
  public void load(final File pFichier) throws ParserConfigurationException, SAXException, IOException {
    final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Pas de resolution des entites externes
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
    factory.setXIncludeAware(false);
    factory.setExpandEntityReferences(false);
    final DocumentBuilder builder = factory.newDocumentBuilder();
    final Document doc;
    try (FileInputStream in = new FileInputStream(pFichier)) {
      doc = builder.parse(in);
    }
    // getFirstChild assumes the root element comes first; a leading comment or processing
    // instruction would be passed in its place and fail the version check.
    setProperties(doc.getFirstChild());
  }

  /**
   * hideControle.
   */
  public void hideControle() {
    fControle.setVisible(false);
  }

  /**
   * hideScrollBars.
   */
  public void hideScrollBars() {
    // Passing null bars hands the scrolling state to the drawing; the bars stay in the layout.
    fDessin.setAscenseurs(null, null);
  }

  /**
   * ajouterSerie.
   * 
   * @param pIndiceRepere
   *          l'indice du repere a considerer
   * @param pSerie
   *          la serie a ajouter
   */
  public void ajouterSerie(final int pIndiceRepere, final Serie pSerie) {
    if (pSerie == null) {
      return;
    }
    fDessin.ajouterSerie(pIndiceRepere, pSerie);
  }

  /**
   * insererSerie.
   * 
   * @param pIndiceRepere
   *          l'indice du repere a considerer
   * @param pSerie
   *          la serie a inserer
   */
  public void insererSerie(final int pIndiceRepere, final Serie pSerie) {
    if (pSerie == null) {
      return;
    }
    fDessin.insererSerie(pIndiceRepere, pSerie);
  }

  /**
   * ajouterSeries.
   * 
   * @param pIndiceRepere
   *          l'indice du repere a considerer
   * @param pSeries
   *          liste des series a ajouter
   */
  public void ajouterSeries(final int pIndiceRepere, final List<? extends Serie> pSeries) {
    if (pSeries == null) {
      return;
    }
    fDessin.ajouterSeries(pIndiceRepere, pSeries);
  }

  /**
   * insererSeries.
   * 
   * @param pIndiceRepere
   *          l'indice du repere a considerer
   * @param pSeries
   *          liste des series a inserer
   */
  public void insererSeries(final int pIndiceRepere, final List<? extends Serie> pSeries) {
    if (pSeries == null) {
      return;
    }
    fDessin.insererSeries(pIndiceRepere, pSeries);
  }

  /**
   * ajuster.
   */
  public void ajuster() {
    fDessin.ajuster();
  }

  /**
   * ajusterPlageCourante.
   */
  public void ajusterPlageCourante() {
    fDessin.ajusterPlageCourante();
  }

  /**
   * setBornes.
   * 
   * @param pIndiceRepere
   *          l'indice du repere a considerer
   * @param xMin
   *          borne min en x
   * @param xMax
   *          borne max en x
   * @param yMin
   *          borne min en y
   * @param yMax
   *          borne max en y
   */
  public void setBornes(final int pIndiceRepere, final double xMin, final double xMax, final double yMin, final double yMax) {
    fDessin.getRepere(pIndiceRepere).setBornes(xMin, xMax, yMin, yMax);
  }

  /**
   * setSens.
   * 
   * @param pIndiceRepere
   *          l'indice du repere a considerer
   * @param pSensH
   *          sens de l'axe des X
   * @param pSensV
   *          sens de l'axe des Y
   */
  public void setSens(final int pIndiceRepere, final Sens pSensH, final Sens pSensV) {
    fDessin.getRepere(pIndiceRepere).getAxeH().setSens(pSensH);
    fDessin.getRepere(pIndiceRepere).getAxeV().setSens(pSensV);
  }

  /**
   * setPosition.
   * 
   * @param pIndiceRepere
   *          l'indice du repere a considerer
   * @param pPositionH
   *          position de l'axe vertical horizontalement
   * @param pPositionV
   *          position de l'axe horizontal verticalement
   */
  public void setPosition(final int pIndiceRepere, final PositionAxeH pPositionH, final PositionAxeV pPositionV) {
    fDessin.getRepere(pIndiceRepere).setPositionAxes(pPositionH, pPositionV);
  }

  /**
   * setScaleFunctions.
   * 
   * @param pIndiceRepere
   *          l'indice du repere a considerer
   * @param pHFunction
   *          la ScaleFunction a utiliser pour l'axe des x
   * @param pVFunction
   *          la ScaleFunction a utiliser pour l'axe des y
   */
  public void setScaleFunctions(final int pIndiceRepere, final ScaleFunction pHFunction, final ScaleFunction pVFunction) {
    fDessin.getRepere(pIndiceRepere).getAxeH().setScaleFunction(pHFunction);
    fDessin.getRepere(pIndiceRepere).getAxeV().setScaleFunction(pVFunction);
  }

  /**
   * ajusterY.
   * 
   * @param pIndiceRepere
   *          index du repere
   * @param pYMin
   *          doit etre < pYmax
   * @param pYMax
   *          doit etre > yMin
   * @return true si les bornes yMin,yMax ont change
   */
  public boolean ajusterY(final int pIndiceRepere, final double pYMin, final double pYMax) {
    return fDessin.getRepere(pIndiceRepere).ajusterY(pYMin, pYMax);
  }

  /**
   * ajusterY.
   * 
   * @param pIndiceRepere
   *          index du repere
   * @return true si les bornes yMin,yMax ont change
   */
  public boolean ajusterY(final int pIndiceRepere) {
    return fDessin.getRepere(pIndiceRepere).ajusterY();
  }

  /**
   * effacerSeries.
   * 
   * @param pIndiceRepere
   *          l'indice du repere a considerer
   */
  public void effacerSeries(final int pIndiceRepere) {
    fDessin.effacerSeries(pIndiceRepere);
  }

  /**
   * setNbGraduation.
   * 
   * @param pIndiceRepere
   *          l'indice du repere a considerer
   * @param pNbH
   *          nombre de graduations de l'axe horizontal
   * @param pNbV
   *          nombre de graduations de l'axe vertical
   */
  public void setNbGraduation(final int pIndiceRepere, final int pNbH, final int pNbV) {
    fDessin.getRepere(pIndiceRepere).getAxeH().getGraduation().setNombre(pNbH);
    fDessin.getRepere(pIndiceRepere).getAxeV().getGraduation().setNombre(pNbV);
  }

  /**
   * setNbQuadrillage.
   * 
   * @param pIndiceRepere
   *          l'indice du repere a considerer
   * @param pNbH
   *          nombre de lignes du quadrillage horizontal
   * @param pNbV
   *          nombre de lignes du quadrillage vertical
   */
  public void setNbQuadrillage(final int pIndiceRepere, final int pNbH, final int pNbV) {
    fDessin.getRepere(pIndiceRepere).getQuadrillageH().setNombre(pNbH);
    fDessin.getRepere(pIndiceRepere).getQuadrillageV().setNombre(pNbV);
  }

  /**
   * supprimerSerie.
   * 
   * @param pIndiceRepere
   *          l'indice du repere a considerer
   * @param pC
   *          la serie a supprimer
   */
  public void supprimerSerie(final int pIndiceRepere, final Serie pC) {
    if (pC != null) {
      fDessin.getRepere(pIndiceRepere).supprimerSerie(pC);
    }
  }

  /**
   * supprimerSeries.
   * 
   * @param pIndiceRepere
   *          l'indice du repere a considerer
   * @param pSeries
   *          liste des series a supprimer
   */
  public void supprimerSeries(final int pIndiceRepere, final List<? extends Serie> pSeries) {
    if (pSeries == null) {
      return;
    }
    for (final Serie s : pSeries) {
      fDessin.getRepere(pIndiceRepere).supprimerSerie(s);
    }
  }

  /**
   * Supprime toutes les series du repere.
   * 
   * @param pIndiceRepere
   *          l'indice du repere a considerer
   */
  public void supprimerSeries(final int pIndiceRepere) {
    fDessin.getRepere(pIndiceRepere).supprimerSeries();
  }

  /**
   * setLibCoord.
   * 
   * @param pLibCoord
   *          label d'affiche les coordoonnés du curseur
   */
  public void setLibCoord(final JTextPane pLibCoord) {
    fDessin.setLibCoord(pLibCoord);
  }

  /**
   * setEtiquette.
   * 
   * @param pIndiceRepere
   *          l'indice du repere a considerer
   * @param pH
   *          etiquette de l'axe horizontal
   * @param pV
   *          etiquette de l'axe vertical
   */
  public void setEtiquette(final int pIndiceRepere, final String pH, final String pV) {
    fDessin.getRepere(pIndiceRepere).getAxeH().setEtiquette(pH);
    fDessin.getRepere(pIndiceRepere).getAxeV().setEtiquette(pV);
  }

  /**
   * setUnits.
   * 
   * @param pIndiceRepere
   *          l'indice du repere a considerer
   * @param pH
   *          unite de l'axe horizontal
   * @param pV
   *          unite de l'axe vertical
   */
  public void setUnits(final int pIndiceRepere, final String pH, final String pV) {
    fDessin.getRepere(pIndiceRepere).getAxeH().setUnit(pH);
    fDessin.getRepere(pIndiceRepere).getAxeV().setUnit(pV);
  }

  /**
   * setLegende.
   * 
   * @param pVisible
   *          faut-il afficher la legende ?
   */
  public void setLegende(final boolean pVisible) {
    fDessin.setLegende(pVisible);
  }

  /**
   * @return the series
   */
  public List<Serie> getSeries() {
    return fDessin.getSeries();
  }

  /**
   * getSeries.
   * 
   * @param pIndiceRepere
   *          l'indice du repere a considerer
   * @return les series du repere
   */
  public List<Serie> getSeries(final int pIndiceRepere) {
    return fDessin.getRepere(pIndiceRepere).getSeries();
  }

  /**
   * setIntervalleGraduation.
   * 
   * @param pIndiceRepere
   *          l'indice du repere a considerer
   * @param pIntH
   *          intervalle des graduations de l'axe horizontal
   * @param pIntV
   *          intervalle des graduations de l'axe vertical
   */
  public void setIntervalleGraduation(final int pIndiceRepere, final double pIntH, final double pIntV) {
    fDessin.getRepere(pIndiceRepere).getAxeH().getGraduation().setIntervalle(pIntH);
    fDessin.getRepere(pIndiceRepere).getAxeV().getGraduation().setIntervalle(pIntV);
  }

  /**
   * setIntervalleQuadrillage.
   * 
   * @param pIndiceRepere
   *          l'indice du repere a considerer
   * @param pIntH
   *          intervalle du quadrillage horizontal
   * @param pIntV
   *          intervalle du quadrillage vertical
   */
  public void setIntervalleQuadrillage(final int pIndiceRepere, final double pIntH, final double pIntV) {
    fDessin.getRepere(pIndiceRepere).getQuadrillageH().setIntervalle(pIntH);
    fDessin.getRepere(pIndiceRepere).getQuadrillageV().setIntervalle(pIntV);
  }

  /**
   * setPositionAxes.
   * 
   * @param pIndiceRepere
   *          l'indice du repere a considerer
   * @param pPosH
   *          position de l'axe horizontal
   * @param pPosV
   *          position de l'axe vertical
   */
  public void setPositionAxes(final int pIndiceRepere, final PositionAxeH pPosH, final PositionAxeV pPosV) {
    fDessin.getRepere(pIndiceRepere).setPosAxeH(pPosH);
    fDessin.getRepere(pIndiceRepere).setPosAxeV(pPosV);
  }

  /**
   * setBornesX.
   * 
   * @param pIndiceRepere
   *          l'indice du repere a considerer
   * @param pH
   *          premiere borne en x
   * @param pV
   *          seconde borne en x
   */
  public void setBornesX(final int pIndiceRepere, final double pH, final double pV) {
    fDessin.getRepere(pIndiceRepere).setBornesX(pH, pV);
  }

  /**
   * getZoomH.
   * 
   * @return le zoom horizontal
   */
  public double getZoomH() {
    return fDessin.getZoomX();
  }

  /**
   * getZoomV.
   * 
   * @return le zoom vertical
   */
  public double getZoomV() {
    return fDessin.getZoomY();
  }

  /**
   * setZoom.
   * 
   * @param pZoomH
   *          zoom horizontal
   * @param pZoomV
   *          zoom vertical
   */
  public void setZoom(final double pZoomH, final double pZoomV) {
    fDessin.setZoom(pZoomH, pZoomV);
  }

  /**
   * isControleVisible.
   * 
   * @return vrai si les controles sur le graphique sont visibles
   */
  public boolean isControleVisible() {
    return fControle.isVisible();
  }

  /**
   * setControleVisible.
   * 
   * @param pVisible
   *          vrai pour afficher les controles
   */
  public void setControleVisible(final boolean pVisible) {
    // The menu item is updated along with the toolbar so the popup check box matches it.
    miOutils.setSelected(pVisible);
    fControle.setVisible(pVisible);
  }

  /**
   * saveValeursSeries.
   * 
   * @param pNomFic
   *          le fichier de destination
   * @param iMin
   *          indice de debut
   * @param iMax
   *          indice de fin
   * @param series
   *          les series a enregistrer
   * @throws IOException
   *           en cas d'erreur d'ecriture
   */
  public void saveValeursSeries(final String pNomFic, final int iMin, final int iMax, final List<Serie> series) throws IOException {
    fDessin.saveValeursSeries(pNomFic, iMin, iMax, series);
  }

  /**
   * saveValeursSeries.
   * 
   * @param pNomFic
   *          le fichier de destination
   * @param pDateLabels
   *          libelles des dates
   * @param pLabels
   *          libelles
   * @param iMin
   *          indice de debut
   * @param iMax
   *          indice de fin
   * @throws IOException
   *           en cas d'erreur d'ecriture
   */
  public void saveValeursSeries(final String pNomFic, final String[] pDateLabels, final List<String> pLabels, final int iMin,
                                final int iMax) throws IOException {
    fDessin.saveValeursSeries(pNomFic, pDateLabels, pLabels, iMin, iMax, getSeries());
  }

  /**
   * saveValeursSeries.
   * 
   * @param pNomFic
   *          le fichier de destination
   * @throws IOException
   *           en cas d'erreur d'ecriture
   */
  public void saveValeursSeries(final String pNomFic) throws IOException {
    final List<Serie> sts = getSeries();
    // Compute the number of values
    int nb = 0;
    for (final Serie s : sts) {
      nb = Math.max(nb, s.size());
    }

    // Exports every index from 0 to the length of the longest series.
    fDessin.saveValeursSeries(pNomFic, 0.0, nb, sts);
  }

  /**
   * @param pIndiceRepere
   *          l'index du repere a recuperer
   * @return le Repere a l'index pIndiceRepere
   */
  public Repere getRepere(final int pIndiceRepere) {
    return fDessin.getRepere(pIndiceRepere);
  }

  /**
   * setPasAffichage.
   * 
   * @param pIndiceRepere
   *          l'index du repere a considerer
   * @param pPas
   *          le pas d'affichage sur les axes
   */
  public void setPasAffichage(final int pIndiceRepere, final int pPas) {
    getRepere(pIndiceRepere).setPasAffichage(pPas);
  }

  /**
   * setCurseur.
   * 
   * @param pActif
   *          curseur actif ?
   */
  public void setCurseur(final boolean pActif) {
    fDessin.setCurseur(pActif);
  }

  /**
   * @return the dessin
   */
  public JDessinGraphique getDessin() {
    return fDessin;
  }

  /**
   * setHorizontalAdjustementListener.
   * 
   * @param pListener
   *          listener a declencher sur le JScrollBar horizontal
   */
  public void setHorizontalAdjustementListener(final AdjustmentListener pListener) {
    // Only one external listener is kept; a new one replaces the previous one. The drawing's own
    // listener remains attached.
    if (fAdjustementListener != null) {
      fHorizontalScrollBar.removeAdjustmentListener(fAdjustementListener);
    }
    fAdjustementListener = pListener;
    fHorizontalScrollBar.addAdjustmentListener(fAdjustementListener);
  }

  /**
   * removeHorizontalAdjustementListener.
   */
  public void removeHorizontalAdjustementListener() {
    // The field keeps its reference, so a later set call removes it again, which does nothing.
    if (fAdjustementListener != null) {
      fHorizontalScrollBar.removeAdjustmentListener(fAdjustementListener);
    }
  }

  /**
   * setControleEnabled.
   * 
   * @param pControleEnabled
   *          vrai pour autoriser les controles
   */
  public void setControleEnabled(final boolean pControleEnabled) {
    fControleEnabled = pControleEnabled;
    // Disabling also hides the toolbar, and the popup is then blocked by fControleEnabled.
    if (!fControleEnabled) {
      setControleVisible(false);
    }
  }

  /**
   * repaint.
   * 
   * @see javax.swing.JComponent#repaint()
   */
  @Override
  public void repaint() {
    super.repaint();
    // fDessin is still null when the superclass constructor calls repaint.
    if (fDessin != null) {
      fDessin.repaint();
    }
  }

  /**
   * setVisible.
   * 
   * @see javax.swing.JPanel#setVisible(boolean)
   */
  @Override
  public void setVisible(final boolean pAFlag) {
    super.setVisible(pAFlag);
  }

  /**
   * addDetachListener.
   * 
   * @param pChangeListener
   *          le listener
   */
  public void addDetachListener(final ChangeListener pChangeListener) {
    fDetachListeners.add(pChangeListener);
  }

  /**
   * removeDetachListner.
   * 
   * @param pChangeListener
   *          le listener
   */
  public void removeDetachListner(final ChangeListener pChangeListener) {
    fDetachListeners.remove(pChangeListener);
  }

  /**
   * setZoomEnabled.
   * 
   * @param pEnabled
   *          true pour afficher les boutons de zoom
   */
  public void setZoomEnabled(final boolean pEnabled) {
    btZoomPlus.setVisible(pEnabled);
    btZoomMoins.setVisible(pEnabled);
  }

  /**
   * setAdjustEnabled.
   * 
   * @param pEnabled
   *          true pour afficher le bouton d'ajustement
   */
  public void setAdjustEnabled(final boolean pEnabled) {
    btAjuster.setVisible(pEnabled);
  }

  /**
   * setPropertiesEnabled.
   * 
   * @param pEnabled
   *          true pour afficher le bouton de parametrage des graphiques
   */
  public void setPropertiesEnabled(final boolean pEnabled) {
    fActionConfigurer.setEnabled(pEnabled);
    btConfigurer.setVisible(pEnabled);
  }

  /**
   * @see fr.velvatec.graphique.Busyable#setBusy(java.lang.String)
   */
  @Override
  public void setBusy(final String message) {
    // While busy, the content is replaced by a centered label; setReady puts the content back.
    removeContent(this);
    final GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.weightx = 1;
    constraints.anchor = GridBagConstraints.CENTER;
    fBusyLabel = Utils.createLabel(message);
    add(fBusyLabel, constraints);
    updateUI();
  }

  /**
   * @see fr.velvatec.graphique.Busyable#setReady()
   */
  @Override
  public void setReady() {
    // setReady before any setBusy only adds the content again.
    if (fBusyLabel != null) {
      remove(fBusyLabel);
    }
    addContent(this);
    updateUI();
  }
}
