package fr.velvatec.graphique;

import fr.velvatec.util.commun.Utilitaire;
import fr.velvatec.util.ihm.JAssistant;
import fr.velvatec.util.ihm.Utils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * 
 * @see BoxRepere
 * @see BoxGeneral
 * @see BoxLegende
 */
class JProprietesGraphique extends JAssistant
{
	/**
	 * Longueur de saisie du textField se trouvant sur une ligne destinée
	 * au libellé d'une option.
	 */
	public static final int TAILLE_LIBELLE = 70;

	/** Longueur de saisie du zoneSaisie du graphique. */
	public static final int TAILLE_SAISIE = 150;

	private final JDessinGraphique fDessin;
	private JTextField fSleTitle;
	private JTabbedPane fJTabbedPane;
	private BoxSeries fBoxSeries;

	/**
	 * Construit les propiétés du graphique.
	 * 
	 * @param parent
	 *          Le composant parent.
	 * @param pDessin
	 *          dessin dont on veut éditer les propriétés (et celles des
	 *          représentations sous-jacentes)
	 */
	public JProprietesGraphique(final Component parent,
			final JDessinGraphique pDessin)
	{
		// The dialog is modal and owned by the frame that holds the parent.
		super(Utils.getParentFrame(parent),
				Messages.getString("JProprietesGraphique.0"), true); //$NON-NLS-1$
		fDessin = pDessin;
		init();
		setResizable(false);
		setLocationRelativeTo(parent);
	}

	@Override
	public void doAnnuler()
	{
		setVisible(false);
		// Properties-changed listeners are still notified on cancel, so anything applied earlier
		// with Appliquer is redrawn.
		fDessin.firePropertiesChanged();
		dispose();
	}

	@Override
	protected void majBtOk()
	{
		// Validation runs first so that isOk reflects the current box contents before the info
		// message is shown.
		validateBoxes();
		if (isOk())
		{
			info(Messages.getString("JProprietesGraphique.1")); //$NON-NLS-1$
		}
	}

	@Override
	protected void doOk()
	{
		// The title is copied from the text field before the boxes apply their own values.
		fDessin.setTitle(fSleTitle.getText());
		doOkBoxes();
		fDessin.firePropertiesChanged();
		setVisible(false);
		dispose();
	}

	@Override
	protected void doAppliquer()
	{
		fDessin.setTitle(fSleTitle.getText());
		doOkBoxes();
		info(Messages.getString("JProprietesGraphique.2")); //$NON-NLS-1$
		fDessin.firePropertiesChanged();
		// Appliquer keeps the dialog open, so the drawing is repainted at once instead of when the
		// dialog closes.
		fDessin.repaint();
	}

	/**
	 * Cette méthode construit la boxVertical des paramètres du graphique.
	 * 
	 * @return boxVertical . La boxVertical des paramètres du volet.
	 */
	@Override
	protected Box getBox()
	{
		final Box res = Box.createVerticalBox();
		fJTabbedPane = new JTabbedPane();
		// Tab labels are numbered from 1, not 0, while the tab index of repère i stays i - 1.
		int i = 1;

		final List<BoxRepere> list = new ArrayList<BoxRepere>();
		for (final Repere r : fDessin.getReperes())
		{
			final Box box = Box.createHorizontalBox();
			final BoxRepere br = new BoxRepere(this, r);
			list.add(br);
			box.add(br);
			box.add(Box.createHorizontalGlue());

			fJTabbedPane.add(
					Messages.getString("JProprietesGraphique.3") + i++ //$NON-NLS-1$
					, box);
		}
		// The general box gets the list of BoxRepere built above, so the repère tabs must be
		// created before it.
		final Box bGeneral = new BoxGeneral(this, fDessin, list); 
		TitledBorder b = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(),
				Messages.getString("JProprietesGraphique.4")); //$NON-NLS-1$
		b.setTitleFont(Utilitaire.FONT_DEFAUT);
		bGeneral.setBorder(b);
		fSleTitle = Utils//
				.createTextFieldSel(fDessin.getTitle(), 500);

		final Box bLegende = new BoxLegende(this, fDessin.getLegende());
		b = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(),
				Messages.getString("JProprietesGraphique.5")); //$NON-NLS-1$
		b.setTitleFont(Utilitaire.FONT_DEFAUT);
		bLegende.setBorder(b);

		// The title box is also a BoxLegende, built on the drawing's title widget instead of its
		// legend.
		Box bTitre = new BoxLegende(this, fDessin.getTitre());
		b = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(),
				Messages.getString("JProprietesGraphique.6")); //$NON-NLS-1$
		b.setTitleFont(Utilitaire.FONT_DEFAUT);
		bTitre.setBorder(b);

		final Box bOnglets = Utils.createHorizontalBox(10, new Component[]
		{ bGeneral, bLegende, bTitre });

		final Box bTitle = Utils.createHorizontalBox(10, new Component[]
		{ Utils.createLabel(Messages.getString("JProprietesGraphique.6") + " :"),//$NON-NLS-1$//$NON-NLS-2$
				fSleTitle });
		final Box bTot = Utils.createVerticalBox(10, new Component[]
		{ bTitle, bOnglets });
		fJTabbedPane.add(Messages.getString("JProprietesGraphique.7"), bTot); //$NON-NLS-1$

		// serie et fond
		fJTabbedPane.add(Messages.getString("JProprietesGraphique.8"), //$NON-NLS-1$
				Utils.createVerticalBox(10, new Component[]
				{ fBoxSeries = new BoxSeries(this, fDessin), new BoxFonds(this, fDessin) }));

		res.add(fJTabbedPane);
		return res;
	}

	/**
	 * Sélectionne l'onglet d'affichage général (placé après les onglets repères).
	 * 
	 * @see JTabbedPane#setSelectedIndex(int)
	 */
	public void selectAffichage()
	{
		// Tab order is one tab per repère, then the general display tab, then the series tab, so
		// the general tab sits at index getReperes().size().
		fJTabbedPane.setSelectedIndex(fDessin.getReperes().size());
	}
	
	/**
	 * @param pRepere repère dont on sélectionne l'onglet
	 * @see JTabbedPane#setSelectedIndex(int)
	 */
	public void selectRepere(final Repere pRepere)
	{
		// indexOf returns -1 for a repère not in the drawing, and setSelectedIndex then throws, so
		// only pass a repère that belongs to fDessin.
		fJTabbedPane.setSelectedIndex(fDessin.getReperes().indexOf(pRepere));
	}
	
	/**
	 * @param pSerie série à sélectionner dans l'onglet des séries
	 * @see JTabbedPane#setSelectedIndex(int)
	 */
	public void selectSerie(final Serie pSerie)
	{
		// The series tab comes right after the general tab, hence size() + 1; fBoxSeries is set in
		// getBox, so this must run after init.
		fJTabbedPane.setSelectedIndex(fDessin.getReperes().size() + 1);
		fBoxSeries.selectSerie(pSerie);
	}

}
