/*
 * Displays per-parameter sensitivity indices in a sortable, read-only table under a title. The
 * constructor installs a JTableauSSIModel, a renderer that draws each index over a bar sized by
 * its rank, a renderer that shows parameter names in their colour, copy support and a row sorter.
 * setValues loads a parameter-to-indices map into the model and sorts by total effect, largest
 * first. The renderers convert view rows to model rows through the sorter, so ranks and colours
 * stay with their rows after sorting.
 */
package fr.quanonor.karstmod.ihm.graphs.ssi;

import fr.velvatec.util.ihm.JTable2ExcelAdapter;
import fr.velvatec.util.ihm.TableColumnAdjuster;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.SensitivityIndexes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

public class JTableauSSI extends JPanel {

  /** Le titre au-dessus du tableau. */
  private final JLabel fTitre = new JLabel(Messages.getString("JTableauSSI.title")); //$NON-NLS-1$

  /** Le tableau des valeurs. */
  private final JTable fTable = new JTable();

  /** Ajuste la taille des colonnes du tableau. */
  private final TableColumnAdjuster fAdjuster;

  public JTableauSSI() {
    super(new GridBagLayout());
    JScrollPane sp;
    sp = new JScrollPane(fTable);
    sp.getVerticalScrollBar().setUnitIncrement(16);
    sp.getViewport().setPreferredSize(new Dimension(0, 0));

    // construction de l'IHM
    GridBagConstraints constraints = new GridBagConstraints();
    /* Le titre */
    constraints.gridy = 0;
    constraints.gridx = 0;
    constraints.anchor = GridBagConstraints.FIRST_LINE_START;
    constraints.fill = GridBagConstraints.NONE;
    constraints.weightx = 0.f;
    constraints.weighty = 0.f;
    constraints.gridwidth = 1;
    constraints.gridheight = 1;
    constraints.ipadx = 0;
    constraints.ipady = 10;
    constraints.insets = new Insets(0, 5, 0, 5);
    add(fTitre, constraints);
    /* le tableau */
    constraints.gridx = 0;
    constraints.gridy = 1;
    constraints.anchor = GridBagConstraints.FIRST_LINE_START;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.gridwidth = 2;
    constraints.gridheight = 1;
    constraints.ipadx = 0;
    constraints.ipady = 10;
    constraints.insets = new Insets(0, 5, 0, 5);
    add(sp, constraints);

    fTitre.setFont(Styles.FONT_DEFAUT);
    fTable.setFont(Styles.FONT_DEFAUT);

    fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    fTable.setRowHeight(20);

    // couleur des lignes alternées
    final Color couleur = new Color(240, 240, 240);

    /*
     * Modèle spécifique qui conserve le paramètre associé à chaque ligne
     */
    fTable.setModel(new JTableauSSIModel());
    /* renderer pour les indices et avec dessin des histogramme des colonnes 2 et 3 */
    fTable.setDefaultRenderer(double.class, new DefaultTableCellRenderer() {
      @Override
      public Component getTableCellRendererComponent(final JTable pTable, final Object pValue,
          final boolean pIsSelected, final boolean pHasFocus, final int pRow,
          final int pColumn) {
        // The value is formatted first, so the label shows the text and its sign can be tested
        // below.
        final String value = format(((Double) pValue));
        final Component label = super.getTableCellRendererComponent(pTable, value, pIsSelected,
            pHasFocus, pRow, pColumn);

        // A one-cell panel wraps the label so that a bar can be painted behind the text.
        final JPanel p = new JPanel(new GridLayout(1, 1)) {
          @Override
          public void paint(final Graphics g) {
            double rank = 0.d;
            switch (pColumn) {
              case 1:
                // The row is converted to a model index because the sorter may have reordered the
                // view; column 1 uses the first-order rank and column 2 the total-effect rank.
                rank = ((JTableauSSIModel) pTable.getModel())
                    .getIndex(pTable.convertRowIndexToModel(pRow)).getFirstOrderRank();
                break;
              case 2:
                rank = ((JTableauSSIModel) pTable.getModel())
                    .getIndex(pTable.convertRowIndexToModel(pRow)).getTotalEffectRank();
                break;
              default:
                break;
            }
            // The bar is right-aligned. In a 200-pixel cell with rank 0.25, w is 50, so the left
            // 150 pixels get the row colour and the right 50 the bar colour; a rank of 0 draws no
            // bar.
            final int w = (int) (rank * getWidth());
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth() - w, getHeight());
            g.setColor(Styles.COULEUR_FOND_RESERVOIR);
            g.fillRect(getWidth() - w, 0, w, getHeight());
            // Children are painted after the bar, so the transparent label's text lands on top of
            // it.
            super.paint(g);
          };
        };
        // Both components are transparent so that the custom painting shows through.
        p.setOpaque(false);
        ((JLabel) label).setOpaque(false);
        // Stripes follow the view row, alternating white and light grey.
        p.setBackground(pRow % 2 == 0 ? Color.WHITE : couleur);
        // Negative indices are shown in red.
        if (value.startsWith("-")) { //$NON-NLS-1$
          label.setForeground(Color.red);
        }
        else {
          label.setForeground(Color.BLACK);
        }

        p.add(label, BorderLayout.NORTH);
        return p;
      }

      private String format(final double pValue) {
        final String pattern;
        // Zero and magnitudes above 0.001 keep up to three decimals, so 1.23456 gives 1.235.
        // Smaller nonzero values use scientific notation, so 0.0005 gives 5E-4.
        if ((Math.abs(pValue) > 1E-3) || (pValue == 0.d)) {// valeurs nulles ou supérieures à 0.001
          pattern = "#.###"; //$NON-NLS-1$
        }
        else {// petites valeurs : notation scientifique
          pattern = "0.###E0"; //$NON-NLS-1$
        }

        final DecimalFormat format = new DecimalFormat(pattern);
        // Symbols come from the default locale, except that NaN is set to print as the text NaN.
        final DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setNaN("NaN"); //$NON-NLS-1$
        format.setDecimalFormatSymbols(dfs);

        return format.format(pValue);
      }
    });

