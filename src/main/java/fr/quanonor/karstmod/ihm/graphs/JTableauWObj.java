/*
 * Shows the objective-function scores of one run as a read-only three-column table under a title.
 * The constructor builds the layout, the cell renderer, the column adjuster, copy support and a
 * non-editable model. setResults then fills the model with one block of rows per period,
 * formatting each score with format, and refits the columns. Double-clicks on the header near a
 * column edge resize columns through the same adjuster.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.util.ihm.JTable2ExcelAdapter;
import fr.velvatec.util.ihm.TableColumnAdjuster;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.Utils;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.modele.obj.WobjRunResults;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Panneau d'affichage des résultats calcul. Propose un tableau et quelque affichages.
 */
public class JTableauWObj extends JPanel {

  /** Le titre au-dessus du tableau. */
  private final JLabel fTitre = new JLabel(Messages.getString("JTableauWObj.1")); //$NON-NLS-1$

  /** Le tableau des valeurs. */
  private final JTable fTable = new JTable();

  /** Ajuste la taille des colonnes du tableau. */
  private final TableColumnAdjuster fAdjuster;

  /**
   * Constructeur.
   */
  public JTableauWObj() {
    super(new GridBagLayout());
    JScrollPane sp;
    sp = new JScrollPane(fTable);
    sp.getVerticalScrollBar().setUnitIncrement(16);
    // A zero preferred viewport size keeps the table's full size from driving the layout, so the
    // scroll pane takes only the space the grid weights give it and scrolls the rest.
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
    constraints.gridx = 1;
    constraints.weightx = 1.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    /* le tableau */
    constraints.gridx = 0;
    constraints.gridy = 1;
    constraints.anchor = GridBagConstraints.FIRST_LINE_START;
    // The table spans both grid columns and takes all extra space, while the title row has zero
    // weight and keeps its natural height.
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

    // With automatic resizing off, columns keep the widths set by the adjuster and the table
    // scrolls horizontally when it is wider than the view.
    fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    fTable.setRowHeight(20);
    fTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
      @Override
      public Component getTableCellRendererComponent(final JTable pTable, final Object pValue,
          final boolean pIsSelected, final boolean pHasFocus, final int pRow,
          final int pColumn) {
        final Component c = super.getTableCellRendererComponent(pTable, pValue, pIsSelected,
            pHasFocus, pRow, pColumn);
        try {
          // les titres
          if ((Messages.getString("WOBJ.name")).equals(pTable.getValueAt(pRow, 0))) {
            c.setFont(Styles.FONT_BOLD);
            c.setBackground(new Color(240, 240, 240));
          }
          else {
            c.setBackground(Color.WHITE);
          }
          // This runs after the heading colour, so selection overrides the row background.
          if (pIsSelected) {
            setBackground(Color.LIGHT_GRAY);
          }

          // Column 2 holds the formatted scores, which are right-aligned so the digits line up.
          if (pColumn == 2) {
            ((JLabel) c).setHorizontalAlignment(SwingConstants.RIGHT);
          }
          else {
            ((JLabel) c).setHorizontalAlignment(SwingConstants.LEFT);
          }

          // Foreground and border are reset on every call because the same renderer component is
          // reused for every cell and would otherwise keep the selection colours or the focus
          // border.
          c.setForeground(Color.BLACK);
          ((JComponent) c).setBorder(null);
        }
        catch (final Exception e) {
          // on continue
        }
        // Any failure while styling is swallowed, so the cell still renders with the default look.
        return c;
      }
    });

    // ajustement automatique des colonnes
    fAdjuster = new TableColumnAdjuster(fTable, 5);
    // Allowing columns to shrink lets a refit narrow them when the new values are shorter.
    fAdjuster.setOnlyAdjustLarger(false);

    // copier/coller du tableau dans excel
    final JTable2ExcelAdapter t2ea = new JTable2ExcelAdapter(fTable);
    // Copy support lets the user paste selected cells into a spreadsheet.
    t2ea.enableCopy();

    fTable.setModel(new DefaultTableModel() {
      @Override
      public boolean isCellEditable(final int pRow, final int pColumn) {
        // Every cell is read-only; setResults replaces the whole data vector instead.
        return false;
      }
    });

    /* toute erreur d'accès à une colonne est remontée en RuntimeException */
    fTable.setColumnModel(new DefaultTableColumnModel() {
      @Override
      public TableColumn getColumn(final int pColumnIndex) {
        TableColumn column = null;
        try {
          // Any failure looking up a column, such as an index out of range, is rethrown as a plain
          // RuntimeException.
          column = super.getColumn(pColumnIndex);
        }
        catch (final Exception ex) {
          throw new RuntimeException();
        }
        return column;
      }
    });

    fTable.getTableHeader().addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(final MouseEvent pE) {
        if (pE.getClickCount() == 2) {
          final int px = pE.getPoint().x;
          int x, i;

          x = 0;
          // Before column i is tested, x holds its left edge, which is also the right edge of
          // column i - 1. With widths 100 and 80, a double-click at x 102 matches when i is 1 and
          // x is 100, so column 0 is fitted.
          for (i = 0; i < fTable.getColumnCount(); i++) {
            if (Math.abs(px - x) <= 3) {
              // Holding Shift during the double-click fits every column instead of only the one to
              // the left of the edge.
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
          // After the loop, x is the right edge of the last column and i equals the column count,
          // so a double-click there fits the last column.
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
  }

  /**
   * Affiche les valeurs dans le tableau.
   * @param pResults les resultats.
   */
  public void setResults(final WobjRunResults pResults) {
    /* le titre */
    setVisible(pResults.isMultiFct());
    // The panel is shown only for results with several functions, and the title names the global
    // function.
    fTitre.setText(Utils.addHtmlTag(Messages.getString("WOBJ.name") + " = " //$NON-NLS-1$
        + pResults.getGlobalFctLabel()));

    // The first header is empty because that column holds row labels; the other two are the period
    // and the score.
    final String[] titles = new String[] { "", Messages.getString("JTableauWObj.2"), Messages.getString("JTableauWObj.3") };

    final boolean fct1 = pResults.hasFct1();
    final boolean fct2 = pResults.hasFct2();
    final String[][] values;
    // Each period block has one global row plus one row per present function, so two functions
    // need 2 x 3 = 6 rows; otherwise 4 rows are allocated.
    if (fct1 && fct2) {
      values = new String[6][3];
    }
    else {
      values = new String[4][3];
    }
    // lig is the next free row and carries on from the calibration block into the validation
    // block.
    int lig = 0;

    String period = Messages.getString("JWobjs.4");
    /* Calibration */
    values[lig][0] = Messages.getString("WOBJ.name");
    values[lig][1] = period;
    values[lig][2] = format(pResults.getWobjCalibrationBest().getRes());
    lig++;
    if (fct1) {
      // Leading spaces indent the function rows under their heading.
      values[lig][0] = "  " + pResults.getFct1Name(); //$NON-NLS-1$
      values[lig][1] = period;
      values[lig][2] = format(pResults.getWobjCalibrationBest().getObj1());
      lig++;
    }
    if (fct2) {
      values[lig][0] = "  " + pResults.getFct2Name(); //$NON-NLS-1$
      values[lig][1] = period;
      values[lig][2] = format(pResults.getWobjCalibrationBest().getObj2());
      lig++;
    }

    // The second block holds the validation-period scores of the best calibration, laid out the
    // same way.
    period = Messages.getString("JWobjs.5");
    values[lig][0] = Messages.getString("WOBJ.name");
    values[lig][1] = period;
    values[lig][2] = format(pResults.getWobjValidationForCalibrationBest().getRes());
    lig++;
    if (fct1) {
      values[lig][0] = "  " + pResults.getFct1Name(); //$NON-NLS-1$
      values[lig][1] = period;
      values[lig][2] = format(pResults.getWobjValidationForCalibrationBest().getObj1());
      lig++;
    }
    if (fct2) {
      values[lig][0] = "  " + pResults.getFct2Name(); //$NON-NLS-1$
      values[lig][1] = period;
      values[lig][2] = format(pResults.getWobjValidationForCalibrationBest().getObj2());
      lig++;
    }

    ((DefaultTableModel) fTable.getModel()).setDataVector(values, titles);

    // The fit is deferred to the event queue so it runs after the table has handled the new data
    // and columns.
    SwingUtilities.invokeLater(() -> {
      fAdjuster.adjustColumns();
    });
  }

  /**
   * Format un double.
   * @param pValue le double
   * @return le format
   */
  private String format(final double pValue) {
    // Zero and magnitudes of at least 0.01 keep up to two decimals, so 1.234 gives 1.23 with the
    // locale's separator. Smaller nonzero values use scientific notation, so 0.005 gives 5E-3.
    if ((Math.abs(pValue) >= 1E-2) || (pValue == 0.d)) {// valeurs nulles ou supérieures à 0.01
      return new DecimalFormat("#.##").format(pValue); //$NON-NLS-1$
    }
    else {// petites valeurs : notation scientifique
      return new DecimalFormat("0.##E0").format(pValue); //$NON-NLS-1$
    }
  }
}
