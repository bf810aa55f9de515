/*
 * Edits the border colour, fill colour and fill opacity of the fond chosen in a combo box listing
 * the drawing's fonds, sorted by name. Choosing a fond calls fondChanged, which loads its colours
 * into the two buttons and its fill alpha into the slider. Every colour or slider change calls
 * majbtOk, which writes straight onto the selected fond and repaints the drawing's parent. Edits
 * therefore apply as soon as they are made, and doOk is left empty.
 */
package fr.velvatec.graphique;

import fr.velvatec.util.ihm.BoxAssistant;
import fr.velvatec.util.ihm.JAssistant;
import fr.velvatec.util.ihm.JButtonColor;
import fr.velvatec.util.ihm.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;

/**
 * Panneau permettant de décrire les parametre d'un fond
 */
class BoxFonds extends BoxAssistant
{
    private final JComboBox fComboNames = Utils.createComboBox(300);

    private final JButtonColor fBtBorderColor=Utils.createButtonColor(); 
    
    private final JButtonColor fBtFillColor=Utils.createButtonColor(); 

    private final JDessinGraphique fDessin;

	/**
	 * Fill opacity in percent, from 0 to 100, starting at 100.
	 */
	protected JSlider fSlider=new JSlider(0,0,100,100);

	
    public BoxFonds(JAssistant pAssistant, JDessinGraphique pDessin)
    {
        super(pAssistant, BoxLayout.Y_AXIS);
        fDessin = pDessin;
        add(Utils.createVerticalBox(5,false,new Component[]{Utils.createHorizontalBox(5,new Component[]{Utils.createLabel(Messages.getString("BoxFond.0"),70),fComboNames}), Utils.createHorizontalBox(5,new Component[]{Utils.createLabel(Messages.getString("BoxFond.1"),70),fBtBorderColor}), Utils.createHorizontalBox(5,new Component[]{Utils.createLabel(Messages.getString("BoxFond.2"),70),fBtFillColor}), Utils.createHorizontalBox(5,new Component[]{Utils.createLabel(Messages.getString("BoxLegende.8"),80),fSlider})})); //$NON-NLS-1$
        
        fSlider.setOpaque(false);
        fSlider.setPreferredSize(new Dimension(150,40));
        fSlider.setMaximumSize(fSlider.getPreferredSize());
        fSlider.setMinimumSize(fSlider.getPreferredSize());
        fSlider.setMajorTickSpacing(100);
        fSlider.setMinorTickSpacing(10);
        // Text labels appear only at 0, 50 and 100; the ticks come from the spacing set above.
        java.util.Hashtable<Integer,JLabel> labelTable = new java.util.Hashtable<Integer,JLabel>();
        labelTable.put(0,Utils.createLabel("0")); //$NON-NLS-1$
        labelTable.put(50,Utils.createLabel("50")); //$NON-NLS-1$
        labelTable.put(100,Utils.createLabel("100")); //$NON-NLS-1$
        fSlider.setLabelTable(labelTable );
        fSlider.setPaintTicks(true);
        fSlider.setPaintLabels(true);
        
        final List<Fond> fonds = this.fDessin.getFonds();
        final Fond[] tabFonds = fonds.toArray(new Fond[0]);
        // A null name sorts as the empty string, so unnamed fonds are listed first.
        Arrays.sort(tabFonds, Comparator.comparing(pPF -> (pPF.getNom()==null?"":pPF.getNom()))); //$NON-NLS-1$
        this.fComboNames.setModel(new DefaultComboBoxModel<Fond>(tabFonds));
        // Only changes to the "couleur" property apply the edit to the fond.
        this.fBtBorderColor.addPropertyChangeListener(pPropertyChangeEvent -> {
            if ("couleur".equals(pPropertyChangeEvent.getPropertyName())) //$NON-NLS-1$
                majbtOk();
        });
        this.fBtFillColor.addPropertyChangeListener(pPropertyChangeEvent -> {
            if ("couleur".equals(pPropertyChangeEvent.getPropertyName())) //$NON-NLS-1$
                majbtOk();
        });
        this.fSlider.addChangeListener(pChangeEvent -> majbtOk());
        // Loading a fond changes the buttons and slider, which fire their own listeners. Those
        // call majbtOk, writing the loaded values back onto that same fond.
        this.fComboNames.addItemListener(pItemEvent -> fondChanged());
        // Fills the controls from the fond selected initially.
        fondChanged();
    }
    
    private void fondChanged() {
    	final Fond f = (Fond)this.fComboNames.getSelectedItem();
        // A fond missing either colour leaves the buttons and slider showing their previous
        // values.
        if(f!=null && f.getFillColor()!=null && f.getColor()!=null) {
        	this.fBtBorderColor.setCouleur(f.getColor());
        	this.fBtFillColor.setCouleur(f.getFillColor());
        	// Alpha 0 to 255 becomes a percentage, rounded to nearest: alpha 128 gives 50.
        	fSlider.setValue((f.getFillColor().getAlpha()*100+127)/255);
        }	
    }

    @Override
    public void majbtOk()
    {
        final Fond f = (Fond)this.fComboNames.getSelectedItem();
        // The selection is null when the drawing has no fonds, and then nothing is written.
        if(f==null)
            return;
        f.setColor(this.fBtBorderColor.getCouleur());
        // The percentage becomes an alpha, rounded to nearest: 50 gives 128, 100 gives 255.
        f.setFillColor(new Color(this.fBtFillColor.getCouleur().getRed(),this.fBtFillColor.getCouleur().getGreen(),this.fBtFillColor.getCouleur().getBlue(),(fSlider.getValue()*255+50)/100));
        // The parent of the drawing is repainted so the new colours show at once.
        this.fDessin.getParent().repaint();
    }
    
    /**
     * Nothing to do here, because majbtOk has already applied each change to the fond.
     */
    @Override
    public void doOk()
    {
    }

}