    /*
     * Renderer pour le nom des paramètres (couleur du paramètre) et les lignes paires et impaires.
     */
    fTable.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {
      @Override
      public Component getTableCellRendererComponent(final JTable pTable, final Object pValue,
          final boolean pIsSelected, final boolean pHasFocus, final int pRow,
          final int pColumn) {
        final Component c = super.getTableCellRendererComponent(pTable, pValue, pIsSelected,
            pHasFocus, pRow, pColumn);

        final JTableauSSIModel model = (JTableauSSIModel) pTable.getModel();
        // The name takes the colour of the parameter at the model row behind this view row.
        setForeground(model.getParameter(pTable.convertRowIndexToModel(pRow)).getColor());

        // Selected rows get their own colour; other rows alternate by view row, like the index
        // columns.
        if (pIsSelected) {
          setBackground(Styles.COULEUR_FOND_SELECTION_SSI);
        }
        else {
          setBackground(pRow % 2 == 0 ? Color.WHITE : couleur);
        }
        return c;
      }
    });

    // ajustement automatique des colonnes
    fAdjuster = new TableColumnAdjuster(fTable, 5);

    // copier/coller du tableau dans excel
    final JTable2ExcelAdapter t2ea = new JTable2ExcelAdapter(fTable);
    t2ea.enableCopy();

    // Uses the same edge detection as the results table: a double-click within 3 pixels of a
    // column's right edge fits that column, or all columns with Shift.
    fTable.getTableHeader().addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(final MouseEvent pE) {
        if (pE.getClickCount() == 2) {
          final int px = pE.getPoint().x;
          int x, i;

          x = 0;
          for (i = 0; i < fTable.getColumnCount(); i++) {
            if (Math.abs(px - x) <= 3) {
              if (pE.isShiftDown()) {
                fAdjuster.adjustColumns();
              }
              else {
                fAdjuster.adjustColumn(i - 1);
              }
              return;
            }
            x += fTable.getColumnModel().getColumn(i).getWidth();
          }
          if (Math.abs(px - x) <= 3) {
            if (pE.isShiftDown()) {
              fAdjuster.adjustColumns();
            }
            else {
              fAdjuster.adjustColumn(i - 1);
            }
            return;
          }
        }
      }
    });

    final JTableauSSIModel model = (JTableauSSIModel) fTable.getModel();
    // setValues later casts this sorter back from the table and sorts with it.
    final TableRowSorter<JTableauSSIModel> sorter = new TableRowSorter<>(model);
    fTable.setRowSorter(sorter);

    /* permet un tri correct des double colonne par colonne */
    final Comparator<Double> comparator = (name1, name2) -> name1.compareTo(name2);
    sorter.setComparator(1, comparator);
    sorter.setComparator(2, comparator);

    // This first fit sizes the columns for the empty model.
    fAdjuster.adjustColumns();
  }

  /**
   * Affichage le titre des résultats.
   * @param pTitre le titre(deja formaté pour html.
   */
  public void setTitre(final String pTitre) {
    fTitre.setText(pTitre);
  }

  /**
   * Défine les valeurs à afficher.
   * @param pValues les données.
   */
  public void setValues(final Map<Parameter, SensitivityIndexes> pValues) {
    /* Mise à jour des données */
    final JTableauSSIModel model = (JTableauSSIModel) fTable.getModel();
    // The model rebuilds its rows and ranks and fires a data change before the sort.
    model.setIndexes(pValues);
    @SuppressWarnings("unchecked")
    final TableRowSorter<JTableauSSIModel> sorter = (TableRowSorter<JTableauSSIModel>) fTable
        .getRowSorter();
    final List<RowSorter.SortKey> sortKeys = new ArrayList<>();
    final int columnIndexToSort = 2;
    // A descending sort on column 2, the total-effect index, puts the most influential parameters
    // first.
    sortKeys.add(new RowSorter.SortKey(columnIndexToSort, SortOrder.DESCENDING));
    sorter.setSortKeys(sortKeys);
    sorter.sort();

    fAdjuster.adjustColumns();
  }
}
