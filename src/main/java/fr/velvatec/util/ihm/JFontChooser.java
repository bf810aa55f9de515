package fr.velvatec.util.ihm;

import fr.velvatec.util.commun.Utilitaire;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;

/** choix d'une police */
public class JFontChooser extends JDialog {

	private static final String PREVIEW_TEXT = "AaBbYyZz"; //$NON-NLS-1$
    // List of all fonts on system
	/** les polices disponibles */
	public static String[] fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment()
            .getAvailableFontFamilyNames();
	/** toutes les tailles */
	public static String[] fontSizes = { "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$
            "36", "48", "72" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	// User Selected Option: 0=OK, 2=CANCEL, -1=fermé sans choix
	/** valeur par defaut */
	protected int Closed_Option = -1;

	// Controls on this dialog
	/** controle */
	protected InputList fontNameInputList = new InputList(fontNames, Messages.getString("JFontChooser.0")); //$NON-NLS-1$

	/** controle */
	protected InputList fontSizeInputList = new InputList(fontSizes, Messages.getString("JFontChooser.1")); //$NON-NLS-1$
	/** les infos */
	protected ColorFont fFont;
	/** gras */
	protected JCheckBox boldCheckBox = new JCheckBox(Messages.getString("JFontChooser.2")); //$NON-NLS-1$
	/** italique */
	protected JCheckBox italicCheckBox = new JCheckBox(Messages.getString("JFontChooser.3")); //$NON-NLS-1$
	/** la couleur */
	protected JButtonColor fBtColor;

	/** pour la previsualisation */
	protected FontLabel previewLabel;

	/**
	 * @param pOwner
	 *            pOwner
	 */
	public JFontChooser(final Frame pOwner) {
		super(pOwner, Messages.getString("JFontChooser.21"), false); //$NON-NLS-1$

		// Set Layout Mgr
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

		JPanel p = new JPanel(new GridLayout(1, 2, 10, 2));
		p.setBorder(new TitledBorder(new EtchedBorder(), Messages.getString("JFontChooser.22"))); //$NON-NLS-1$

		// Font Name
		p.add(fontNameInputList);
		fontNameInputList.setDisplayedMnemonic('n');
		fontNameInputList.setToolTipText(Messages.getString("JFontChooser.23")); //$NON-NLS-1$
		// Font Size
		p.add(fontSizeInputList);
		fontSizeInputList.setDisplayedMnemonic('s');
		fontSizeInputList.setToolTipText(Messages.getString("JFontChooser.24")); //$NON-NLS-1$
		getContentPane().add(p);

		p = new JPanel(new GridLayout(1, 3, 10, 5));
        p.setBorder(new TitledBorder(new EtchedBorder(), Messages.getString("JFontChooser.25"))); //$NON-NLS-1$

		boldCheckBox.setMnemonic('b');
		boldCheckBox.setToolTipText(Messages.getString("JFontChooser.26")); //$NON-NLS-1$
		p.add(boldCheckBox);

		italicCheckBox.setMnemonic('i');
		italicCheckBox.setToolTipText(Messages.getString("JFontChooser.27")); //$NON-NLS-1$
		p.add(italicCheckBox);

		final Box b = Box.createHorizontalBox();
		final JLabel lbl = new JLabel(Messages.getString("JFontChooser.28")); //$NON-NLS-1$
		lbl.setDisplayedMnemonic('c');
		b.add(lbl);
		// Color
		fBtColor = Utils.createButtonColor();
		lbl.setLabelFor(fBtColor);
		fBtColor.setToolTipText(Messages.getString("JFontChooser.29")); //$NON-NLS-1$
		ToolTipManager.sharedInstance().registerComponent(fBtColor);
		b.add(fBtColor);
		b.add(Box.createHorizontalGlue());
		p.add(b);

		getContentPane().add(p);

		p = new JPanel(new BorderLayout());
		p.setBorder(new TitledBorder(new EtchedBorder(), Messages.getString("JFontChooser.30"))); //$NON-NLS-1$
		previewLabel = new FontLabel(PREVIEW_TEXT);
		p.add(previewLabel, BorderLayout.CENTER);
		getContentPane().add(p);

		// OK, Cancel
		p = new JPanel(new FlowLayout());
		final JPanel p1 = new JPanel(new GridLayout(1, 2, 10, 2));
		final JButton btOK = new JButton("OK"); //$NON-NLS-1$
		btOK.setToolTipText(Messages.getString("JFontChooser.32")); //$NON-NLS-1$
		getRootPane().setDefaultButton(btOK);
        ActionListener actionListener = (pActionEvent) -> {
			Closed_Option = 0;
			dispose();
		};
		btOK.addActionListener(actionListener);
		p1.add(btOK);

		final JButton btCancel = new JButton(Messages.getString("JFontChooser.33")); //$NON-NLS-1$
		btCancel.setToolTipText(Messages.getString("JFontChooser.34")); //$NON-NLS-1$
        actionListener = (pActionEvent) -> {
			Closed_Option = 2;
			dispose();
		};
		btCancel.addActionListener(actionListener);
		p1.add(btCancel);

		p.add(p1);

		final JButton btRestaurer = new JButton(Messages.getString("JFontChooser.35")); //$NON-NLS-1$
		btRestaurer.setToolTipText(Messages.getString("JFontChooser.36")); //$NON-NLS-1$
        // Restores the font passed to setFont; before setFont has been called fFont is null and
        // this throws.
        actionListener = (pActionEvent) -> setFont(fFont);
		btRestaurer.addActionListener(actionListener);
		p1.add(btRestaurer);

		p.add(p1);

		getContentPane().add(p);

		// pack runs before the listeners below are added, so the setFont call in showDialog is
		// what fills the preview.
		pack();
		setResizable(false);

        // Add event handlers
        final ListSelectionListener listSelectListener = (pListSelectionEvent) -> {
            updatePreview();
        };

			fontNameInputList.addListSelectionListener(listSelectListener);
			fontSizeInputList.addListSelectionListener(listSelectListener);

        actionListener = (pActionEvent) -> {
			updatePreview();
		};
		boldCheckBox.addActionListener(actionListener);
		italicCheckBox.addActionListener(actionListener);
		fBtColor.addPropertyChangeListener((pPropertyChangeEvent) -> {
            if (pPropertyChangeEvent.getPropertyName().equals(JButtonColor.PROPERTY_COULEUR)) {
   				updatePreview();
   			}
   		});
	}

	/**
	 * Call this routine to allow user to pick a font name, size, and style.
	 * 
	 * @param pParent
	 *            pParent
	 * @param pTitre
	 *            pTitre
	 * @param pFont
	 *            pFont
	 * @return font
	 */
	public static ColorFont showDialog(final Component pParent, final String pTitre, final ColorFont pFont) {
		final JFontChooser dialog = new JFontChooser(Utils.getParentFrame(pParent));
		dialog.setTitle(pTitre);
		// A null font is replaced by a plain 10 black default, because setFont dereferences its
		// argument.
		dialog.setFont(pFont == null ? new ColorFont(Utilitaire.FONT_PLAIN_10, Color.BLACK) : pFont);
		dialog.setModal(true);
		// Blocks until the dialog is disposed, because modality was set just before.
		dialog.setVisible(true);
		// Reads the preview only after OK; after Cancel or a close the font given to the dialog
		// is returned.
		final ColorFont res = dialog.getOption() == 0
				? new ColorFont(dialog.previewLabel.getFont(), dialog.previewLabel.getForeground())
				: dialog.fFont;
		dialog.dispose();
		return res;
	}

	/** @param pFont font */
	public void setFont(final ColorFont pFont) {
		fFont = pFont;
		// Uses the logical font name, which may not match any family in fontNames; what happens
		// then depends on InputList.
		fontNameInputList.setSelected(fFont.getFont().getName());
		fontSizeInputList.setSelectedInt(fFont.getFont().getSize());
		boldCheckBox.setSelected(fFont.getFont().isBold());
		italicCheckBox.setSelected(fFont.getFont().isItalic());
		fBtColor.setCouleur(fFont.getColor());
		updatePreview();
	}

	/**
	 * Returns the user-selected option.
	 * 
	 * @return int - 0 = "OK", 2 = "CANCEL", -1 = fermé sans choix
	 */
	public int getOption() {
		return Closed_Option;
	}

	/**
	 * Updates preview label.
	 */
	protected void updatePreview() {
		final String name = fontNameInputList.getSelected();
		final int size = fontSizeInputList.getSelectedInt();
		// Leaves the previous preview unchanged when no valid size is selected.
		if (size <= 0) {
			return;
		}

		// Builds the style from the two check boxes: bold alone gives BOLD, both give BOLD|ITALIC.
		int style = Font.PLAIN;
		if (boldCheckBox.isSelected()) {
			if (italicCheckBox.isSelected()) {
				style = Font.BOLD | Font.ITALIC;
			} else {
				style = Font.BOLD;
			}
		} else if (italicCheckBox.isSelected()) {
			style = Font.ITALIC;
		}

		final Font fn = new Font(name, style, size);
		previewLabel.setText(PREVIEW_TEXT);
		previewLabel.setFont(fn);
		final Color c = fBtColor.getCouleur();
		previewLabel.setForeground(c);
		previewLabel.repaint();
	}
}
