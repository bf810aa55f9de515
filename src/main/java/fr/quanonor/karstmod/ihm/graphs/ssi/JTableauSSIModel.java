/*
 * Table model holding one SobolIndex and its Parameter per row, in two parallel arrays filled in
 * the map's iteration order. setIndexes turns each map entry into a row and scales the indices
 * into ranks. The columns are the HTML name, the first-order index and the total-effect index, and
 * none of them can be edited.
 */
package fr.quanonor.karstmod.ihm.graphs.ssi;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.SensitivityIndexes;

import java.util.Map;

import javax.swing.table.DefaultTableModel;

/**
 * Modèle du tableaux d'affichage des résultats de l'analyse de sensibilité
 *
 */
public class JTableauSSIModel extends DefaultTableModel {

  /** Les titres des colonnes. */
  private final String[] fTitles =
      new String[] { Messages.getString("JTableauSSI.parameter"), Messages.getString("JTableauSSI.S"), Messages.getString("JTableauSSI.St") };

  private SobolIndex[] fIndexes = new SobolIndex[0];

  private Parameter[] fParameters;

  /**
   * Each positive index is divided by the sum of the positive indices in its column. First-order
   * values 0.6, 0.2 and -0.1 sum to 0.8 and give ranks 0.75, 0.25 and 0, because non-positive
   * entries keep the default rank of 0.
   */
  protected void setIndexes(final Map<Parameter, SensitivityIndexes> pValues) {
    if (pValues != null) {
      double fo = 0.d, te = 0.d;
      SobolIndex si;
      fIndexes = new SobolIndex[pValues.size()];
      fParameters = new Parameter[pValues.size()];
      int i = 0;
      for (final Map.Entry<Parameter, SensitivityIndexes> entry : pValues.entrySet()) {
        // The html tags make the table cell render the label as HTML.
        si = new SobolIndex("<html>" + entry.getKey().getHtmlLabel() + "</html>", //$NON-NLS-1$ //$NON-NLS-2$
            entry.getValue().getS(), entry.getValue().getSt());
        if (si.getFirstOrderIndex() > 0) {
          fo += si.getFirstOrderIndex();
        }
        if (si.getTotalEffectIndex() > 0) {
          te += si.getTotalEffectIndex();
        }
        fIndexes[i] = si;
        fParameters[i] = entry.getKey();
        i++;
      }

      for (final SobolIndex s : fIndexes) {
        if (s.getFirstOrderIndex() > 0) {
          s.setFirstOrderRank(s.getFirstOrderIndex() / fo);
        }
        if (s.getTotalEffectIndex() > 0) {
          s.setTotalEffectRank(s.getTotalEffectIndex() / te);
        }
      }
    }
    else {
      fIndexes = new SobolIndex[0];
    }
    // Tells the table and its sorter that every row has changed.
    fireTableDataChanged();
  }

  @Override
  public boolean isCellEditable(final int pRow, final int pColumn) {
    return false;
  }

  @Override
  public int getColumnCount() {
    return fTitles.length;
  }

  @Override
  public String getColumnName(final int pColumn) {
    return fTitles[pColumn];
  }

  @Override
  public int getRowCount() {
    return fIndexes == null ? 0 : fIndexes.length;
  }

  /**
   * The doubles are boxed as Double, which is the type the renderer and the comparators cast to.
   */
  @Override
  public Object getValueAt(final int pRow, final int pColumn) {
    switch (pColumn) {
      case 0:
        return fIndexes[pRow].getParameterName();
      case 1:
        return fIndexes[pRow].getFirstOrderIndex();
      case 2:
        return fIndexes[pRow].getTotalEffectIndex();
      default:
        return super.getValueAt(pRow, pColumn);
    }
  }

  /**
   * Reporting double.class for the index columns makes the table use its double renderer for them.
   */
  @Override
  public Class<?> getColumnClass(final int pColumnIndex) {
    switch (pColumnIndex) {
      case 0:
        return String.class;
      case 1:
      case 2:
        return double.class;
      default:
        return String.class;
    }
  }

  @Override
  public void setValueAt(Object pAValue, int pRow, int pColumn) {
    // rien : colonne impossibles a editer
  }

  /**
   * getIndex and getParameter take model row indices, not view indices.
   */
  public SobolIndex getIndex(int pRow) {
    return fIndexes[pRow];
  }

  public Parameter getParameter(final int pRow) {
    return fParameters[pRow];
  }

}
